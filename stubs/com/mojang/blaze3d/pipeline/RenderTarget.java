// Stand-in for Mojang's framebuffer: a frame image that GuiGraphics draws on and Screenshot reads.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** A render target whose colour buffer is an ARGB image. */
public class RenderTarget {
    public final int width;
    public final int height;
    /** The colour buffer (stand-in only; the real one lives on the GPU). */
    public final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
