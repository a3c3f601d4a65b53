// Stand-in for Minecraft's built-in registries; only items are kept.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.parse("minecraft:air"));

    static {
        // Loading Items fills the registry with the vanilla items; while Items itself is loading
        // this returns at once.
        try {
            Class.forName(Items.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private BuiltInRegistries() {
    }
}
