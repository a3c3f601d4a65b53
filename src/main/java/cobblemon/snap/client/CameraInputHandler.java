package cobblemon.snap.client;

import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.TakePhotoPacket;
import cobblemon.snap.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Handles camera mode input and photo capture.
 *
 * Camera mode is a toggle:
 * - While in camera mode, scroll zooms, left-click takes photo, right-click exits
 */
public class CameraInputHandler {

    /**
     * Called when mouse scroll is detected while in camera mode.
     * @return true if the scroll was handled, false to pass through
     */
    public static boolean onMouseScroll(double deltaY) {
        if (!CameraState.isActive()) {
            return false;
        }

        // A zero delta changes nothing but is still consumed, so scrolling never reaches the
        // hotbar while in camera mode.
        if (deltaY > 0) {
            CameraState.zoomIn();
        } else if (deltaY < 0) {
            CameraState.zoomOut();
        }

        return true;
    }

    /**
     * Called when attack (left-click) is pressed while in camera mode.
     * @return true if the input was handled, false to pass through
     */
    public static boolean onAttackKey() {
        if (!CameraState.isActive()) {
            return false;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }

        // Check if camera is still in hand
        if (!isHoldingCamera()) {
            // Leaving camera mode here also restores the earlier camera view and resets zoom to
            // 1x, and the click is passed through to normal handling.
            CameraState.setActive(false);
            return false;
        }

        // Check cooldown
        if (!CameraState.canTakePhoto()) {
            // The click is consumed during cooldown so that it does not fall through to a normal
            // attack while the player is aiming.
            return true; // Consume input even if on cooldown
        }

        // Take the photo
        takePhoto();
        return true;
    }

    /**
     * Called when use (right-click) is pressed while in camera mode.
     * Exits camera mode.
     * @return true if the input was handled, false to pass through
     */
    public static boolean onUseKey() {
        if (!CameraState.isActive()) {
            return false;
        }

        // Exiting also resets zoom to 1x and restores the earlier camera view through
        // CameraState.setActive.
        CameraState.setActive(false);
        return true;
    }

    /**
     * Toggles camera mode on/off.
     */
    public static void toggleCameraMode() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        if (CameraState.isActive()) {
            // Exit camera mode
            CameraState.setActive(false);
            mc.player.playSound(SoundEvents.SPYGLASS_STOP_USING, 0.5f, 1.0f);
        } else {
            // Enter camera mode
            CameraState.setActive(true);
            mc.player.playSound(SoundEvents.SPYGLASS_USE, 0.5f, 1.0f);
        }
    }

    /**
     * @deprecated Use toggleCameraMode() instead
     */
    @Deprecated
    public static void enterCameraMode() {
        toggleCameraMode();
    }

    /**
     * Called each client tick to update camera state.
     */
    public static void tick() {
        // Advance the screenshot helper every tick
        ScreenshotHelper.tick();

        // The screenshot helper above is ticked even when camera mode is off, so a capture still
        // in progress can finish after the player leaves camera mode.
        if (!CameraState.isActive()) {
            return;
        }

        // Keep the view in first person while in camera mode
        CameraState.enforceFirstPersonView();

        // Safety check: exit camera mode if camera is no longer held
        if (!isHoldingCamera()) {
            CameraState.setActive(false);
        }
    }

    /**
     * Checks if the player is holding a camera in either hand.
     */
    private static boolean isHoldingCamera() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }

        ItemStack mainHand = mc.player.getItemInHand(InteractionHand.MAIN_HAND);
        ItemStack offHand = mc.player.getItemInHand(InteractionHand.OFF_HAND);

        // Either hand counts, so camera mode survives switching the camera into the off hand.
        return mainHand.getItem() == ModItems.CAMERA.get()
            || offHand.getItem() == ModItems.CAMERA.get();
    }

    /**
     * Takes a photo and sends it to the server.
     */
    private static void takePhoto() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        // Mark photo as taken for cooldown
        CameraState.markPhotoTaken();

        // Play shutter sound effect (like shutter click)
        mc.player.playSound(SoundEvents.LEVER_CLICK, 1.0f, 1.2f);

        // Prepare the screenshot helper for the upcoming capture
        ScreenshotHelper.primeForCapture();

        // Send to server with zoom level
        if (ModNetworking.HANDLER != null) {
            // The shutter sound and cooldown have already started before this check, so with no
            // network handler the player hears a shot but no photo is sent.
            ModNetworking.HANDLER.sendToServer(new TakePhotoPacket(CameraState.getZoomLevel()));
        }
    }
}
