/*
 * Two static item suppliers that stay null until some other code assigns them.
 */
package cobblemon.snap.registry;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class ModItems {
    public static Supplier<Item> CAMERA;
    public static Supplier<Item> SNAPDEX;
}
