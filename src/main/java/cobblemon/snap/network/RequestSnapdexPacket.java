/*
 * Declares a payload with no fields that is identified only by its cobblemon_snap:request_snapdex
 * id, so receiving it is the whole message.
 */
package cobblemon.snap.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet requesting snapdex data.
 */
public record RequestSnapdexPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestSnapdexPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "request_snapdex"));

    public static final StreamCodec<FriendlyByteBuf, RequestSnapdexPacket> CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void write(FriendlyByteBuf buf, RequestSnapdexPacket packet) {
        // Empty packet - carries no payload
    }

    /**
     * Nothing is consumed from the buffer, matching write. Every decode yields a new empty record,
     * and all such records compare equal because records with no components have nothing to differ
     * on.
     */
    public static RequestSnapdexPacket read(FriendlyByteBuf buf) {
        return new RequestSnapdexPacket();
    }
}
