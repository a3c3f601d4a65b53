// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import net.minecraft.resources.ResourceLocation;

import java.util.Set;

/** A spawn detail that spawns the Pokemon described by its properties. */
public class PokemonSpawnDetail extends SpawnDetail {
    private final PokemonProperties pokemon;

    public PokemonSpawnDetail(PokemonProperties pokemon, float weight, float percentage, SpawnBucket bucket,
                              Set<ResourceLocation> validBiomes) {
        super(weight, percentage, bucket, validBiomes);
        this.pokemon = pokemon;
    }

    public PokemonProperties getPokemon() {
        return pokemon;
    }
}
