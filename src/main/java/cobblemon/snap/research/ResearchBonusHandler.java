/*
 * Hooks four Cobblemon events and scales catch rate, shiny odds, experience gain and friendship
 * gain by bonus fractions that ResearchBonus computes from the player's stored snap data. None of
 * these handlers run until register() is called. Each handler finds the relevant player, fetches
 * their PlayerSnapData by UUID through CobblemonSnap.getStorage(), and leaves the event unchanged
 * when the bonus is zero or negative. Catch rate, experience and friendship are multiplied by one
 * plus the bonus, while the shiny chance is divided by it. The experience hook reads and writes
 * its event through reflection, so an event class without the expected public methods is skipped
 * with only a debug log.
 */
package cobblemon.snap.research;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PlayerSnapData;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.reactive.CancelableObservable;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.server.level.ServerPlayer;

public class ResearchBonusHandler {
    
    /**
     * Register all research bonus event handlers
     */
    public static void register() {
        // Catch rate bonus
        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(Priority.NORMAL, event -> {
            onCatchRateCalculation(event);
            // Subscribers are Kotlin functions, so each lambda returns Unit.INSTANCE after its
            // handler has run.
            return Unit.INSTANCE;
        });
        
        // Shiny chance bonus
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(Priority.NORMAL, event -> {
            onShinyChanceCalculation(event);
            return Unit.INSTANCE;
        });

        // EXP share/gain bonus (research-based)
        CancelableObservable<?> experienceObservable = CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE;
        // The observable is typed with a wildcard, so an anonymous Function1 over Object is used
        // and the handler reads the event reflectively instead of through a typed event class.
        experienceObservable.subscribe(Priority.NORMAL, new Function1<Object, Unit>() {
            @Override
            public Unit invoke(Object event) {
                onExperienceGained(event);
                return Unit.INSTANCE;
            }
        });
        
        // Friendship gain bonus
        CobblemonEvents.FRIENDSHIP_UPDATED.subscribe(Priority.NORMAL, event -> {
            onFriendshipUpdated(event);
            return Unit.INSTANCE;
        });
        
        CobblemonSnap.LOGGER.info("SNAP: Research bonus handlers registered");
    }
    
    /**
     * Apply catch rate bonus when player throws a Pokeball
     */
    private static void onCatchRateCalculation(PokemonCatchRateEvent event) {
        Object thrower = event.getThrower();
        // Throws by anything other than a server player, or a null thrower, fail this instanceof
        // check and get no bonus.
        if (!(thrower instanceof ServerPlayer player)) {
            return;
        }
        
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
        float bonus = ResearchBonus.getTotalCatchRateBonus(data);
        
        if (bonus > 0) {
            float originalRate = event.getCatchRate();
            // Example: a rate of 0.5 with a 0.25 bonus becomes 0.5 × 1.25 = 0.625.
            float newRate = originalRate * (1.0f + bonus);
            event.setCatchRate(newRate);
            
            // Percentages in the log are scaled by 100 and truncated to whole numbers, so 0.625 is
            // shown as 62.
            CobblemonSnap.LOGGER.debug("SNAP: Applied {}% catch rate bonus to {} ({}% -> {}%)", 
                (int)(bonus * 100), 
                player.getName().getString(),
                (int)(originalRate * 100),
                (int)(newRate * 100));
        }
    }
    
    /**
     * Apply shiny chance bonus during shiny chance calculation
     */
    private static void onShinyChanceCalculation(ShinyChanceCalculationEvent event) {
        // Register a modifier that scales the shiny chance for the player
        event.addModificationFunction((currentChance, player, pokemon) -> {
            // The player may be null, and then the chance passes through unchanged.
            if (player != null) {
                // The lookup runs inside the modifier, so stored data is read each time a shiny
                // chance is calculated rather than when the modifier is added.
                PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
                float shinyBonus = ResearchBonus.getTotalShinyBonus(data);
                
                if (shinyBonus > 0) {
                    // Better odds means dividing by the bonus multiplier so the final chance shrinks.
                    // Example: +100% (1.0) gives a 2x better chance via /2.0.
                    float boostedChance = currentChance / (1.0f + shinyBonus);
                    CobblemonSnap.LOGGER.debug("SNAP: Applied shiny odds bonus to {} ({} -> {}) [{}% better odds]", 
                        player.getName().getString(), 
                        currentChance,
                        boostedChance,
                        (int)(shinyBonus * 100));
                    return boostedChance;
                }
            }
            
            return currentChance;
        });
    }

