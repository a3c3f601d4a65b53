// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.evolution.requirements.LevelRequirement.
package com.cobblemon.mod.common.pokemon.evolution.requirements;

public class LevelRequirement {
    /** Lowest level at which the evolution may happen; the Snapdex reads this field. */
    private final int minLevel;

    public LevelRequirement(int minLevel) {
        this.minLevel = minLevel;
    }
}
