// Stand-in for Cobblemon's experience gain "pre" event (amount may be changed before it is applied).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class ExperienceGainedPreEvent {
    private final Pokemon pokemon;
    private int experience;

    public ExperienceGainedPreEvent(Pokemon pokemon, int experience) {
        this.pokemon = pokemon;
        this.experience = experience;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}
