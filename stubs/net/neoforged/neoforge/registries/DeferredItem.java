// Stand-in for NeoForge's handle to an item that is registered later.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> implements Supplier<T> {
    private final String name;
    private T value;

    DeferredItem(String name) {
        this.name = name;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // This stub throws IllegalStateException; NeoForge throws NullPointerException for an
        // unbound value.
        if (value == null) {
            throw new IllegalStateException("Registry object not present: " + name);
        }
        return value;
    }
}
