/*
 * Hooks the camera into four client events and one tick event by registering them on the NeoForge
 * bus. Four of them hand off to static CameraOverlay or CameraInputHandler methods, and two turn
 * their boolean answer into cancelling the event. Nothing here holds state, so register must be
 * called once.
 */
package cobblemon.snap.neoforge;

import cobblemon.snap.client.CameraInputHandler;
import cobblemon.snap.client.CameraOverlay;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only hooks: the camera overlay and zoom, and camera-mode input. An input the camera
 * handles is cancelled so it does not also reach the game.
 */
public final class SnapClientEvents {
    private SnapClientEvents() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class, event ->
                CameraOverlay.render(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(true)));
        NeoForge.EVENT_BUS.addListener(ViewportEvent.ComputeFov.class, event ->
                event.setFOV(CameraOverlay.modifyFov(event.getFOV())));
        NeoForge.EVENT_BUS.addListener(InputEvent.MouseScrollingEvent.class, event -> {
            // A true return means camera mode took the scroll, so cancelling it stops it from also
            // reaching the game.
            if (CameraInputHandler.onMouseScroll(event.getScrollDeltaY())) {
                event.setCanceled(true);
            }
        });
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, event -> {
            // Attack is checked first and use only when it is not an attack, so any other
            // interaction key is never handled or cancelled.
            boolean handled = event.isAttack() ? CameraInputHandler.onAttackKey()
                    : event.isUseItem() && CameraInputHandler.onUseKey();
            if (handled) {
                event.setCanceled(true);
            }
        });
        // CameraInputHandler.tick runs once per client tick, after the tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> CameraInputHandler.tick());
    }
}
