/*
 * Holds client camera mode as static fields: whether the mode is on, the zoom factor, the last
 * photo and shutter timestamps, an overlay-hidden flag, and the perspective saved before first
 * person was forced. Turning the mode on saves the current perspective once and forces first
 * person; turning it off restores that perspective and resets zoom to 1.0. Timing queries subtract
 * stored timestamps from System.currentTimeMillis(), so cooldown, recharging and shutter values
 * only change after markPhotoTaken or triggerShutterEffect records a time.
 */
package cobblemon.snap.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/**
 * Manages the client-side camera mode state.
 */
public class CameraState {
    private static boolean active = false;

    // Zoom level: 1.0 = no zoom, 4.0 = max zoom
    private static float zoomLevel = 1.0f;
    /**
     * Zoom moves in 0.25 steps from 1.0 to 4.0, giving 13 reachable levels; 0.25 is exact in
     * binary float, so repeated steps land exactly on both bounds.
     */
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;
    private static final float ZOOM_STEP = 0.25f;

    // Cooldown tracking (client-side for UI feedback)
    private static long lastPhotoTime = 0;
    /**
     * Because lastPhotoTime starts at 0, elapsed time since the epoch far exceeds 1000 ms, so the
     * first photo is allowed at once and cooldown progress reads 1.0.
     */
    private static final long PHOTO_COOLDOWN_MS = 1000;
    /**
     * Equal to SHUTTER_DURATION_MS, so the recharging text only appears once the 150 ms shutter
     * animation has finished.
     */
    private static final long RECHARGING_DISPLAY_DELAY_MS = 150; // Only show after shutter animation

    // Shutter effect
    private static long shutterStartTime = 0;
    private static final long SHUTTER_DURATION_MS = 150;

    // Whether the overlay should be hidden
    private static boolean overlaySuppressed = false;

    /**
     * Set when previousCameraType holds the perspective saved on entry; it stops repeated per-tick
     * enforcement from overwriting that saved value with FIRST_PERSON.
     */
    private static boolean forcedFirstPerson = false;
    private static CameraType previousCameraType = CameraType.FIRST_PERSON;

    public static boolean isActive() {
        return active;
    }

    /**
     * Deactivating also resets zoom, so re-entering camera mode always starts at 1.0x; calling
     * with false while inactive only resets zoom, because the restore step returns early when
     * nothing was forced.
     */
    public static void setActive(boolean value) {
        active = value;
        if (value) {
            enforceFirstPersonView();
        } else {
            restorePreviousCameraType();
            zoomLevel = MIN_ZOOM;
        }
    }

    public static void toggle() {
        setActive(!active);
    }

    public static float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Clamped at the bounds: zoomIn at 4.0 stays at 4.0, and zoomOut at 1.0 stays at 1.0.
     */
    public static void zoomIn() {
        zoomLevel = Math.min(MAX_ZOOM, zoomLevel + ZOOM_STEP);
    }

    public static void zoomOut() {
        zoomLevel = Math.max(MIN_ZOOM, zoomLevel - ZOOM_STEP);
    }

    public static float getMinZoom() {
        return MIN_ZOOM;
    }

    public static float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * True once at least 1000 ms have passed since the last recorded photo; a shot at t=5000
     * allows the next from t=6000.
     */
    public static boolean canTakePhoto() {
        return System.currentTimeMillis() - lastPhotoTime >= PHOTO_COOLDOWN_MS;
    }

    public static void markPhotoTaken() {
        lastPhotoTime = System.currentTimeMillis();
        triggerShutterEffect();
    }

    /**
     * Example: 250 ms after a shot returns 0.25; from 1000 ms onward it returns exactly 1.0, which
     * the overlay treats as ready.
     */
    public static float getCooldownProgress() {
        long elapsed = System.currentTimeMillis() - lastPhotoTime;
        if (elapsed >= PHOTO_COOLDOWN_MS) {
            return 1.0f;
        }
        return (float) elapsed / PHOTO_COOLDOWN_MS;
    }

    /**
     * Returns true if we should show the "Recharging..." message.
     * Only shows after shutter animation completes.
     */
    public static boolean shouldShowRecharging() {
        // The window is [150, 1000) ms after a shot: at 100 ms it returns false (shutter still
        // running), at 999 true, at 1000 false.
        long elapsed = System.currentTimeMillis() - lastPhotoTime;
        return elapsed >= RECHARGING_DISPLAY_DELAY_MS && elapsed < PHOTO_COOLDOWN_MS;
    }

    public static boolean isShutterEffectActive() {
        // A start time of 0 means the shutter was never triggered.
        if (shutterStartTime == 0) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - shutterStartTime;
        return elapsed < SHUTTER_DURATION_MS;
    }

    /**
     * Returns 1.0 when idle, which the overlay reads as no animation; example: 75 ms after the
     * trigger gives 75/150 = 0.5.
     */
    public static float getShutterProgress() {
        if (shutterStartTime == 0) {
            return 1.0f;
        }
        long elapsed = System.currentTimeMillis() - shutterStartTime;
        return Math.min(1.0f, (float) elapsed / SHUTTER_DURATION_MS);
    }

    public static void triggerShutterEffect() {
        shutterStartTime = System.currentTimeMillis();
    }

    /**
     * Hides or shows the camera overlay.
     */
    public static void setOverlaySuppressed(boolean suppressed) {
        overlaySuppressed = suppressed;
    }

    public static boolean isOverlaySuppressed() {
        return overlaySuppressed;
    }

    public static void enforceFirstPersonView() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options == null) {
            return;
        }
        // The perspective is captured only on the first call after entry, so later calls, when the
        // view is already first person, do not replace it.
        if (!forcedFirstPerson) {
            previousCameraType = mc.options.getCameraType();
            forcedFirstPerson = true;
        }
        // Writes the option only when it differs, so the per-tick call does nothing while the view
        // is already first person.
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }

    private static void restorePreviousCameraType() {
        // Nothing to restore unless first person was forced on entry.
        if (!forcedFirstPerson) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.options != null) {
            mc.options.setCameraType(previousCameraType);
        }
        forcedFirstPerson = false;
        // Clearing the flag and the saved type lets the next entry capture the perspective afresh.
        previousCameraType = CameraType.FIRST_PERSON;
    }
}
