/*
 * Carries one float, the zoom level, as a custom payload under the cobblemon_snap:take_photo id,
 * with CODEC delegating to write and read.
 */
package cobblemon.snap.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet to take a photo.
 */
public record TakePhotoPacket(
        float zoomLevel        // Current zoom level
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TakePhotoPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "take_photo"));

    public static final StreamCodec<FriendlyByteBuf, TakePhotoPacket> CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void write(FriendlyByteBuf buf, TakePhotoPacket packet) {
        // writeFloat stores the 4-byte IEEE 754 bits, so the exact value arrives unchanged,
        // including NaN or infinities. No range check is applied on either side.
        buf.writeFloat(packet.zoomLevel);
    }

    public static TakePhotoPacket read(FriendlyByteBuf buf) {
        return new TakePhotoPacket(buf.readFloat());
    }
}
