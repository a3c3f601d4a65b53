// Stand-in for Cobblemon's com.cobblemon.mod.common.config.CobblemonConfig.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    /** Base shiny odds as a "1 in N" denominator. */
    private final float shinyRate = 8192f;

    /**
     * Always 8192 here, while Cobblemon loads the shiny rate from its config file.
     */
    public float getShinyRate() {
        return shinyRate;
    }
}
