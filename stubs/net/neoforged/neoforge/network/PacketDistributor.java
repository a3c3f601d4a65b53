// Stand-in for NeoForge's packet sender: the local client and its player on the server are the two ends.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " without a connection");
        }
        // Delivers at once in this process, unlike NeoForge, which sends it over the connection.
        PayloadRegistrar.deliver(true, payload, connection.getServerPlayer());
    }

    /** A player with no client on this host receives nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        ClientPacketListener connection = client == null ? null : client.getConnection();
        if (connection != null && connection.getServerPlayer() == player) {
            PayloadRegistrar.deliver(false, payload, client.player);
        }
    }
}
