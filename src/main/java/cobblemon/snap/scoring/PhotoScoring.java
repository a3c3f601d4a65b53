package cobblemon.snap.scoring;

import cobblemon.snap.item.CapturedPokemonData;

import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * Photo scores. Base (0..600) rewards framing: distance, centring and facing the camera.
 * Bonus (0..500) rewards the subject: shiny, activity, pose and company in the frame.
 */
public final class PhotoScoring {
    private static final float FULL_DISTANCE = 4f;
    private static final float MAX_DISTANCE = 32f;
    private static final float MAX_ANGLE = 22.5f;

    private PhotoScoring() {
    }

    /** 300 at 4 blocks or closer falling evenly to 0 at 32, 200 centred falling to 0 at 22.5 degrees, 100 if facing. */
    public static int calculateBaseScore(CapturedPokemonData capture) {
        // Closer than 4 blocks counts as 4, giving full marks; beyond 32 the factor goes negative
        // and is clamped to 0. Example: 18 blocks gives (32-18)/28 = 0.5, so 150.
        float distanceFactor = (MAX_DISTANCE - Math.max(capture.distance(), FULL_DISTANCE))
                / (MAX_DISTANCE - FULL_DISTANCE);
        // The sign of the angle is ignored. Example: 11.25 degrees gives 0.5, so 100; past 22.5
        // degrees it gives 0.
        float angleFactor = 1f - Math.abs(capture.angleFromCenter()) / MAX_ANGLE;
        int score = Math.round(300 * clamp01(distanceFactor)) + Math.round(200 * clamp01(angleFactor));
        return capture.isFacingCamera() ? score + 100 : score;
    }

    /** Shiny 250, non-IDLE activity 100, pose other than STAND/WALK 50, 25 per other Pokemon up to 100. */
    public static int calculateBonusScore(CapturedPokemonData capture, Pokemon pokemon) {
        int bonus = 0;
        if (pokemon.getShiny()) {
            bonus += 250;
        }
        // The literal is compared first, so a null activity or pose earns the bonus without
        // throwing.
        if (!"IDLE".equals(capture.activity())) {
            bonus += 100;
        }
        if (!"STAND".equals(capture.poseType()) && !"WALK".equals(capture.poseType())) {
            bonus += 50;
        }
        // The count includes the subject itself, so only the others score. Example: 3 in frame
        // gives 50, 5 or more gives 100, and 0 or 1 gives 0.
        return bonus + Math.min(100, 25 * Math.max(0, capture.pokemonInFrame() - 1));
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
