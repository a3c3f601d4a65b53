// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.SpawnBucket (rarity group, e.g. "common").
package com.cobblemon.mod.common.api.spawning;

public class SpawnBucket {
    private final String name;

    public SpawnBucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
