// Stand-in for Mojang's native image: a pixel buffer packed as ABGR (Minecraft's "RGBA" int), read from and written to PNG with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image whose pixel ints keep red in the low byte and alpha in the high byte, as the real one. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** A transparent image; the calloc flag of the real one does not matter here. */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixelRGBA(x, y, swapRedBlue(png.getRGB(x, y)));
            }
        }
        return image;
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                png.setRGB(x, y, swapRedBlue(getPixelRGBA(x, y)));
            }
        }
        if (!ImageIO.write(png, "png", file)) {
            throw new IOException("No PNG writer");
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels()[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels()[index(x, y)] = abgr;
    }

    /** Frees the pixels; using the image afterwards fails as in the real one. */
    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    /** ARGB and ABGR differ only in the red and blue bytes, so one swap converts either way. */
    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }
}
