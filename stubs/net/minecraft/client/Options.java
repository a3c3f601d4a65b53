// Stand-in for Minecraft's client options: the camera view and the F1 "hide GUI" switch.
package net.minecraft.client;

/** The client settings the mod reads and changes. */
public class Options {
    /** When true the HUD is not drawn (F1); an open screen still is. */
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
