/*
 * Holds everything recorded about one photo: the subject, its framing, the scene, the other
 * species in view and the three score values. It has two matching encodings, binary through
 * FriendlyByteBuf with write/read and JSON through Gson with toJson/fromJson. The binary form
 * carries no field names, so read must take the fields in exactly the order write puts them out.
 * Both collections are written as an int count followed by that many strings. The JSON keys repeat
 * the component names, and the two JSON methods must agree on them.
 */
package cobblemon.snap.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record PhotoData(
        UUID photoId,
        long timestamp,
        String species,
        String form,
        boolean isShiny,
        String gender,
        int level,
        Set<String> aspects,
        float distance,
        float angleFromCenter,
        String poseType,
        String activity,
        boolean isFacingCamera,
        String biome,
        String timeOfDay,
        String weather,
        String dimension,
        int pokemonInFrame,
        List<String> otherSpecies,
        int baseScore,
        int bonusScore,
        int totalScore) {

    /**
     * Any field added or reordered here must change in read the same way, or every field after it
     * is decoded from the wrong bytes.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeUUID(photoId);
        buf.writeLong(timestamp);
        buf.writeUtf(species);
        buf.writeUtf(form);
        buf.writeBoolean(isShiny);
        buf.writeUtf(gender);
        buf.writeInt(level);

        // The count goes first so read knows how many strings follow. For example, aspects
        // {"a","b"} is written as the int 2 and then two strings. Set iteration order is
        // unspecified, but read rebuilds a set, so order does not matter.
        buf.writeInt(aspects.size());
        for (String aspect : aspects) {
            buf.writeUtf(aspect);
        }

        buf.writeFloat(distance);
        buf.writeFloat(angleFromCenter);
        buf.writeUtf(poseType);
        buf.writeUtf(activity);
        buf.writeBoolean(isFacingCamera);
        buf.writeUtf(biome);
        buf.writeUtf(timeOfDay);
        buf.writeUtf(weather);
        buf.writeUtf(dimension);
        buf.writeInt(pokemonInFrame);

        // List order is written as is, and read restores it.
        buf.writeInt(otherSpecies.size());
        for (String s : otherSpecies) {
            buf.writeUtf(s);
        }

        buf.writeInt(baseScore);
        buf.writeInt(bonusScore);
        buf.writeInt(totalScore);
    }

    /**
     * Each value is read back in the same order write produced it. A count that is zero or
     * negative skips its loop and gives an empty collection.
     */
    public static PhotoData read(FriendlyByteBuf buf) {
        UUID photoId = buf.readUUID();
        long timestamp = buf.readLong();
        String species = buf.readUtf();
        String form = buf.readUtf();
        boolean isShiny = buf.readBoolean();
        String gender = buf.readUtf();
        int level = buf.readInt();

        int aspectCount = buf.readInt();
        // The aspects come back as a HashSet, so any duplicate strings in the stream collapse into
        // one, while otherSpecies keeps both order and duplicates.
        Set<String> aspects = new HashSet<>();
        for (int i = 0; i < aspectCount; i++) {
            aspects.add(buf.readUtf());
        }

        float distance = buf.readFloat();
        float angleFromCenter = buf.readFloat();
        String poseType = buf.readUtf();
        String activity = buf.readUtf();
        boolean isFacingCamera = buf.readBoolean();
        String biome = buf.readUtf();
        String timeOfDay = buf.readUtf();
        String weather = buf.readUtf();
        String dimension = buf.readUtf();
        int pokemonInFrame = buf.readInt();

        int otherCount = buf.readInt();
        List<String> otherSpecies = new ArrayList<>();
        for (int i = 0; i < otherCount; i++) {
            otherSpecies.add(buf.readUtf());
        }

        int baseScore = buf.readInt();
        int bonusScore = buf.readInt();
        int totalScore = buf.readInt();

        return new PhotoData(photoId, timestamp, species, form, isShiny, gender, level,
                aspects, distance, angleFromCenter, poseType, activity, isFacingCamera,
                biome, timeOfDay, weather, dimension, pokemonInFrame, otherSpecies,
                baseScore, bonusScore, totalScore);
    }

    /**
     * Float fields are stored as JSON numbers, and the aspects array follows the set's iteration
     * order, so two calls on equal records can list the aspects in different orders.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("photoId", photoId.toString());
        json.addProperty("timestamp", timestamp);
        json.addProperty("species", species);
        json.addProperty("form", form);
        json.addProperty("isShiny", isShiny);
        json.addProperty("gender", gender);
        json.addProperty("level", level);

        JsonArray aspectsArray = new JsonArray();
        for (String aspect : aspects) {
            aspectsArray.add(aspect);
        }
        json.add("aspects", aspectsArray);

        json.addProperty("distance", distance);
        json.addProperty("angleFromCenter", angleFromCenter);
        json.addProperty("poseType", poseType);
        json.addProperty("activity", activity);
        json.addProperty("isFacingCamera", isFacingCamera);
        json.addProperty("biome", biome);
        json.addProperty("timeOfDay", timeOfDay);
        json.addProperty("weather", weather);
        json.addProperty("dimension", dimension);
        json.addProperty("pokemonInFrame", pokemonInFrame);

        JsonArray otherArray = new JsonArray();
        for (String s : otherSpecies) {
            otherArray.add(s);
        }
        json.add("otherSpecies", otherArray);

        json.addProperty("baseScore", baseScore);
        json.addProperty("bonusScore", bonusScore);
        json.addProperty("totalScore", totalScore);

        return json;
    }

    /**
     * Every key is required. Gson's get returns null for an absent key, so a missing field throws
     * NullPointerException, and a malformed photoId makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public static PhotoData fromJson(JsonObject json) {
        UUID photoId = UUID.fromString(json.get("photoId").getAsString());
        long timestamp = json.get("timestamp").getAsLong();
        String species = json.get("species").getAsString();
        String form = json.get("form").getAsString();
        boolean isShiny = json.get("isShiny").getAsBoolean();
        String gender = json.get("gender").getAsString();
        int level = json.get("level").getAsInt();

        Set<String> aspects = new HashSet<>();
        // A missing "aspects" or "otherSpecies" array also fails, because getAsJsonArray returns
        // null and size() is then called on it.
        JsonArray aspectsArray = json.getAsJsonArray("aspects");
        for (int i = 0; i < aspectsArray.size(); i++) {
            aspects.add(aspectsArray.get(i).getAsString());
        }

        float distance = json.get("distance").getAsFloat();
        float angleFromCenter = json.get("angleFromCenter").getAsFloat();
        String poseType = json.get("poseType").getAsString();
        String activity = json.get("activity").getAsString();
        boolean isFacingCamera = json.get("isFacingCamera").getAsBoolean();
        String biome = json.get("biome").getAsString();
        String timeOfDay = json.get("timeOfDay").getAsString();
        String weather = json.get("weather").getAsString();
        String dimension = json.get("dimension").getAsString();
        int pokemonInFrame = json.get("pokemonInFrame").getAsInt();

        List<String> otherSpecies = new ArrayList<>();
        JsonArray otherArray = json.getAsJsonArray("otherSpecies");
        for (int i = 0; i < otherArray.size(); i++) {
            otherSpecies.add(otherArray.get(i).getAsString());
        }

        int baseScore = json.get("baseScore").getAsInt();
        int bonusScore = json.get("bonusScore").getAsInt();
        int totalScore = json.get("totalScore").getAsInt();

        return new PhotoData(photoId, timestamp, species, form, isShiny, gender, level,
                aspects, distance, angleFromCenter, poseType, activity, isFacingCamera,
                biome, timeOfDay, weather, dimension, pokemonInFrame, otherSpecies,
                baseScore, bonusScore, totalScore);
    }
}
