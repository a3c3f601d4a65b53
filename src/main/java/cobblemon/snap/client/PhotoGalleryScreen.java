/*
 * Shows one species' photos as a paged grid, eight per page in four columns and two rows, sorted
 * by score with the highest first. init centres a 570x390 panel and, until setPhotos has delivered
 * the list, asks the server for it; render shows a loading message in the meantime. Each frame
 * renderPhotoGrid resets and sets hoveredPhoto, which render then uses to draw the tooltip. Models
 * are drawn through a Cobblemon method looked up once by reflection into static fields, with one
 * FloatingState kept per photo id. mouseClicked and mouseScrolled move currentPage within 0 to
 * maxPages-1, using the same arrow hit boxes that renderPagination draws.
 */
package cobblemon.snap.client;

import cobblemon.snap.data.PhotoData;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.scoring.ScoreRank;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

/**
 * Screen for viewing photos of a specific Pokémon species
 */
public class PhotoGalleryScreen extends Screen {

    /**
     * Screen restored by onClose, so ESC returns to it instead of closing every screen.
     */
    private final Screen parent;
    private final SnapdexEntryData entry;
    /**
     * Replaced wholesale by setPhotos; empty until then.
     */
    private List<PhotoData> photos = new ArrayList<>();
    /**
     * Gates both the server request in init and the loading message in render.
     */
    private boolean photosLoaded = false;

    // Grid settings
    private static final int PHOTO_SIZE = 120;
    /**
     * Cell stride is 120+10=130, so four columns span 4*130-10=510 px from guiLeft+20, inside the
     * 570 px panel.
     */
    private static final int PHOTO_PADDING = 10;
    private static final int COLS = 4;
    /**
     * Grid top offset below the title and subtitle; two rows end 60+250=310 px down, above the
     * pagination line at 350.
     */
    private static final int HEADER_HEIGHT = 60;

    // Colors
    private static final int COLOR_BG = 0xEE0A0A12;
    private static final int COLOR_PANEL = 0xFF1A1A22;
    private static final int COLOR_PANEL_DARK = 0xFF0F0F15;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DIM = 0xFF9999AA;
    private static final int COLOR_ACCENT = 0xFF5AB9FF;
    private static final int COLOR_BORDER = 0xFF3A3A4E;
    private static final int COLOR_SHINY = 0xFFFFD700;
    private static final int COLOR_PHOTO_BG = 0xFF252530;

    /**
     * Panel bounds, set in init from the window size and shared by drawing and click hit tests.
     */
    private int guiLeft;
    private int guiTop;
    private int guiWidth;
    private int guiHeight;

    /**
     * Zero-based; maxPages stays 0 until setPhotos, which keeps both arrows hidden and unclickable
     * before loading.
     */
    private int currentPage = 0;
    private int maxPages = 0;
    /**
     * Written during renderPhotoGrid and read later in the same render call; null when the pointer
     * is over no cell.
     */
    private PhotoData hoveredPhoto = null;

    // Reflection for Cobblemon's model rendering
    private static Method drawProfilePokemonMethod = null;
    /**
     * Static like the method, so once a lookup fails, later screens skip retrying it.
     */
    private static boolean reflectionFailed = false;

    // Floating state for model animations
    private Map<String, FloatingState> pokemonStates = new HashMap<>();

    public PhotoGalleryScreen(Screen parent, SnapdexEntryData entry) {
        super(Component.literal("Photo Gallery"));
        this.parent = parent;
        this.entry = entry;
        // Returns at once after the first screen has found or failed to find the method.
        initReflection();
    }

    /**
     * Called when photos are received from server
     */
    public void setPhotos(List<PhotoData> photos) {
        // Copied so the sort below does not reorder the caller's list.
        this.photos = new ArrayList<>(photos);
        this.photosLoaded = true;

        // Sort by score (highest first)
        this.photos.sort((a, b) -> Integer.compare(b.totalScore(), a.totalScore()));

        // Calculate pages (8 photos per page: 4 columns x 2 rows)
        int photosPerPage = 8; // 4 cols x 2 rows
        // Nine photos give ceil(9/8)=2 pages; zero photos still give 1 page, so the "Page 1 / 1"
        // text never shows 0.
        this.maxPages = Math.max(1, (int) Math.ceil((double) photos.size() / photosPerPage));
        // Reset because a new list can have fewer pages than the one shown.
        this.currentPage = 0;
    }

