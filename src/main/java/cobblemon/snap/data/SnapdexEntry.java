package cobblemon.snap.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * One species in one player's Snapdex. Forms, behaviours and biomes accumulate with each photo and
 * stay when photos are deleted; the seen flag stays too.
 */
public class SnapdexEntry {
    /** Photo counts at which the research level rises by one. */
    private static final int[] RESEARCH_THRESHOLDS = {1, 3, 5, 10, 20};

    private final String species;
    private boolean seen;
    private final List<PhotoData> photos = new ArrayList<>();
    private final Set<String> discoveredForms = new LinkedHashSet<>();
    private final Set<String> capturedBehaviors = new LinkedHashSet<>();
    private final Set<String> recordedBiomes = new LinkedHashSet<>();

    public SnapdexEntry(String species) {
        this.species = species;
    }

    /** Adds a photo and what it shows: the species is seen, its form, pose, activity and biome recorded. */
    public void addPhoto(PhotoData photo) {
        // Seen stays true after every photo is removed.
        seen = true;
        photos.add(photo);
        discoveredForms.add(photo.form());
        // Pose and activity share one set, so a value that appears as both is stored once.
        capturedBehaviors.add(photo.poseType());
        capturedBehaviors.add(photo.activity());
        recordedBiomes.add(photo.biome());
    }

    /** Removes the photo with this id; true when one was removed. */
    public boolean removePhoto(UUID photoId) {
        // Forms, behaviours and biomes recorded by the removed photo are kept.
        return photos.removeIf(photo -> photo.photoId().equals(photoId));
    }

    public String getSpecies() {
        return species;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isPhotographed() {
        return !photos.isEmpty();
    }

    /** Best total score held, 0 when no photo is left. */
    public int getBestScore() {
        // Starts at 0, so an entry whose photos all score below 0 still reports 0.
        int best = 0;
        for (PhotoData photo : photos) {
            best = Math.max(best, photo.totalScore());
        }
        return best;
    }

    public boolean hasShinyPhoto() {
        return photos.stream().anyMatch(PhotoData::isShiny);
    }

    public int getTotalPhotos() {
        return photos.size();
    }

    /** A copy, so a packet built from it does not change with later photos. */
    public List<PhotoData> getAllPhotos() {
        return new ArrayList<>(photos);
    }

    /** How many of the photo counts 1, 3, 5, 10 and 20 are reached (0..5). */
    public int getResearchLevel() {
        // Example: 7 photos reach 1, 3 and 5, giving level 3; 20 or more gives level 5.
        int level = 0;
        for (int threshold : RESEARCH_THRESHOLDS) {
            if (photos.size() >= threshold) {
                level++;
            }
        }
        return level;
    }

    /**
     * The live set; changes to it are saved.
     */
    public Set<String> getDiscoveredForms() {
        return discoveredForms;
    }

    public Set<String> getCapturedBehaviors() {
        return capturedBehaviors;
    }

    public Set<String> getRecordedBiomes() {
        return recordedBiomes;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("species", species);
        json.addProperty("seen", seen);
        JsonArray photoArray = new JsonArray();
        photos.forEach(photo -> photoArray.add(photo.toJson()));
        json.add("photos", photoArray);
        json.add("discoveredForms", toArray(discoveredForms));
        json.add("capturedBehaviors", toArray(capturedBehaviors));
        json.add("recordedBiomes", toArray(recordedBiomes));
        return json;
    }

    /** Throws on a missing or malformed field, so the storage can tell an unreadable file. */
    static SnapdexEntry fromJson(JsonObject json) {
        // The name comes from the stored field, not from the key the entry is saved under.
        SnapdexEntry entry = new SnapdexEntry(json.get("species").getAsString());
        entry.seen = json.get("seen").getAsBoolean();
        // Photos are restored in their saved order.
        for (JsonElement photo : json.getAsJsonArray("photos")) {
            entry.photos.add(PhotoData.fromJson(photo.getAsJsonObject()));
        }
        readArray(json, "discoveredForms", entry.discoveredForms);
        readArray(json, "capturedBehaviors", entry.capturedBehaviors);
        readArray(json, "recordedBiomes", entry.recordedBiomes);
        return entry;
    }

    private static JsonArray toArray(Set<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private static void readArray(JsonObject json, String key, Set<String> into) {
        for (JsonElement value : json.getAsJsonArray(key)) {
            // Repeated values collapse into one, since the target is a set.
            into.add(value.getAsString());
        }
    }
}
