// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import kotlin.jvm.functions.Function3;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

/** Subscribers add functions (chance, player, pokemon) -> chance; calculate chains them over the base chance. */
public class ShinyChanceCalculationEvent {
    private final float baseChance;
    private final Pokemon pokemon;
    private final List<Function3<Float, ServerPlayer, Pokemon, Float>> modifiers = new ArrayList<>();

    public ShinyChanceCalculationEvent(float baseChance, Pokemon pokemon) {
        this.baseChance = baseChance;
        this.pokemon = pokemon;
    }

    public void addModificationFunction(Function3<Float, ServerPlayer, Pokemon, Float> modifier) {
        modifiers.add(modifier);
    }

    /** Runs the added functions in order for the player (may be null) and returns the final chance. */
    public float calculate(ServerPlayer player) {
        float chance = baseChance;
        for (Function3<Float, ServerPlayer, Pokemon, Float> modifier : modifiers) {
            chance = modifier.invoke(chance, player, pokemon);
        }
        return chance;
    }
}
