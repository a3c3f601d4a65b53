// Stand-in for Minecraft's brain activities.
package net.minecraft.world.entity.schedule;

public record Activity(String getName) {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
}
