// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.evolution.variants.LevelUpEvolution.
package com.cobblemon.mod.common.pokemon.evolution.variants;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.evolution.requirements.LevelRequirement;

import java.util.List;

/** Evolution into the result once the requirements are met. */
public class LevelUpEvolution {
    private final PokemonProperties result;
    private final List<LevelRequirement> requirements;

    public LevelUpEvolution(PokemonProperties result, List<LevelRequirement> requirements) {
        this.result = result;
        this.requirements = List.copyOf(requirements);
    }

    public PokemonProperties getResult() {
        return result;
    }

    public List<LevelRequirement> getRequirements() {
        return requirements;
    }
}
