package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

public class ScreenshotHelper {
    private static final String PHOTOS_FOLDER = "cobblemon_snap_photos";

    /**
     * These fields hold a single pending capture. A second capturePhoto before tick runs
     * overwrites the first id and callback.
     */
    private static UUID pendingPhotoId = null;
    private static Runnable pendingOnComplete = null;
    private static int pendingDelayTicks = 0;
    private static boolean forcedHideGui = false;
    /**
     * This is the hideGui value to restore. It is saved only when forcedHideGui is false, so
     * calling prime and then capture does not overwrite the user's real setting with true.
     */
    private static boolean previousHideGui = false;
    private static int primeCancelTicks = 0;

    public static void primeForCapture() {
        Minecraft mc = Minecraft.getInstance();
        // Hide the Minecraft GUI ahead of the capture.
        if (!forcedHideGui && mc.options != null) {
            previousHideGui = mc.options.hideGui;
            mc.options.hideGui = true;
            forcedHideGui = true;
        }
        // Suppress the viewfinder overlay.
        CameraState.setOverlaySuppressed(true);

        // If capturePhoto isn't called within a few ticks, restore everything.
        primeCancelTicks = 4;
    }

    public static void capturePhoto(UUID photoId) {
        capturePhoto(photoId, null);
    }

    public static void capturePhoto(UUID photoId, Runnable onComplete) {
        CobblemonSnap.LOGGER.info("SNAP: Queued capturePhoto for {}", photoId);
        pendingPhotoId = photoId;
        pendingOnComplete = onComplete;
        primeCancelTicks = 0;
        // Defer the capture by 2 ticks.
        pendingDelayTicks = 2;
        CameraState.setOverlaySuppressed(true);
        // Also hide the Minecraft GUI so no hotbar/crosshair/chat makes it into the saved image.
        Minecraft mc = Minecraft.getInstance();
        if (!forcedHideGui && mc.options != null) {
            previousHideGui = mc.options.hideGui;
            mc.options.hideGui = true;
            forcedHideGui = true;
        }
    }

    public static void tick() {
        // If the user primed but cancelled without capturing, restore state.
        if (pendingPhotoId == null) {
            if (primeCancelTicks > 0) {
                primeCancelTicks--;
                if (primeCancelTicks <= 0) {
                    CameraState.setOverlaySuppressed(false);
                    Minecraft mc = Minecraft.getInstance();
                    if (forcedHideGui && mc.options != null) {
                        mc.options.hideGui = previousHideGui;
                    }
                    forcedHideGui = false;
                }
            }
            return;
        }
        if (pendingDelayTicks > 0) {
            pendingDelayTicks--;
            return;
        }
        UUID photoId = pendingPhotoId;
        Runnable onComplete = pendingOnComplete;
        // Clears the queue before capturing, so an exception, or an onComplete that queues another
        // photo, starts from a clean state.
        pendingPhotoId = null;
        pendingOnComplete = null;
        pendingDelayTicks = 0;
        try {
            performCapture(photoId);
        } finally {
            // Runs even if performCapture throws, so the overlay and the GUI are always restored
            // and onComplete always runs.
            CameraState.setOverlaySuppressed(false);
            Minecraft mc = Minecraft.getInstance();
            if (forcedHideGui && mc.options != null) {
                mc.options.hideGui = previousHideGui;
            }
            forcedHideGui = false;
            if (onComplete != null) onComplete.run();
        }
    }

