/*
 * Carries a species name together with its list of photos. CODEC delegates to write and read,
 * which frame the list as a 4-byte count followed by each photo's own encoding. The per-photo
 * bytes come from PhotoData.write and are consumed by PhotoData.read, so those two must stay in
 * step for the list to decode.
 */
package cobblemon.snap.network;

import cobblemon.snap.data.PhotoData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet containing photos for a species.
 */
public record SendPhotoGalleryPacket(
        String species,
        List<PhotoData> photos
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SendPhotoGalleryPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "send_photo_gallery"));

    public static final StreamCodec<FriendlyByteBuf, SendPhotoGalleryPacket> CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    public static void write(FriendlyByteBuf buf, SendPhotoGalleryPacket packet) {
        buf.writeUtf(packet.species);
        buf.writeInt(packet.photos.size());
        for (PhotoData photo : packet.photos) {
            photo.write(buf);
        }
    }

    public static SendPhotoGalleryPacket read(FriendlyByteBuf buf) {
        String species = buf.readUtf();
        // A count of zero or a negative value skips the loop and yields an empty list.
        int count = buf.readInt();
        List<PhotoData> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            photos.add(PhotoData.read(buf));
        }
        return new SendPhotoGalleryPacket(species, photos);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
