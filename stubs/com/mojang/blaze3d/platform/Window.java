// Stand-in for Mojang's game window: only its size in GUI units.
package com.mojang.blaze3d.platform;

/** The window; the GUI scale is 1, so GUI units are frame pixels. */
public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
