// Stand-in for Minecraft's client-side player, the one the local user controls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The local player; holding one means the client is connected to a world. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(Level level, String name, ClientPacketListener connection) {
        super(level, name);
        this.connection = connection;
    }
}
