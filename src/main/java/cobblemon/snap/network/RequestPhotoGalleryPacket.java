/*
 * Wraps a single species string as a custom payload identified by the
 * cobblemon_snap:request_photo_gallery id. CODEC routes encoding and decoding to write and read,
 * which move only that one string.
 */
package cobblemon.snap.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet requesting all photos for a species.
 */
public record RequestPhotoGalleryPacket(String species) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestPhotoGalleryPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "request_photo_gallery"));

    public static final StreamCodec<FriendlyByteBuf, RequestPhotoGalleryPacket> CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    /**
     * writeUtf and readUtf apply the buffer's default length cap, so an oversized species string
     * fails with an exception rather than being truncated.
     */
    public static void write(FriendlyByteBuf buf, RequestPhotoGalleryPacket packet) {
        buf.writeUtf(packet.species);
    }

    public static RequestPhotoGalleryPacket read(FriendlyByteBuf buf) {
        return new RequestPhotoGalleryPacket(buf.readUtf());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
