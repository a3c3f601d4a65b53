// Stand-in for Minecraft's screenshot utility: copies the frame held by a render target into an image.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

/** Reads back the frame, as the real one reads the framebuffer. */
public class Screenshot {
    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++) {
            for (int x = 0; x < target.width; x++) {
                int argb = target.image.getRGB(x, y);
                // NativeImage packs pixels as ABGR: swap the red and blue bytes.
                image.setPixelRGBA(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return image;
    }
}
