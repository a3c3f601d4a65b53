// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.PokemonProperties (a species plus aspects).
package com.cobblemon.mod.common.api.pokemon;

import java.util.Set;

public class PokemonProperties {
    private final String species;
    private final Set<String> aspects;

    public PokemonProperties(String species, Set<String> aspects) {
        this.species = species;
        this.aspects = Set.copyOf(aspects);
    }

    public String getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
