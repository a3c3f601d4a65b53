// Stand-in for NeoForge's event base class.
package net.neoforged.bus.api;

public abstract class Event {
    /** Read and set through {@link ICancellableEvent} by the events that may be cancelled. */
    boolean canceled;
}
