// Stand-in for Minecraft's client connection to a server: it knows the player at the server's end.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

/** Marks an open connection: {@code Minecraft.getConnection()} is null without one. */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }
}
