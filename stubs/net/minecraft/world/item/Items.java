// Stand-in for Minecraft's vanilla item list: air and the few items the default tasks name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item APPLE = register("apple");
    public static final Item BREAD = register("bread");
    public static final Item COOKIE = register("cookie");
    public static final Item EMERALD = register("emerald");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final Item PAPER = register("paper");
    public static final Item BOOK = register("book");

    private Items() {
    }

    /**
     * Each item is a plain default Item, so an apple cannot be eaten nor an experience bottle
     * thrown, unlike in Minecraft.
     */
    private static Item register(String path) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), new Item(new Item.Properties()));
    }
}
