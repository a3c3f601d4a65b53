// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Species (read by the Snapdex through reflection).
package com.cobblemon.mod.common.pokemon;

import java.util.ArrayList;
import java.util.List;

public class Species {
    private final String name;
    private final int nationalPokedexNumber;
    private final List<String> pokedex;
    private final FormData standardForm = new FormData("Normal", List.of());
    private final List<FormData> forms = new ArrayList<>();

    public Species(String name, int nationalPokedexNumber, List<String> pokedex) {
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.pokedex = List.copyOf(pokedex);
    }

    public String getName() {
        return name;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    /** Dex entry lines (plain text or lang keys). */
    public List<String> getPokedex() {
        return pokedex;
    }

    /** The form a Pokemon of this species has unless another is chosen; holds the evolutions. */
    public FormData getStandardForm() {
        return standardForm;
    }

    /** Mutable: the host adds the alternative forms here. */
    public List<FormData> getForms() {
        return forms;
    }
}
