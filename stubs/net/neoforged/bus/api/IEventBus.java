// Stand-in for NeoForge's event bus: listeners by event class, called in the order they were added.
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class IEventBus {
    private record Listener<T extends Event>(Class<T> type, Consumer<T> consumer) {
        void accept(Event event) {
            if (type.isInstance(event)) {
                consumer.accept(type.cast(event));
            }
        }
    }

    private final List<Listener<?>> listeners = new ArrayList<>();

    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener<>(eventType, listener));
    }

    public <T extends Event> T post(T event) {
        // Listeners still run after the event is cancelled, whereas NeoForge skips them by
        // default.
        for (Listener<?> listener : List.copyOf(listeners)) {
            listener.accept(event);
        }
        return event;
    }
}
