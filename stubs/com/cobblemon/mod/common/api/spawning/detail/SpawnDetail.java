// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.detail.SpawnDetail.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import net.minecraft.resources.ResourceLocation;

import java.util.Set;

/** One way something spawns: how often, in which bucket, and in which biomes. */
public abstract class SpawnDetail {
    private final float weight;
    private final float percentage;
    private final SpawnBucket bucket;
    /** Biomes the spawn may happen in; the Snapdex reads this private field by name. */
    private final Set<ResourceLocation> validBiomes;

    protected SpawnDetail(float weight, float percentage, SpawnBucket bucket, Set<ResourceLocation> validBiomes) {
        this.weight = weight;
        this.percentage = percentage;
        this.bucket = bucket;
        this.validBiomes = Set.copyOf(validBiomes);
    }

    public float getWeight() {
        return weight;
    }

    /** A share in percent, or a non-positive value when unset. */
    public float getPercentage() {
        return percentage;
    }

    public SpawnBucket getBucket() {
        return bucket;
    }
}
