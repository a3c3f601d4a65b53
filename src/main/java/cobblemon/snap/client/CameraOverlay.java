package cobblemon.snap.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the camera viewfinder overlay when camera mode is active.
 *
 * Features:
 * - Semi-transparent viewfinder frame
 * - Animated pokeball crosshair at center
 * - Shutter effect on photo capture
 * - Zoom indicator
 */
public class CameraOverlay {

    private static final ResourceLocation VIEWFINDER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "cobblemon_snap", "textures/gui/viewfinder.png"
    );

    /**
     * Renders the full camera overlay.
     */
    public static void render(GuiGraphics graphics, float partialTick) {
        if (!CameraState.isActive()) {
            return;
        }

        // Don't render overlay while it is suppressed
        if (CameraState.isOverlaySuppressed()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // Render vignette darkening effect around periphery
        renderVignette(graphics, screenWidth, screenHeight);

        // Render viewfinder frame
        renderViewfinderFrame(graphics, screenWidth, screenHeight);

        // Render center pokeball crosshair
        renderPokeball(graphics, screenWidth, screenHeight, partialTick);

        // Render zoom indicator
        renderZoomIndicator(graphics, screenWidth, screenHeight);

        // Render cooldown indicator if recharging
        renderCooldownIndicator(graphics, screenWidth, screenHeight);

        // Render controls hint
        renderControlsHint(graphics, screenWidth, screenHeight);
    }

    /**
     * Renders a dark vignette band along each screen edge.
     */
    private static void renderVignette(GuiGraphics graphics, int width, int height) {
        // Bands are solid, not graded: top and bottom are 55 pixels tall, and left and right are
        // 90 pixels wide, placed between the top and bottom bands so the corners are not filled
        // twice.
        int vignetteH = 90; // Horizontal (left/right)
        int vignetteV = 55; // Vertical (top/bottom)
        // Alpha 220 shifted into the top byte with black RGB gives colour 0xDC000000, a mostly
        // opaque black.
        int alpha = 220;

        // Top edge - solid darkness
        graphics.fill(0, 0, width, vignetteV, alpha << 24);

        // Bottom edge - solid darkness
        graphics.fill(0, height - vignetteV, width, height, alpha << 24);

        // Left edge - solid darkness
        graphics.fill(0, vignetteV, vignetteH, height - vignetteV, alpha << 24);

        // Right edge - solid darkness
        graphics.fill(width - vignetteH, vignetteV, width, height - vignetteV, alpha << 24);
    }

    /**
     * Renders the viewfinder border frame - thin L-shaped corner brackets that zoom.
     */
    private static void renderViewfinderFrame(GuiGraphics graphics, int width, int height) {
        // Frame color - subtle white
        int frameColor = 0x80FFFFFF;
        int frameThickness = 2;

        // Calculate viewfinder area (centered, 4:3 aspect ratio)
        int viewWidth = Math.min(width - 80, height - 80);
        // On a 480x270 scaled screen the width is min(400, 190) = 190, so the height is 142 and
        // the box is centred by integer halving.
        int viewHeight = viewWidth * 3 / 4;
        int left = (width - viewWidth) / 2;
        int top = (height - viewHeight) / 2;
        int right = left + viewWidth;
        int bottom = top + viewHeight;

        // Corner bracket size - larger at low zoom, smaller at high zoom
        float zoom = CameraState.getZoomLevel();
        // With zoom from 1 to 4 this multiplier runs from 1 to 0.25. At 2x zoom, brackets are 15
        // pixels long and moved 40 pixels inward from each corner.
        float scaleMultiplier = 1.0f / zoom; // Inverse scaling
        int bracketSize = (int)(30 * scaleMultiplier); // Largest at 1x zoom
        int bracketOffset = (int)(80 * (1.0f - scaleMultiplier)); // Offset grows as zoom increases

        // Draw corner brackets (L-shaped)
        // Top-left corner
        graphics.fill(left + bracketOffset, top + bracketOffset, left + bracketOffset + bracketSize, top + bracketOffset + frameThickness, frameColor); // horizontal
        graphics.fill(left + bracketOffset, top + bracketOffset, left + bracketOffset + frameThickness, top + bracketOffset + bracketSize, frameColor); // vertical

        // Top-right corner
        graphics.fill(right - bracketOffset - bracketSize, top + bracketOffset, right - bracketOffset, top + bracketOffset + frameThickness, frameColor); // horizontal
        graphics.fill(right - bracketOffset - frameThickness, top + bracketOffset, right - bracketOffset, top + bracketOffset + bracketSize, frameColor); // vertical

        // Bottom-left corner
        graphics.fill(left + bracketOffset, bottom - bracketOffset - frameThickness, left + bracketOffset + bracketSize, bottom - bracketOffset, frameColor); // horizontal
        graphics.fill(left + bracketOffset, bottom - bracketOffset - bracketSize, left + bracketOffset + frameThickness, bottom - bracketOffset, frameColor); // vertical

        // Bottom-right corner
        graphics.fill(right - bracketOffset - bracketSize, bottom - bracketOffset - frameThickness, right - bracketOffset, bottom - bracketOffset, frameColor); // horizontal
        graphics.fill(right - bracketOffset - frameThickness, bottom - bracketOffset - bracketSize, right - bracketOffset, bottom - bracketOffset, frameColor); // vertical
    }

    /**
     * Renders the pokeball crosshair at center with shutter effect.
     */
    private static void renderPokeball(GuiGraphics graphics, int width, int height, float partialTick) {
        // The centre is shifted one pixel down and right, and the whole crosshair is laid out from
        // this point.
        int centerX = (width / 2) + 1; // Offset right by 1 pixel
        int centerY = (height / 2) + 1; // Offset down by 1 pixel

        // Minimalist crosshair
        int size = 20; // Outer bracket extent
        float shutterProgress = CameraState.getShutterProgress();

        // Apply shutter animation - scale effect
        if (shutterProgress < 1.0f) {
            float scale = 1.0f;
            // Over the first half of the shutter the size shrinks linearly to 80%, then grows
            // back. At progress 0.25 the scale is 0.9, so size 20 becomes 18.
            if (shutterProgress < 0.5f) {
                // Compress
                scale = 1.0f - (shutterProgress * 0.4f);
            } else {
                // Expand
                scale = 0.8f + ((shutterProgress - 0.5f) * 0.4f);
            }
            size = (int)(size * scale);
        }

        // Semi-transparent color scheme
        int redSegment = 0x80AA3333;  // Transparent red
        int whiteSegment = 0x80DDDDDD; // Transparent white
        int centerDot = 0x80FFFFFF;    // Semi-transparent white
        int crosshairColor = 0x80CCCCCC; // Semi-transparent grey

        int bracketThickness = 2;
        int bracketLen = 8; // Bracket arm length

        // Simple center crosshair (dash style) with gap
        int lineLength = size + 15;
        int lineThickness = 2;
        int lineGap = 5; // Hollow gap in the middle

        // Horizontal line - left side
        graphics.fill(centerX - lineLength, centerY - lineThickness/2,
                      centerX - lineGap, centerY + lineThickness/2, crosshairColor);
        // Horizontal line - right side
        graphics.fill(centerX + lineGap, centerY - lineThickness/2,
                      centerX + lineLength, centerY + lineThickness/2, crosshairColor);

        // Top-left - RED bracket
        graphics.fill(centerX - size, centerY - size + 2, centerX - size + bracketLen, centerY - size + 2 + bracketThickness, redSegment); // horizontal
        graphics.fill(centerX - size, centerY - size + 2, centerX - size + bracketThickness, centerY - size + 2 + bracketLen, redSegment); // vertical

        // Top-right - RED bracket
        graphics.fill(centerX + size - bracketLen, centerY - size + 2, centerX + size, centerY - size + 2 + bracketThickness, redSegment); // horizontal
        graphics.fill(centerX + size - bracketThickness, centerY - size + 2, centerX + size, centerY - size + 2 + bracketLen, redSegment); // vertical

        // Bottom-left - WHITE bracket
        graphics.fill(centerX - size, centerY + size - 2 - bracketThickness, centerX - size + bracketLen, centerY + size - 2, whiteSegment); // horizontal
        graphics.fill(centerX - size, centerY + size - 2 - bracketLen, centerX - size + bracketThickness, centerY + size - 2, whiteSegment); // vertical

        // Bottom-right - WHITE bracket
        graphics.fill(centerX + size - bracketLen, centerY + size - 2 - bracketThickness, centerX + size, centerY + size - 2, whiteSegment); // horizontal
        graphics.fill(centerX + size - bracketThickness, centerY + size - 2 - bracketLen, centerX + size, centerY + size - 2, whiteSegment); // vertical

        // Center dot
        int dotSize = 3;
        if (shutterProgress < 1.0f) {
            // Flash red during shutter
            if (shutterProgress < 0.5f) {
                int redFlash = 0xFFFF0000;
                graphics.fill(centerX - dotSize, centerY - dotSize, centerX + dotSize, centerY + dotSize, redFlash);
            } else {
                // Fade out the red flash
                int alpha = (int)((1.0f - (shutterProgress - 0.5f) * 2.0f) * 255);
                int redFade = (alpha << 24) | 0x00FF0000;
                graphics.fill(centerX - dotSize, centerY - dotSize, centerX + dotSize, centerY + dotSize, redFade);
            }
        } else {
            // Normal white dot
            graphics.fill(centerX - dotSize, centerY - dotSize, centerX + dotSize, centerY + dotSize, centerDot);
        }
    }

    /**
     * Renders the zoom level indicator on the right side of screen.
     */
    private static void renderZoomIndicator(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        float zoom = CameraState.getZoomLevel();

        // Position on right side of screen
        String zoomText = String.format("%.1fx", zoom);
        int textWidth = mc.font.width(zoomText);
        int x = width - textWidth - 15;
        int y = 50;

        // Background
        graphics.fill(x - 5, y - 3, x + textWidth + 5, y + 12, 0x80000000);

        // Zoom text
        graphics.drawString(mc.font, zoomText, x, y, 0xFFFFFF, true);

        // Zoom level bar
        int barWidth = 60;
        int barHeight = 4;
        int barX = width - barWidth - 15;
        int barY = y + 18;

        // Background bar
        graphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0x80FFFFFF);

        // Fill based on zoom level (1x to 4x range)
        float zoomPercent = (zoom - CameraState.getMinZoom()) / (CameraState.getMaxZoom() - CameraState.getMinZoom());
        int fillWidth = (int)(barWidth * zoomPercent);

        graphics.fill(barX, barY, barX + fillWidth, barY + barHeight, 0xFFFFFF55); // Light yellow
    }

    /**
     * Renders the cooldown/recharging indicator.
     */
    private static void renderCooldownIndicator(GuiGraphics graphics, int width, int height) {
        // The bar only shows from 150 ms to 1000 ms after a shot, so it does not overlap the
        // shutter animation.
        if (!CameraState.shouldShowRecharging()) {
            return;
        }

        float progress = CameraState.getCooldownProgress();
        if (progress >= 1.0f) {
            return; // Don't show when ready
        }

        Minecraft mc = Minecraft.getInstance();
        int centerX = width / 2;
        int y = (height / 2) + 50; // Below pokeball

        // Cooldown bar
        int barWidth = 100;
        int barHeight = 6;
        int barX = centerX - barWidth / 2;

        // Background
        graphics.fill(barX - 1, y - 1, barX + barWidth + 1, y + barHeight + 1, 0x80000000);

        // Progress fill (gradient from red to orange to green based on progress)
        int fillColor;
        // The colour bands are red, then red to orange (green 0 to 165), then orange to yellow
        // (green up to 255), then yellow to green. At progress 0.875 red is 127, giving
        // 0xFF7FFF00.
        if (progress < 0.25f) {
            fillColor = 0xFFFF0000; // Red - just started
        } else if (progress < 0.5f) {
            float localProgress = (progress - 0.25f) / 0.25f;
            int red = 255;
            int green = (int)(165 * localProgress); // Orange
            fillColor = 0xFF000000 | (red << 16) | (green << 8);
        } else if (progress < 0.75f) {
            float localProgress = (progress - 0.5f) / 0.25f;
            int red = 255;
            int green = (int)(165 + (90 * localProgress)); // Orange to yellow
            fillColor = 0xFF000000 | (red << 16) | (green << 8);
        } else {
            float localProgress = (progress - 0.75f) / 0.25f;
            int red = (int)(255 * (1.0f - localProgress));
            int green = 255; // Green
            fillColor = 0xFF000000 | (red << 16) | (green << 8);
        }

        int fillWidth = (int)(barWidth * progress);
        graphics.fill(barX, y, barX + fillWidth, y + barHeight, fillColor);

        // Recharging text
        String text = "Recharging...";
        int textWidth = mc.font.width(text);
        graphics.drawString(mc.font, text, centerX - textWidth / 2, y + barHeight + 4, 0xFFAAAA, true);
    }

    /**
     * Renders minimal controls hint at bottom-left.
     */
    private static void renderControlsHint(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.getInstance();

        String[] hints = {
            "Scroll - Zoom",
            "Left Click - Take Photo",
            "Right Click - Exit"
        };

        // The first hint is placed so the last line ends 15 pixels above the bottom edge. With
        // three 12-pixel lines it starts at height minus 51.
        int y = height - 15 - (hints.length * 12);

        for (String hint : hints) {
            graphics.drawString(mc.font, hint, 10, y, 0xAAAAAA, true);
            y += 12;
        }
    }

    /**
     * Calculate the modified FOV for zoom.
     * Returns the original FOV unchanged if not in camera mode.
     */
    public static double modifyFov(double originalFov) {
        if (!CameraState.isActive()) {
            return originalFov;
        }

        // Apply zoom by dividing FOV
        return originalFov / CameraState.getZoomLevel();
    }
}