    private static void performCapture(UUID photoId) {
        CobblemonSnap.LOGGER.info("SNAP: capturePhoto called for {}", photoId);

        Minecraft mc = Minecraft.getInstance();

        // Get photos folder
        File photosDir = new File(mc.gameDirectory, PHOTOS_FOLDER);
        if (!photosDir.exists()) {
            CobblemonSnap.LOGGER.info("SNAP: Creating photos directory at {}", photosDir.getAbsolutePath());
            photosDir.mkdirs();
        }

        // Create filename with photoId
        String filename = photoId.toString() + ".png";
        File targetFile = new File(photosDir, filename);

        try {
            // Get the main render target
            RenderTarget framebuffer = mc.getMainRenderTarget();
            int fbWidth = framebuffer.width;
            int fbHeight = framebuffer.height;

            // Calculate crop region - take center 60% of screen
            float cropPercent = 0.60f;
            // For example, a 1920x1080 framebuffer gives a 1152x648 crop starting at (384, 216).
            int cropWidth = (int) (fbWidth * cropPercent);
            int cropHeight = (int) (fbHeight * cropPercent);
            int cropX = (fbWidth - cropWidth) / 2;
            int cropY = (fbHeight - cropHeight) / 2;

            CobblemonSnap.LOGGER.info("SNAP: Capturing cropped screenshot {}x{} from center of {}x{}",
                    cropWidth, cropHeight, fbWidth, fbHeight);

            // Take a screenshot via the Minecraft Screenshot utility
            NativeImage fullImage = Screenshot.takeScreenshot(framebuffer);

            // Crop the image to center region
            NativeImage croppedImage = new NativeImage(cropWidth, cropHeight, false);
            for (int y = 0; y < cropHeight; y++) {
                for (int x = 0; x < cropWidth; x++) {
                    int pixel = fullImage.getPixelRGBA(cropX + x, cropY + y);
                    croppedImage.setPixelRGBA(x, y, pixel);
                }
            }
            // The full image is only closed if the copy finishes. An exception before this line
            // leaves it open.
            fullImage.close();

            // Save the cropped image; it is closed even when the write fails.
            try {
                croppedImage.writeToFile(targetFile);
            } finally {
                croppedImage.close();
            }

            CobblemonSnap.LOGGER.info("SNAP: Cropped screenshot saved to {} (size: {} bytes)",
                    targetFile.getAbsolutePath(), targetFile.length());

        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("SNAP: Failed to capture photo", e);
        }
    }

    /**
     * Get the file path for a photo
     */
    public static File getPhotoFile(UUID photoId) {
        Minecraft mc = Minecraft.getInstance();
        File photosDir = new File(mc.gameDirectory, PHOTOS_FOLDER);
        File photoFile = new File(photosDir, photoId.toString() + ".png");
        // Returns null when the file is missing. Every other lookup here depends on that to mean
        // "no photo".
        return photoFile.exists() ? photoFile : null;
    }

    /**
     * Check if a photo exists on disk
     */
    public static boolean hasPhotoFile(UUID photoId) {
        return getPhotoFile(photoId) != null;
    }

    /**
     * Load a photo from disk as NativeImage
     */
    public static NativeImage loadPhoto(UUID photoId) {
        File photoFile = getPhotoFile(photoId);
        if (photoFile == null) {
            return null;
        }

        try (FileInputStream in = new FileInputStream(photoFile)) {
            return NativeImage.read(in);
        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("SNAP: Failed to load photo {}", photoId, e);
            return null;
        }
    }

    /**
     * Delete a photo file from disk
     *
     * @param photoId The photo's UUID
     * @return true if file was deleted, false if it didn't exist or deletion failed
     */
    public static boolean deletePhotoFile(UUID photoId) {
        File photoFile = getPhotoFile(photoId);
        if (photoFile == null) {
            CobblemonSnap.LOGGER.warn("SNAP: Cannot delete photo {} - file not found", photoId);
            return false;
        }

        try {
            boolean deleted = photoFile.delete();
            if (deleted) {
                CobblemonSnap.LOGGER.info("SNAP: Deleted photo file {}", photoId);
                // Also clear from texture cache
                PhotoTextureManager.clearPhotoTexture(photoId);
            } else {
                CobblemonSnap.LOGGER.warn("SNAP: Failed to delete photo file {}", photoId);
            }
            return deleted;
        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("SNAP: Error deleting photo file {}", photoId, e);
            return false;
        }
    }
}
