// Stand-in for Minecraft's player inventory: 36 main slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /**
     * Minecraft puts four armour slots before the off hand, which makes it slot 40.
     */
    public static final int OFFHAND_SLOT = 36;
    private final ItemStack[] items = new ItemStack[37];
    public int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /**
     * Tops up stacks of the same item, then fills empty main slots; what does not fit stays in
     * the given stack. True when all of it went in.
     */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < OFFHAND_SLOT && !stack.isEmpty(); slot++) {
                ItemStack held = items[slot];
                if (pass == 0 && !held.isEmpty() && held.getItem() == stack.getItem()) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - held.getCount());
                    if (moved > 0) {
                        held.grow(moved);
                        stack.shrink(moved);
                    }
                } else if (pass == 1 && held.isEmpty()) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items[slot] = new ItemStack(stack.getItem(), moved);
                    stack.shrink(moved);
                }
            }
        }
        return stack.isEmpty();
    }
}