    private void initReflection() {
        if (drawProfilePokemonMethod != null || reflectionFailed) return;

        try {
            // Kotlin top-level functions compile into a class named after their source file with a
            // Kt suffix, which is why this class name is used.
            Class<?> utilsClass = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
            for (Method m : utilsClass.getDeclaredMethods()) {
                if (m.getName().equals("drawProfilePokemon")) {
                    Class<?>[] params = m.getParameterTypes();
                    // Takes the first overload whose first parameter is a ResourceLocation, the
                    // shape buildModelRenderArgs fills.
                    if (params.length > 0 && params[0] == ResourceLocation.class) {
                        drawProfilePokemonMethod = m;
                        drawProfilePokemonMethod.setAccessible(true);
                        break;
                    }
                }
            }
            // The class loaded but had no matching overload; treat as failure so models are
            // skipped.
            if (drawProfilePokemonMethod == null) {
                reflectionFailed = true;
            }
        } catch (Exception e) {
            reflectionFailed = true;
        }
    }

    @Override
    protected void init() {
        super.init();

        this.guiWidth = 570;
        this.guiHeight = 390;
        // With a scaled width of 640, guiLeft is (640-570)/2=35; a window narrower than the panel
        // gives a negative left edge.
        this.guiLeft = (this.width - this.guiWidth) / 2;
        this.guiTop = (this.height - this.guiHeight) / 2;

        // Request photos if not already loaded
        if (!photosLoaded && minecraft != null && minecraft.getConnection() != null) {
            // Sends the species id; the reply is expected to arrive through setPhotos.
            ClientPacketHandler.sendToServer(new RequestPhotoGalleryPacket(entry.species()));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dark fullscreen background
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        // Main background panel
        graphics.fill(guiLeft, guiTop, guiLeft + guiWidth, guiTop + guiHeight, COLOR_PANEL);

        // Accent top bar
        graphics.fill(guiLeft, guiTop, guiLeft + guiWidth, guiTop + 2, COLOR_ACCENT);

        // Border
        graphics.renderOutline(guiLeft, guiTop, guiWidth, guiHeight, COLOR_BORDER);

        // Render header
        renderHeader(graphics);

        // Render photo grid or loading message
        if (!photosLoaded) {
            graphics.drawCenteredString(font, "Loading photos...", guiLeft + guiWidth / 2, guiTop + guiHeight / 2, COLOR_TEXT_DIM);
        } else if (photos.isEmpty()) {
            graphics.drawCenteredString(font, "No photos captured yet", guiLeft + guiWidth / 2, guiTop + guiHeight / 2, COLOR_TEXT_DIM);
        } else {
            // The grid runs before the tooltip check below, so hoveredPhoto reflects this frame's
            // pointer.
            renderPhotoGrid(graphics, mouseX, mouseY, partialTick);
            renderPagination(graphics, mouseX, mouseY);
        }

        // Footer
        String footer = "[ESC] Back to Snapdex";
        graphics.drawCenteredString(font, footer, guiLeft + guiWidth / 2, guiTop + guiHeight - 20, COLOR_TEXT_DIM);

        // Tooltip for hovered photo
        if (hoveredPhoto != null) {
            // Drawn last so the tooltip sits above the grid and footer.
            renderPhotoTooltip(graphics, mouseX, mouseY);
        }
    }

    private void renderHeader(GuiGraphics graphics) {
        // capitalizeFirst lowercases the rest, so "PIKACHU" becomes "Pikachu".
        String title = capitalizeFirst(entry.species()) + " Gallery";
        graphics.drawCenteredString(font, title, guiLeft + guiWidth / 2, guiTop + 15, COLOR_ACCENT);

        // Show photo count
        String subtitle = photos.size() + " Photo" + (photos.size() != 1 ? "s" : "") + " Captured";
        graphics.drawCenteredString(font, subtitle, guiLeft + guiWidth / 2, guiTop + 30, COLOR_TEXT_DIM);
    }

    private void renderPhotoGrid(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared each frame so the tooltip vanishes once the pointer leaves every cell.
        hoveredPhoto = null;

        int gridStartX = guiLeft + 20;
        int gridStartY = guiTop + HEADER_HEIGHT;
        int photosPerPage = 8; // 4 cols x 2 rows
        // Page 1 starts at index 8; rows and columns then add 0 to 7.
        int startIndex = currentPage * photosPerPage;

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < COLS; col++) {
                int index = startIndex + (row * COLS + col);
                // Only leaves the column loop, but the next row's indexes are larger, so it draws
                // nothing more either.
                if (index >= photos.size()) break;

                // Example: column 2, row 1 lands at gridStartX+260, gridStartY+130.
                int x = gridStartX + col * (PHOTO_SIZE + PHOTO_PADDING);
                int y = gridStartY + row * (PHOTO_SIZE + PHOTO_PADDING);

                PhotoData photo = photos.get(index);
                // Half-open bounds, so the pixel at x+120 belongs to the gap, not the cell.
                boolean hovered = mouseX >= x && mouseX < x + PHOTO_SIZE &&
                                  mouseY >= y && mouseY < y + PHOTO_SIZE;

                if (hovered) {
                    hoveredPhoto = photo;
                }

                renderPhoto(graphics, x, y, photo, hovered, partialTick);
            }
        }
    }

    private void renderPhoto(GuiGraphics graphics, int x, int y, PhotoData photo, boolean hovered, float partialTick) {
        // Photo background
        int bgColor = hovered ? 0xFF3A3A55 : COLOR_PHOTO_BG;
        graphics.fill(x, y, x + PHOTO_SIZE, y + PHOTO_SIZE, bgColor);
        graphics.renderOutline(x, y, PHOTO_SIZE, PHOTO_SIZE, COLOR_BORDER);

        // Render Pokémon model
        boolean posePushed = false;
        // posePushed records whether pushPose ran, so the catch pops only a pose this method
        // pushed.
        try {
            // Resource paths may not contain uppercase letters, hence the lowercasing; an invalid
            // species throws and is caught below.
            ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", photo.species().toLowerCase());
            String stateKey = photo.photoId().toString();
            // Reused across frames so each cell's animation state carries on instead of restarting
            // every frame.
            FloatingState state = pokemonStates.computeIfAbsent(stateKey, k -> new FloatingState());

            // Set aspects (shiny, etc.)
            Set<String> aspects = photo.isShiny() ? Set.of("shiny") : Set.of();
            // Set every frame, so a shiny photo renders with the shiny aspect.
            state.setCurrentAspects(aspects);

            // A z of 100 lifts the model in front of the cell background drawn at z 0.
            float modelZ = 100f;
            float yOffset = 10f; // Drop down 10 pixels

            PoseStack matrices = graphics.pose();
            matrices.pushPose();
            posePushed = true;
            // Centres the model in the cell, 10 px below the middle.
            matrices.translate(x + PHOTO_SIZE / 2.0, y + PHOTO_SIZE / 2.0 + yOffset, modelZ);
            // Enlarges x and y fivefold and leaves depth unscaled.
            matrices.scale(5.0f, 5.0f, 1f);

            // Rotation - isometric view
            float currentRotationY = 35f;
            float currentRotationX = 13f;

            Quaternionf rotation = new Quaternionf();
            rotation.rotationXYZ(
                    (float) Math.toRadians(currentRotationX),
                    (float) Math.toRadians(currentRotationY),
                    0f
            );

            // With no method found, the cell keeps only its background, score badge and star.
            if (drawProfilePokemonMethod != null) {
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                // Arguments are matched to the found overload's parameter count.
                Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick);
                drawProfilePokemonMethod.invoke(null, args);
            }

            matrices.popPose();
            posePushed = false;
        } catch (Exception e) {
            // Silently fail, but pop a push that the failed draw left, so the pose stack stays balanced.
            if (posePushed) {
                // Only reached when the draw threw after pushPose; an unpopped pose would shift
                // everything drawn later in the frame.
                graphics.pose().popPose();
            }
        }

        // Score badge in top-left
        ScoreRank rank = ScoreRank.fromScore(photo.totalScore());
        // Forces full alpha, so a rank colour given as plain RGB still fills opaquely.
        int rankColor = rank.getColor() | 0xFF000000;

        String scoreText = String.valueOf(photo.totalScore());
        // Six px of padding: the box starts at x+2 and the text at x+5, leaving 3 px on each side.
        int scoreWidth = font.width(scoreText) + 6;
        graphics.fill(x + 2, y + 2, x + 2 + scoreWidth, y + 12, rankColor);
        graphics.drawString(font, scoreText, x + 5, y + 3, COLOR_TEXT, false);

        // Shiny indicator in top-right
        if (photo.isShiny()) {
            graphics.drawString(font, "★", x + PHOTO_SIZE - 12, y + 2, COLOR_SHINY, false);
        }
    }

    private void renderPagination(GuiGraphics graphics, int mouseX, int mouseY) {
        // Sits 40 px above the panel bottom, 20 px above the footer line.
        int y = guiTop + guiHeight - 40;
        int centerX = guiLeft + guiWidth / 2;

        // Page indicator
        String pageText = "Page " + (currentPage + 1) + " / " + maxPages;
        graphics.drawCenteredString(font, pageText, centerX, y, COLOR_TEXT);

        // Left arrow
        if (currentPage > 0) {
            String leftArrow = "◀";
            int leftX = centerX - 40;
            // A 20x12 box around the arrow; mouseClicked must use the same box, or clicks and
            // highlight diverge.
            boolean leftHovered = mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                                  mouseY >= y - 2 && mouseY < y + 10;
            graphics.drawString(font, leftArrow, leftX, y, leftHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }

        // Right arrow
        if (currentPage < maxPages - 1) {
            String rightArrow = "▶";
            int rightX = centerX + 40;
            boolean rightHovered = mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                                   mouseY >= y - 2 && mouseY < y + 10;
            graphics.drawString(font, rightArrow, rightX, y, rightHovered ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }
    }

    private void renderPhotoTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();

        ScoreRank rank = ScoreRank.fromScore(hoveredPhoto.totalScore());
        lines.add(Component.literal("Score: " + hoveredPhoto.totalScore() + " (" + rank.getDisplayName() + ")"));
        lines.add(Component.literal("Distance: " + String.format("%.1f", hoveredPhoto.distance()) + "m"));
        lines.add(Component.literal("Pose: " + capitalizeFirst(hoveredPhoto.poseType())));
        lines.add(Component.literal("Activity: " + capitalizeFirst(hoveredPhoto.activity())));

        if (hoveredPhoto.isShiny()) {
            // withColor tints only this line gold.
            lines.add(Component.literal("★ Shiny!").withColor(COLOR_SHINY));
        }

        // Optional.empty means the tooltip carries no extra image component.
        graphics.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Check pagination clicks
        int y = guiTop + guiHeight - 40;
        int centerX = guiLeft + guiWidth / 2;

        // Left arrow
        if (currentPage > 0) {
            int leftX = centerX - 40;
            // Same hit box as renderPagination's left arrow; the page guard above keeps the page
            // from going below 0.
            if (mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                mouseY >= y - 2 && mouseY < y + 10) {
                currentPage--;
                return true;
            }
        }

        // Right arrow
        if (currentPage < maxPages - 1) {
            int rightX = centerX + 40;
            // Mirror of the left arrow; the guard stops at maxPages-1.
            if (mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                mouseY >= y - 2 && mouseY < y + 10) {
                currentPage++;
                return true;
            }
        }

        // Clicks outside both arrows fall through to the default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up (positive) goes back a page and scrolling down goes forward, each clamped
        // to the valid range.
        if (scrollY > 0 && currentPage > 0) {
            currentPage--;
            return true;
        } else if (scrollY < 0 && currentPage < maxPages - 1) {
            currentPage++;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The first six arguments are always passed; later positions are appended with fixed values
     * only when the overload declares more parameters.
     */
    private Object[] buildModelRenderArgs(int count, ResourceLocation speciesId, PoseStack matrices,
                                           Quaternionf rotation, FloatingState state, float partialTick) {
        List<Object> args = new ArrayList<>();
        args.add(speciesId);
        args.add(matrices);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(state);
        args.add(partialTick);

        // Additional optional parameters, filled in by position
        if (count > 6) args.add(3.5f);
        if (count > 7) args.add(true);
        if (count > 8) args.add(false);
        if (count > 9) args.add(false);
        if (count > 10) args.add(1.0f);
        if (count > 11) args.add(1.0f);
        if (count > 12) args.add(1.0f);
        if (count > 13) args.add(1.0f);
        if (count > 14) args.add(0f);
        if (count > 15) args.add(0f);

        return args.toArray();
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing to the game.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the gallery is open.
        return false;
    }

    private String capitalizeFirst(String str) {
        // Null and empty strings are returned unchanged, so substring is never called on them.
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
}
