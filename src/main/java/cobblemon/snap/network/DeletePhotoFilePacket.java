/*
 * Payload holding a single photo UUID. ModNetworking.handlePhotoDelete sends it to the player
 * after the photo has been removed from stored data and saved.
 */
package cobblemon.snap.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeletePhotoFilePacket(UUID photoId) implements CustomPacketPayload {
    
    public static final Type<DeletePhotoFilePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "delete_photo_file")
    );
    
    public static final StreamCodec<FriendlyByteBuf, DeletePhotoFilePacket> CODEC = 
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void write(FriendlyByteBuf buf, DeletePhotoFilePacket packet) {
        // writeUUID puts the ID on the wire as two longs, and read rebuilds the same UUID with
        // readUUID.
        buf.writeUUID(packet.photoId);
    }
    
    public static DeletePhotoFilePacket read(FriendlyByteBuf buf) {
        return new DeletePhotoFilePacket(buf.readUUID());
    }
}
