// Stand-in for NeoForge's deferred register: entries are created and registered when RegisterEvent is posted.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    /** The item register. */
    public static class Items extends DeferredRegister<Item> {
        private final String namespace;
        private final List<Runnable> entries = new ArrayList<>();

        Items(String namespace) {
            this.namespace = namespace;
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            DeferredItem<I> holder = new DeferredItem<>(namespace + ":" + name);
            entries.add(() -> {
                I item = factory.apply(new Item.Properties());
                Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, name), item);
                holder.bind(item);
            });
            return holder;
        }

        public void register(IEventBus modEventBus) {
            // Every posted RegisterEvent runs all entries, whichever registry the event is for,
            // unlike NeoForge, which registers them only for the matching registry.
            modEventBus.addListener(RegisterEvent.class, event -> entries.forEach(Runnable::run));
        }
    }
}
