// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.pokemon.BattlePokemon (a Pokemon fighting for an actor).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class BattlePokemon {
    private final Pokemon effectedPokemon;
    private final BattleActor actor;

    public BattlePokemon(Pokemon effectedPokemon, BattleActor actor) {
        this.effectedPokemon = effectedPokemon;
        this.actor = actor;
    }

    public Pokemon getEffectedPokemon() {
        return effectedPokemon;
    }

    public BattleActor getActor() {
        return actor;
    }
}
