// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;

public final class CobblemonSpawnPools {
    public static final CobblemonSpawnPools INSTANCE = new CobblemonSpawnPools();

    private final SpawnPool worldSpawnPool = new SpawnPool();

    private CobblemonSpawnPools() {
    }

    /** The pool of natural world spawns (the Kotlin property name gives the getter its case). */
    public SpawnPool getWORLD_SPAWN_POOL() {
        return worldSpawnPool;
    }
}
