// Stand-in for Minecraft's text renderer: measures text with a 9-pixel java.awt font, the one GuiGraphics draws with.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** A font whose widths match what {@link GuiGraphics} draws. */
public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = g.getFontMetrics(awtFont);
        g.dispose();
    }

    public int width(String text) {
        return metrics.stringWidth(text);
    }
}
