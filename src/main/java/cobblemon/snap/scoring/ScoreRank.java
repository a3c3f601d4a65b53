package cobblemon.snap.scoring;

/**
 * Rank of a photo's total score; each rank starts at its minimum score.
 */
public enum ScoreRank {
    BASIC(0, "Basic", 0xAAAAAA),
    GOOD(200, "Good", 0x55FF55),
    GREAT(400, "Great", 0x55AAFF),
    EXCELLENT(600, "Excellent", 0xCC66FF),
    PERFECT(800, "Perfect", 0xFFD700);

    private final int minScore;
    private final String displayName;
    private final int color;

    ScoreRank(int minScore, String displayName, int color) {
        this.minScore = minScore;
        this.displayName = displayName;
        this.color = color;
    }

    /** Highest rank whose minimum the score reaches; anything below 200, negatives too, is BASIC. */
    public static ScoreRank fromScore(int score) {
        ScoreRank[] ranks = values();
        // Relies on the constants being declared in rising minScore order. The loop stops before
        // index 0, so BASIC is the fallback. Example: 650 is EXCELLENT.
        for (int i = ranks.length - 1; i > 0; i--) {
            if (score >= ranks[i].minScore) {
                return ranks[i];
            }
        }
        return BASIC;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Colour as 0xRRGGBB, without alpha. */
    public int getColor() {
        return color;
    }
}
