/*
 * Carries the outcome of one photo as a record of seven fields and converts it to bytes and back
 * through CODEC, which hands off to the static write and read. Fields go onto the buffer in
 * declaration order and read rebuilds them by position, so the two methods must always change
 * together.
 */
package cobblemon.snap.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent when a photo is captured.
 */
public record PhotoCapturedPacket(
        UUID photoId,
        String species,
        int score,
        boolean isNewSpecies,
        boolean isNewHighScore,
        boolean isShiny,
        int pokemonInFrame
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PhotoCapturedPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "photo_captured"));

    public static final StreamCodec<FriendlyByteBuf, PhotoCapturedPacket> CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Layout is a 16-byte UUID, then the length-prefixed UTF-8 species, a 4-byte score, three
     * one-byte flags and a 4-byte frame count. Adding a field here without the same change in read
     * shifts every later value.
     */
    public static void write(FriendlyByteBuf buf, PhotoCapturedPacket packet) {
        buf.writeUUID(packet.photoId);
        buf.writeUtf(packet.species);
        buf.writeInt(packet.score);
        buf.writeBoolean(packet.isNewSpecies);
        buf.writeBoolean(packet.isNewHighScore);
        buf.writeBoolean(packet.isShiny);
        buf.writeInt(packet.pokemonInFrame);
    }

    public static PhotoCapturedPacket read(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three readBoolean calls fill
        // isNewSpecies, isNewHighScore and isShiny in the order write emitted them.
        return new PhotoCapturedPacket(
                buf.readUUID(),
                buf.readUtf(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readInt()
        );
    }
}
