// Stand-in for NeoForge's cancellable event.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    void setCanceled(boolean canceled);

    boolean isCanceled();
}
