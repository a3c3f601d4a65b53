/*
 * Holds one species' progress flags, counters and three string lists, and serializes itself with
 * an instance write and a static read rather than a codec, so enclosing packets call it directly
 * for each entry. Scalars go first in declaration order, then each list as a 4-byte count followed
 * by its strings, and read must follow that exact order.
 */
package cobblemon.snap.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Data for a single snapdex entry.
 */
public record SnapdexEntryData(
        String species,
        boolean seen,
        boolean photographed,
        int bestScore,
        boolean hasShiny,
        int researchLevel,
        int totalPhotos,
        List<String> discoveredForms,
        List<String> capturedBehaviors,
        List<String> recordedBiomes
) {
    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(species);
        buf.writeBoolean(seen);
        buf.writeBoolean(photographed);
        buf.writeInt(bestScore);
        buf.writeBoolean(hasShiny);
        buf.writeInt(researchLevel);
        buf.writeInt(totalPhotos);

        // Each list carries its own count so the reader knows where discoveredForms ends and
        // capturedBehaviors begins. For example, forms [a, b] is written as 2, a, b.
        buf.writeInt(discoveredForms.size());
        for (String form : discoveredForms) {
            buf.writeUtf(form);
        }

        buf.writeInt(capturedBehaviors.size());
        for (String behavior : capturedBehaviors) {
            buf.writeUtf(behavior);
        }

        buf.writeInt(recordedBiomes.size());
        for (String biome : recordedBiomes) {
            buf.writeUtf(biome);
        }
    }

    public static SnapdexEntryData read(FriendlyByteBuf buf) {
        String species = buf.readUtf();
        boolean seen = buf.readBoolean();
        boolean photographed = buf.readBoolean();
        int bestScore = buf.readInt();
        boolean hasShiny = buf.readBoolean();
        int researchLevel = buf.readInt();
        int totalPhotos = buf.readInt();

        // A zero count leaves the list empty but still occupies four bytes, so the next count is
        // read from the correct position.
        int formsCount = buf.readInt();
        List<String> discoveredForms = new ArrayList<>();
        for (int i = 0; i < formsCount; i++) {
            discoveredForms.add(buf.readUtf());
        }

        int behaviorsCount = buf.readInt();
        List<String> capturedBehaviors = new ArrayList<>();
        for (int i = 0; i < behaviorsCount; i++) {
            capturedBehaviors.add(buf.readUtf());
        }

        int biomesCount = buf.readInt();
        List<String> recordedBiomes = new ArrayList<>();
        for (int i = 0; i < biomesCount; i++) {
            recordedBiomes.add(buf.readUtf());
        }

        return new SnapdexEntryData(species, seen, photographed, bestScore, hasShiny,
                researchLevel, totalPhotos, discoveredForms, capturedBehaviors, recordedBiomes);
    }
}