    private static void onExperienceGained(Object event) {
        if (event == null) {
            return;
        }

        try {
            // getMethod only finds public methods; if one is missing, control jumps to the
            // NoSuchMethodException branch below.
            Object pokemon = event.getClass().getMethod("getPokemon").invoke(event);
            if (!(pokemon instanceof Pokemon cobblemonPokemon)) {
                return;
            }

            ServerPlayer player = cobblemonPokemon.getOwnerPlayer();
            // Experience for a Pokémon with no online owning player is left unchanged.
            if (player == null) {
                return;
            }

            Object experienceValue = event.getClass().getMethod("getExperience").invoke(event);
            if (!(experienceValue instanceof Number number)) {
                return;
            }

            // Fractional values are truncated by intValue, and zero or negative gains are never
            // boosted.
            int original = number.intValue();
            if (original <= 0) {
                return;
            }

            PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
            float bonus = ResearchBonus.getTotalExpBonus(data);
            if (bonus <= 0.0f) {
                return;
            }

            // Example: 100 with a 0.25 bonus gives 125, but 7 with a 0.1 bonus gives 7.7, which
            // truncates to 7.
            int boosted = (int) (original * (1.0f + bonus));
            // Skips the write when truncation has wiped out the bonus, as in the 7 → 7 case.
            if (boosted <= original) {
                return;
            }

            // The setter is looked up with a primitive int parameter, so one that takes Integer or
            // long would not match and would land in the NoSuchMethodException branch.
            event.getClass().getMethod("setExperience", int.class).invoke(event, boosted);
            CobblemonSnap.LOGGER.debug("SNAP: Applied {}% EXP bonus to {} ({} -> {})",
                (int) (bonus * 100),
                player.getName().getString(),
                original,
                boosted);
        } catch (NoSuchMethodException ignored) {
            // Cobblemon class/version does not expose this event API.
            CobblemonSnap.LOGGER.debug("SNAP: EXP bonus hook skipped for unknown Cobblemon EXP event class: {}", event.getClass().getName());
        } catch (Exception e) {
            // Any other failure, such as an exception thrown by an invoked method, is logged, and
            // the event keeps whatever value it had.
            CobblemonSnap.LOGGER.error("SNAP: Failed to apply EXP bonus", e);
        }
    }
    
    /**
     * Apply friendship gain bonus
     */
    private static void onFriendshipUpdated(FriendshipUpdatedEvent event) {
        var pokemon = event.getPokemon();
        ServerPlayer player = pokemon.getOwnerPlayer();
        
        if (player != null) {
            PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
            float bonus = ResearchBonus.getFriendshipBonus(data);
            
            if (bonus > 0) {
                int currentFriendship = pokemon.getFriendship();
                // Only increases are boosted: delta is the requested new value minus the current
                // friendship, and drops or no change pass through untouched.
                int delta = event.getNewFriendshipInitial() - currentFriendship;
                
                if (delta > 0) {
                    // Example: current 100, requested 110, bonus 0.5 → delta 10 becomes 15, so 115
                    // is set; a delta of 1 becomes 1.5, which truncates back to 1.
                    int boostedDelta = (int) (delta * (1.0f + bonus));
                    event.setNewFriendship(currentFriendship + boostedDelta);
                    
                    CobblemonSnap.LOGGER.debug("SNAP: Applied {}% friendship bonus to {}'s {}", 
                        (int)(bonus * 100), 
                        player.getName().getString(),
                        pokemon.getSpecies().getName());
                }
            }
        }
    }
}
