// Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.SimpleObservable (event channel).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Keeps subscribers sorted by priority (stable for equal priorities); the host fires events with emit. */
public class SimpleObservable<T> {
    private record Subscriber<T>(Priority priority, Function1<? super T, Unit> handler) {}

    private final List<Subscriber<T>> subscribers = new ArrayList<>();

    public void subscribe(Priority priority, Function1<? super T, Unit> handler) {
        subscribers.add(new Subscriber<>(priority, handler));
        subscribers.sort(Comparator.comparing(Subscriber::priority));
    }

    /** Hands the event to every subscriber in priority order and returns it so its result can be read. */
    public T emit(T event) {
        for (Subscriber<T> s : List.copyOf(subscribers)) {
            s.handler().invoke(event);
        }
        return event;
    }
}
