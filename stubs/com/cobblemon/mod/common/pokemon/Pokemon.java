// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Pokemon (one Pokemon's data, wild or owned).
package com.cobblemon.mod.common.pokemon;

import net.minecraft.server.level.ServerPlayer;

import java.util.LinkedHashSet;
import java.util.Set;

public class Pokemon {
    private final Species species;
    private final FormData form;
    private boolean shiny;
    private int level = 1;
    private int friendship;
    /**
     * Gender is fixed as genderless with no setter in this stub, unlike Cobblemon, where a
     * Pokemon's gender can be set.
     */
    private final Gender gender = Gender.GENDERLESS;
    private ServerPlayer ownerPlayer;

    public Pokemon(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return form;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public Gender getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    /** The form's aspects, plus "shiny" for a shiny Pokemon. */
    public Set<String> getAspects() {
        Set<String> aspects = new LinkedHashSet<>(form.getAspects());
        if (shiny) {
            aspects.add("shiny");
        }
        return aspects;
    }

    /** The owning player, or null for a wild Pokemon. */
    public ServerPlayer getOwnerPlayer() {
        return ownerPlayer;
    }

    public void setOwnerPlayer(ServerPlayer ownerPlayer) {
        this.ownerPlayer = ownerPlayer;
    }
}
