// Stand-in for Minecraft's camera view setting (first person, or third person from behind or in front).
package net.minecraft.client;

/** The three views the player cycles through with F5. */
public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT
}
