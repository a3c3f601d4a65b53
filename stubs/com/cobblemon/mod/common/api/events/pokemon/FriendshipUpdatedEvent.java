// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** A friendship change about to be applied; subscribers may replace the new value. */
public class FriendshipUpdatedEvent {
    private final Pokemon pokemon;
    private final int newFriendshipInitial;
    private int newFriendship;

    public FriendshipUpdatedEvent(Pokemon pokemon, int newFriendship) {
        this.pokemon = pokemon;
        this.newFriendshipInitial = newFriendship;
        this.newFriendship = newFriendship;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public int getNewFriendshipInitial() {
        return newFriendshipInitial;
    }

    public int getNewFriendship() {
        return newFriendship;
    }

    public void setNewFriendship(int newFriendship) {
        this.newFriendship = newFriendship;
    }
}
