/*
 * Bundles every entry's data with three summary totals and a list of unlocked research ids into
 * one payload. CODEC delegates to write and read. Entries go first as a count followed by each
 * SnapdexEntryData's own encoding, then the three totals, then the unlock strings with their own
 * count.
 */
package cobblemon.snap.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet containing full snapdex data.
 */
public record SyncSnapdexDataPacket(
        List<SnapdexEntryData> entries,
        int totalPhotos,
        int speciesPhotographed,
        int speciesSeen,
        List<String> unlockedResearch
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncSnapdexDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "sync_snapdex"));

    public static final StreamCodec<FriendlyByteBuf, SyncSnapdexDataPacket> CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void write(FriendlyByteBuf buf, SyncSnapdexDataPacket packet) {
        buf.writeInt(packet.entries.size());
        for (SnapdexEntryData entry : packet.entries) {
            entry.write(buf);
        }
        // The totals are sent as given rather than recomputed from entries, so nothing here checks
        // that totalPhotos equals the sum of each entry's totalPhotos.
        buf.writeInt(packet.totalPhotos);
        buf.writeInt(packet.speciesPhotographed);
        buf.writeInt(packet.speciesSeen);
        buf.writeInt(packet.unlockedResearch.size());
        for (String unlock : packet.unlockedResearch) {
            buf.writeUtf(unlock);
        }
    }

    public static SyncSnapdexDataPacket read(FriendlyByteBuf buf) {
        // Entries must be fully decoded before the totals because each entry's length varies with
        // its list sizes. The position of the totals is known only once all entries are consumed.
        int entryCount = buf.readInt();
        List<SnapdexEntryData> entries = new ArrayList<>();
        for (int i = 0; i < entryCount; i++) {
            entries.add(SnapdexEntryData.read(buf));
        }

        int totalPhotos = buf.readInt();
        int speciesPhotographed = buf.readInt();
        int speciesSeen = buf.readInt();

        int unlockCount = buf.readInt();
        List<String> unlockedResearch = new ArrayList<>();
        for (int i = 0; i < unlockCount; i++) {
            unlockedResearch.add(buf.readUtf());
        }

        return new SyncSnapdexDataPacket(entries, totalPhotos, speciesPhotographed, speciesSeen, unlockedResearch);
    }
}
