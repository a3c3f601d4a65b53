// Stand-in for NeoForge's payload context: the receiving side's player and its main thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** The host runs one thread, so the work runs at once. */
    default void enqueueWork(Runnable work) {
        work.run();
    }
}
