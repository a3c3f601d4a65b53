package cobblemon.snap.research;

import cobblemon.snap.data.PlayerSnapData;

/**
 * Bonuses unlocked by the number of species photographed. Tiers of one kind share a name prefix
 * and do not stack: the highest unlocked tier applies.
 */
public enum ResearchBonus {
    CATCH_RATE_1(10, 0.05f),
    CATCH_RATE_2(25, 0.10f),
    CATCH_RATE_3(50, 0.15f),
    SHINY_ODDS_1(15, 0.25f),
    SHINY_ODDS_2(35, 0.50f),
    SHINY_ODDS_3(75, 1.00f),
    EXP_BOOST_1(55, 0.10f),
    EXP_BOOST_2(90, 0.20f),
    FRIENDSHIP_BOOST(65, 0.20f);

    private final int requiredSpecies;
    private final float value;

    ResearchBonus(int requiredSpecies, float value) {
        this.requiredSpecies = requiredSpecies;
        this.value = value;
    }

    /** Id sent to the client and compared by the Snapdex sidebar: the lower-case name. */
    public String getId() {
        // Locale.ROOT keeps the id the same whatever the default locale is.
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public int getRequiredSpecies() {
        return requiredSpecies;
    }

    public boolean isUnlocked(int speciesPhotographed) {
        return speciesPhotographed >= requiredSpecies;
    }

    public static float getTotalCatchRateBonus(PlayerSnapData data) {
        return highestUnlocked(data, "CATCH_RATE_");
    }

    public static float getTotalShinyBonus(PlayerSnapData data) {
        return highestUnlocked(data, "SHINY_ODDS_");
    }

    public static float getTotalExpBonus(PlayerSnapData data) {
        return highestUnlocked(data, "EXP_BOOST_");
    }

    public static float getFriendshipBonus(PlayerSnapData data) {
        // The prefix is the full constant name, so it matches FRIENDSHIP_BOOST alone.
        return highestUnlocked(data, "FRIENDSHIP_BOOST");
    }

    /**
     * Any constant whose name starts with the prefix joins that kind, and declaration order does
     * not matter. For example, at 30 species CATCH_RATE_1 and _2 are unlocked, and the result is
     * 0.10, not 0.15. With nothing unlocked the result is 0.
     */
    private static float highestUnlocked(PlayerSnapData data, String kindPrefix) {
        int photographed = data.getSpeciesPhotographed();
        float best = 0f;
        for (ResearchBonus bonus : values()) {
            if (bonus.name().startsWith(kindPrefix) && bonus.isUnlocked(photographed)) {
                best = Math.max(best, bonus.value);
            }
        }
        return best;
    }
}
