// Stand-in for Cobblemon's main object com.cobblemon.mod.common.Cobblemon (only its config is read).
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.config.CobblemonConfig;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final CobblemonConfig config = new CobblemonConfig();

    private Cobblemon() {
    }

    public CobblemonConfig getConfig() {
        return config;
    }
}
