// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.FormData (one form of a species).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.pokemon.evolution.variants.LevelUpEvolution;

import java.util.ArrayList;
import java.util.List;

public class FormData {
    private final String name;
    private final List<String> aspects;
    private final List<LevelUpEvolution> evolutions = new ArrayList<>();

    public FormData(String name, List<String> aspects) {
        this.name = name;
        this.aspects = List.copyOf(aspects);
    }

    public String getName() {
        return name;
    }

    /** Aspects a Pokemon in this form carries (e.g. "alolan"). */
    public List<String> getAspects() {
        return aspects;
    }

    /** Mutable: the host adds the evolutions of this form here. */
    public List<LevelUpEvolution> getEvolutions() {
        return evolutions;
    }
}
