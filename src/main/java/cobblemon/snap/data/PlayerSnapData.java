package cobblemon.snap.data;

import cobblemon.snap.research.ResearchBonus;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything saved for one player: the Snapdex keyed by lower-case species, and task progress
 * keyed by task id.
 */
public class PlayerSnapData {
    /**
     * Insertion-ordered, so saved JSON lists species and tasks in the order they were first added.
     */
    private final Map<String, SnapdexEntry> snapdex = new LinkedHashMap<>();
    private final Map<String, TaskProgress> taskProgress = new LinkedHashMap<>();

    /** Progress of one task for this player. */
    public static final class TaskProgress {
        private int progress;
        private boolean completed;
        private boolean rewardClaimed;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public boolean isRewardClaimed() {
            return rewardClaimed;
        }

        public void setRewardClaimed(boolean rewardClaimed) {
            this.rewardClaimed = rewardClaimed;
        }
    }

    public Map<String, SnapdexEntry> getSnapdex() {
        return snapdex;
    }

    /** The species' entry, created (unseen, no photos) when missing. */
    public SnapdexEntry getOrCreateEntry(String species) {
        // Keys are lower-cased but the entry keeps the name as given. "Pikachu" and "pikachu"
        // share one entry, named by whichever came first.
        return snapdex.computeIfAbsent(species.toLowerCase(), key -> new SnapdexEntry(species));
    }

    public int getTotalPhotos() {
        return snapdex.values().stream().mapToInt(SnapdexEntry::getTotalPhotos).sum();
    }

    /** Species holding at least one photo; this count unlocks research. */
    public int getSpeciesPhotographed() {
        return (int) snapdex.values().stream().filter(SnapdexEntry::isPhotographed).count();
    }

    public int getSpeciesSeen() {
        return (int) snapdex.values().stream().filter(SnapdexEntry::isSeen).count();
    }

    /** Ids of every research bonus reached, lower tiers included. */
    public List<String> getUnlockedResearch() {
        int photographed = getSpeciesPhotographed();
        List<String> unlocked = new ArrayList<>();
        for (ResearchBonus bonus : ResearchBonus.values()) {
            // Tiers depend only on the number of species photographed, so deleting a species' last
            // photo can lock a tier again.
            if (bonus.isUnlocked(photographed)) {
                unlocked.add(bonus.getId());
            }
        }
        return unlocked;
    }

    /** The task's progress, created at zero when missing. */
    public TaskProgress getTaskProgress(String taskId) {
        // Asking for a task that is missing adds it at zero, and that entry is then saved.
        return taskProgress.computeIfAbsent(taskId, id -> new TaskProgress());
    }

    /** The live map, keyed by task id. */
    public Map<String, TaskProgress> getAllTaskProgress() {
        // Changes made through this map change the saved data.
        return taskProgress;
    }

    public JsonObject toJson() {
        JsonObject snapdexJson = new JsonObject();
        snapdex.forEach((key, entry) -> snapdexJson.add(key, entry.toJson()));
        JsonObject tasksJson = new JsonObject();
        taskProgress.forEach((id, task) -> {
            JsonObject taskJson = new JsonObject();
            taskJson.addProperty("progress", task.progress);
            taskJson.addProperty("completed", task.completed);
            taskJson.addProperty("rewardClaimed", task.rewardClaimed);
            tasksJson.add(id, taskJson);
        });
        JsonObject json = new JsonObject();
        json.add("snapdex", snapdexJson);
        json.add("tasks", tasksJson);
        return json;
    }

    /** Throws on any missing or malformed field, so the storage can tell an unreadable file. */
    public static PlayerSnapData fromJson(JsonObject json) {
        PlayerSnapData data = new PlayerSnapData();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("snapdex").entrySet()) {
            // Keys are stored exactly as read from the file, without lower-casing.
            data.snapdex.put(entry.getKey(), SnapdexEntry.fromJson(entry.getValue().getAsJsonObject()));
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("tasks").entrySet()) {
            JsonObject taskJson = entry.getValue().getAsJsonObject();
            // A fresh object has no tasks yet, so this always creates the task before its fields
            // are set.
            TaskProgress task = data.getTaskProgress(entry.getKey());
            task.progress = taskJson.get("progress").getAsInt();
            task.completed = taskJson.get("completed").getAsBoolean();
            task.rewardClaimed = taskJson.get("rewardClaimed").getAsBoolean();
        }
        return data;
    }
}
