// Stand-in for Minecraft's brain activities.
package net.minecraft.world.entity.schedule;

public record Activity(String getName) {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity REST = new Activity("rest");
    public static final Activity PLAY = new Activity("play");
    public static final Activity PANIC = new Activity("panic");
    public static final Activity FIGHT = new Activity("fight");
}
