/*
 * Payload naming a photo by UUID together with its species, the same pair of values that
 * ModNetworking.handlePhotoDelete takes.
 */
package cobblemon.snap.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeletePhotoPacket(UUID photoId, String species) implements CustomPacketPayload {
    
    public static final Type<DeletePhotoPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "delete_photo")
    );
    
    public static final StreamCodec<FriendlyByteBuf, DeletePhotoPacket> CODEC = 
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * The field order must match read, with the UUID first and the species string second; swapping
     * either side would misread the stream.
     */
    public static void write(FriendlyByteBuf buf, DeletePhotoPacket packet) {
        buf.writeUUID(packet.photoId);
        buf.writeUtf(packet.species);
    }
    
    public static DeletePhotoPacket read(FriendlyByteBuf buf) {
        return new DeletePhotoPacket(buf.readUUID(), buf.readUtf());
    }
}
