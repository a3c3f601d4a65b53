// Stand-in for Mojang's render state calls; with java.awt drawing there is no GPU state to set.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** No-ops: GuiGraphics always blends and blits name their texture themselves. */
public class RenderSystem {
    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
