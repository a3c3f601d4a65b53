package cobblemon.snap.item;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

/**
 * One Pokemon seen by a camera shot, with what the scoring and the photo record need.
 * angleFromCenter is in degrees off the look direction; pokemonInFrame counts this one too.
 */
public record CapturedPokemonData(
        PokemonEntity entity,
        float distance,
        float angleFromCenter,
        boolean isFacingCamera,
        String poseType,
        String activity,
        String biome,
        String timeOfDay,
        String weather,
        String dimension,
        int pokemonInFrame) {
}
