// Stand-in for Minecraft's GUI drawing context: draws with java.awt onto the frame image of the main render target.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Fills, text, outlines, texture blits and tooltips in GUI coordinates (one GUI unit is one frame
 * pixel). Translate and scale of {@link #pose()} apply to everything drawn; depth is ignored.
 * Colours are ARGB and blend over what is already there.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.g = minecraft.getMainRenderTarget().image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the box between two corners given in either order. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        applyPose();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel frame just inside the box. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Draws text with its top left at (x, y); returns the x where it ends. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // As in the real font, a colour without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        applyPose();
        g.setFont(font.awtFont);
        int baseline = y + font.lineHeight - 2;
        if (dropShadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | (color & 0xFF000000), true));
            g.drawString(text, x + 1, baseline + 1);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, baseline);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Draws the (u, v, width, height) part of a registered texture whose whole image counts as
     * textureWidth x textureHeight, at (x, y). An unregistered texture draws magenta.
     */
    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        // blitOffset is unused here; in Minecraft it is the depth the quad is drawn at.
        DynamicTexture registered = minecraft.getTextureManager().getTexture(texture);
        if (registered == null) {
            // A solid magenta box here, where Minecraft draws its missing-texture checkerboard.
            fill(x, y, x + width, y + height, 0xFFF800F8);
            return;
        }
        NativeImage pixels = registered.getPixels();
        BufferedImage part = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        for (int dy = 0; dy < height; dy++) {
            int sy = Math.min(pixels.getHeight() - 1, (int) ((v + dy + 0.5f) / textureHeight * pixels.getHeight()));
            for (int dx = 0; dx < width; dx++) {
                int sx = Math.min(pixels.getWidth() - 1, (int) ((u + dx + 0.5f) / textureWidth * pixels.getWidth()));
                int abgr = pixels.getPixelRGBA(sx, sy);
                part.setRGB(dx, dy, (abgr & 0xFF00FF00) | ((abgr >> 16) & 0xFF) | ((abgr & 0xFF) << 16));
            }
        }
        applyPose();
        g.drawImage(part, x, y, null);
    }

    /** The vanilla tooltip box: beside the cursor, kept on screen, lines in their colour (white by default). */
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        // The image argument is ignored here; Minecraft draws it as an extra tooltip component.
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, font.width(line.getString()));
        }
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        if (x + width > screenWidth) {
            x = Math.max(4, mouseX - 16 - width);
        }
        if (y + height + 3 > screenHeight) {
            y = screenHeight - height - 3;
        }
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, height + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            int color = line instanceof MutableComponent coloured && coloured.getColor() != null
                ? 0xFF000000 | coloured.getColor() : 0xFFFFFFFF;
            // The title line is followed by a 2-pixel gap.
            drawString(font, line.getString(), x, y + i * 10 + (i > 0 ? 2 : 0), color, true);
        }
    }

    private void applyPose() {
        Matrix4f m = pose.last().pose();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }
}
