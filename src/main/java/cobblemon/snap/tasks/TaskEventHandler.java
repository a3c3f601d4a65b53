/*
 * Subscribes to Cobblemon capture and battle-faint events and passes a species name with the
 * player involved to TaskHandler. A capture credits the capturing player. A faint is counted only
 * when the fainted Pokémon belonged to a wild actor, and then every player-type, entity-backed
 * actor in that battle whose entity is a server player is credited. Neither path fires until
 * register() is called.
 */
package cobblemon.snap.tasks;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;

import kotlin.Unit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Observes Cobblemon events and routes qualifying actions into {@link TaskHandler}.
 */
public final class TaskEventHandler {
    private TaskEventHandler() {
    }

    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            handlePokemonCaptured(event);
            return Unit.INSTANCE;
        });

        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, event -> {
            handleBattleFainted(event);
            return Unit.INSTANCE;
        });
    }

    private static void handlePokemonCaptured(PokemonCapturedEvent event) {
        // Events missing a player or a Pokémon are dropped instead of being passed on.
        if (event == null || event.getPlayer() == null || event.getPokemon() == null) {
            return;
        }

        String species = event.getPokemon().getSpecies().getName();
        TaskHandler.onPokemonCaptured(event.getPlayer(), species);
    }

    private static void handleBattleFainted(BattleFaintedEvent event) {
        if (event == null || event.getBattle() == null || event.getKilled() == null) {
            return;
        }
        // Faints of Pokémon owned by players or other non-wild actors do not count as defeats.
        if (event.getKilled().getActor().getType() != ActorType.WILD) {
            return;
        }

        String species = event.getKilled().getEffectedPokemon().getSpecies().getName();
        // Every player actor in the battle is credited, so two players fighting the same wild
        // Pokémon each receive a defeat.
        for (BattleActor actor : event.getBattle().getActors()) {
            if (actor.getType() != ActorType.PLAYER) {
                continue;
            }
            // Player actors that are not backed by an entity have no ServerPlayer to credit and
            // are skipped.
            if (!(actor instanceof EntityBackedBattleActor<?> entityActor)) {
                continue;
            }

            LivingEntity entity = entityActor.getEntity();
            if (entity instanceof ServerPlayer player) {
                TaskHandler.onPokemonDefeated(player, species);
            }
        }
    }
}
