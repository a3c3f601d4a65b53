// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.CobblemonEvents (the event channels the mod observes).
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedPreEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.reactive.CancelableObservable;
import com.cobblemon.mod.common.api.reactive.SimpleObservable;

public final class CobblemonEvents {
    public static final SimpleObservable<PokemonCatchRateEvent> POKEMON_CATCH_RATE = new SimpleObservable<>();
    public static final SimpleObservable<ShinyChanceCalculationEvent> SHINY_CHANCE_CALCULATION = new SimpleObservable<>();
    public static final CancelableObservable<ExperienceGainedPreEvent> EXPERIENCE_GAINED_EVENT_PRE = new CancelableObservable<>();
    public static final SimpleObservable<FriendshipUpdatedEvent> FRIENDSHIP_UPDATED = new SimpleObservable<>();
    public static final SimpleObservable<PokemonCapturedEvent> POKEMON_CAPTURED = new SimpleObservable<>();
    public static final SimpleObservable<BattleFaintedEvent> BATTLE_FAINTED = new SimpleObservable<>();

    private CobblemonEvents() {
    }
}
