// Stand-in for Minecraft's vanilla sound list: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent SPYGLASS_USE = of("item.spyglass.use");
    public static final SoundEvent SPYGLASS_STOP_USING = of("item.spyglass.stop_using");
    public static final SoundEvent LEVER_CLICK = of("block.lever.click");
    public static final SoundEvent DISPENSER_FAIL = of("block.dispenser.fail");

    private SoundEvents() {
    }

    /**
     * Nothing is registered, unlike Minecraft, whose sound events are registry entries.
     */
    private static SoundEvent of(String path) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
