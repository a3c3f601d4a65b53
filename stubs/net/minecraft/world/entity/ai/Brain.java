// Stand-in for Minecraft's entity brain; only the running activity is kept.
package net.minecraft.world.entity.ai;

import java.util.Optional;

import net.minecraft.world.entity.schedule.Activity;

public class Brain<E> {
    private Activity activeActivity = Activity.IDLE;

    public void setActiveActivity(Activity activity) {
        activeActivity = activity;
    }

    /** The running activity unless it is one of the core ones. */
    public Optional<Activity> getActiveNonCoreActivity() {
        // Idle also gives empty here, unlike Minecraft.
        return activeActivity == Activity.CORE || activeActivity == Activity.IDLE
                ? Optional.empty() : Optional.of(activeActivity);
    }
}
