/*
 * Wires the client–server protocol: each server-bound payload is decoded, run on the server with
 * its sender and handed to CameraItem, ModNetworking or TaskHandler. Each client-bound payload is
 * passed inside enqueueWork to a ClientPacketHandler method. The method ends by installing a
 * ModNetworking.NetworkHandler whose two methods cast to CustomPacketPayload and pass it to
 * PacketDistributor. Common code then sends through that handler without depending on NeoForge.
 * Only the zoom value is checked here; every other field reaches its handler as decoded.
 */
package cobblemon.snap.neoforge;

import cobblemon.snap.client.ClientPacketHandler;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.network.ClaimTaskRewardPacket;
import cobblemon.snap.network.CollectTaskItemsPacket;
import cobblemon.snap.network.DeletePhotoFilePacket;
import cobblemon.snap.network.DeletePhotoPacket;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.OpenSnapdexPacket;
import cobblemon.snap.network.PhotoCapturedPacket;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.RequestSnapdexPacket;
import cobblemon.snap.network.SendPhotoGalleryPacket;
import cobblemon.snap.network.SyncSnapdexDataPacket;
import cobblemon.snap.network.SyncTasksPacket;
import cobblemon.snap.network.TakePhotoPacket;
import cobblemon.snap.tasks.TaskHandler;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every payload with its codec and handler, and gives the common code its send
 * functions through {@link ModNetworking#HANDLER}.
 */
public final class SnapNetworking {
    /**
     * The zoom range enforced on the server for TakePhotoPacket: 1x to 4x inclusive.
     */
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    private SnapNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Network version for every payload registered below; client and server must register the
        // same string.
        PayloadRegistrar registrar = event.registrar("1");

        // TakePhotoPacket carries the zoom unchecked; it divides the view cone, so it is held to
        // the camera's own zoom range before it reaches the scan.
        registrar.playToServer(TakePhotoPacket.TYPE, TakePhotoPacket.CODEC, (packet, context) ->
                onServer(context, player -> CameraItem.handlePhotoCapture(player,
                        Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, packet.zoomLevel())))));
        // A Snapdex request has no fields read here; it is answered by a full sync to the sender.
        registrar.playToServer(RequestSnapdexPacket.TYPE, RequestSnapdexPacket.CODEC, (packet, context) ->
                onServer(context, ModNetworking::syncSnapdexToPlayer));
        registrar.playToServer(RequestPhotoGalleryPacket.TYPE, RequestPhotoGalleryPacket.CODEC, (packet, context) ->
                onServer(context, player -> ModNetworking.sendPhotoGallery(player, packet.species())));
        // Deletion passes both the photo id and the species to ModNetworking, exactly as the
        // client sent them.
        registrar.playToServer(DeletePhotoPacket.TYPE, DeletePhotoPacket.CODEC, (packet, context) ->
                onServer(context, player -> ModNetworking.handlePhotoDelete(player, packet.photoId(), packet.species())));
        // Both task packets carry only a task id; TaskHandler looks the task up and ignores or
        // refuses ids that do not match.
        registrar.playToServer(CollectTaskItemsPacket.TYPE, CollectTaskItemsPacket.CODEC, (packet, context) ->
                onServer(context, player -> TaskHandler.collectTaskItems(player, packet.taskId())));
        registrar.playToServer(ClaimTaskRewardPacket.TYPE, ClaimTaskRewardPacket.CODEC, (packet, context) ->
                onServer(context, player -> TaskHandler.claimTaskReward(player, packet.taskId())));

        registrar.playToClient(SyncSnapdexDataPacket.TYPE, SyncSnapdexDataPacket.CODEC, (packet, context) ->
                context.enqueueWork(() -> ClientPacketHandler.handleSyncSnapdex(packet)));
        registrar.playToClient(SyncTasksPacket.TYPE, SyncTasksPacket.CODEC, (packet, context) ->
                context.enqueueWork(() -> ClientPacketHandler.handleSyncTasks(packet)));
        registrar.playToClient(PhotoCapturedPacket.TYPE, PhotoCapturedPacket.CODEC, (packet, context) ->
                context.enqueueWork(() -> ClientPacketHandler.handlePhotoCaptured(packet)));
        // OpenSnapdexPacket has nothing the handler reads, so the payload is dropped.
        registrar.playToClient(OpenSnapdexPacket.TYPE, OpenSnapdexPacket.CODEC, (packet, context) ->
                context.enqueueWork(ClientPacketHandler::handleOpenSnapdex));
        registrar.playToClient(SendPhotoGalleryPacket.TYPE, SendPhotoGalleryPacket.CODEC, (packet, context) ->
                context.enqueueWork(() -> ClientPacketHandler.handlePhotoGallery(packet)));
        registrar.playToClient(DeletePhotoFilePacket.TYPE, DeletePhotoFilePacket.CODEC, (packet, context) ->
                context.enqueueWork(() -> ClientPacketHandler.handleDeletePhotoFile(packet)));

        // Assigned after every payload type above is registered, so sends go through
        // PacketDistributor for the types this method knows.
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            @Override
            public void sendToPlayer(ServerPlayer player, Object packet) {
                // Packets reach this handler as plain Object, so anything that is not a
                // CustomPacketPayload fails the cast with a ClassCastException.
                PacketDistributor.sendToPlayer(player, (CustomPacketPayload) packet);
            }

            @Override
            public void sendToServer(Object packet) {
                // Same cast rule for client-to-server sends.
                PacketDistributor.sendToServer((CustomPacketPayload) packet);
            }
        };
    }

    /** Server-bound work runs on the server thread with the sending player. */
    private static void onServer(IPayloadContext context, Consumer<ServerPlayer> work) {
        // The cast to ServerPlayer holds because onServer is only used by the playToServer
        // registrations above, where the player is the sender.
        context.enqueueWork(() -> work.accept((ServerPlayer) context.player()));
    }
}
