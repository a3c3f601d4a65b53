package cobblemon.snap.tasks;

import cobblemon.snap.CobblemonSnap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The current task list: the built-in defaults, changed by the task files of the world's
 * datapacks in the format {@link TaskExporter} writes.
 */
public final class TaskRegistry {
    /**
     * Starts as the defaults so getTasks works before any reload; volatile makes a list set on one
     * thread visible to readers on others.
     */
    private static volatile List<TaskDefinition> tasks = List.copyOf(getDefaultTasks());

    private TaskRegistry() {
    }

    /**
     * The built-in tasks, as a new list on every call so callers may change it.
     */
    public static List<TaskDefinition> getDefaultTasks() {
        List<TaskDefinition> list = new ArrayList<>();
        // Ids are the keys that datapack files remove or replace; the last argument is the
        // CobbleDollar amount, where 0 gives no money.
        list.add(task("photo_any_5", "First Snaps", "Photograph any 5 Pokemon",
                TaskTriggerType.PHOTOGRAPH, null, 5, null, List.of(), 100));
        list.add(task("photo_pikachu", "Electric Portrait", "Photograph a Pikachu",
                TaskTriggerType.PHOTOGRAPH, "pikachu", 1, null,
                List.of(new TaskReward.ItemReward("minecraft:emerald", 2)), 0));
        list.add(task("catch_any_3", "Catch Three", "Catch any 3 Pokemon",
                TaskTriggerType.CATCH, null, 3, null,
                List.of(new TaskReward.ItemReward("minecraft:bread", 8)), 0));
        list.add(task("defeat_any_5", "Wild Battler", "Defeat 5 wild Pokemon",
                TaskTriggerType.DEFEAT, null, 5, null,
                List.of(new TaskReward.ItemReward("minecraft:experience_bottle", 4)), 150));
        list.add(task("collect_apples", "Apple Picker", "Hand in 8 apples",
                TaskTriggerType.COLLECT_ITEM, null, 8, "minecraft:apple",
                List.of(new TaskReward.ItemReward("minecraft:emerald", 3)), 0));
        // For COMPLETION_PERCENT the amount is a percentage of all species, not a count, so 10
        // means 10 percent.
        list.add(task("snapdex_10", "Snapdex Scholar", "Photograph 10% of all species",
                TaskTriggerType.COMPLETION_PERCENT, null, 10, null,
                List.of(new TaskReward.ItemReward("minecraft:diamond", 1)), 500));
        return list;
    }

    /**
     * Default tasks never have command rewards.
     */
    private static TaskDefinition task(String id, String title, String description, TaskTriggerType type,
                                       String target, int amount, String itemId,
                                       List<TaskReward.ItemReward> items, long cobbleDollars) {
        return new TaskDefinition(id, title, description, new TaskTrigger(type, target, amount, itemId),
                new TaskReward(items, List.of(), BigInteger.valueOf(cobbleDollars)));
    }

    public static List<TaskDefinition> getTasks() {
        return tasks;
    }

    /**
     * Rebuilds the list: the defaults, then every {@code <pack>/data/<namespace>/tasks/*.json}
     * of the world's datapack folder, packs, namespaces and files each in name order.
     */
    public static void reloadFromServer(MinecraftServer server) {
        // LinkedHashMap keeps insertion order: defaults first as declared, then new ids in the
        // order files add them; putting an id already present replaces the task but keeps its
        // place.
        Map<String, TaskDefinition> byId = new LinkedHashMap<>();
        for (TaskDefinition task : getDefaultTasks()) {
            byId.put(task.getId(), task);
        }
        // A pack that is a plain file, such as a zip, is not a folder, so sortedChildren returns
        // nothing for it; a pack without data/ or a namespace without tasks/ is passed over the
        // same way.
        Path datapacks = server.getWorldPath(LevelResource.DATAPACK_DIR);
        for (Path pack : sortedChildren(datapacks)) {
            for (Path namespace : sortedChildren(pack.resolve("data"))) {
                for (Path file : sortedChildren(namespace.resolve("tasks"))) {
                    // The suffix test is case-sensitive; a folder named with .json fails to read
                    // in applyFile and is logged.
                    if (file.getFileName().toString().endsWith(".json")) {
                        applyFile(file, byId);
                    }
                }
            }
        }
        tasks = List.copyOf(byId.values());
    }

    /**
     * Path's natural order compares names as text, so 10.json comes before 9.json; a missing path
     * or a listing error gives an empty list, the error only logged.
     */
    private static List<Path> sortedChildren(Path dir) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> children = Files.list(dir)) {
            return children.sorted().toList();
        } catch (IOException e) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Cannot list {}: {}", dir, e.toString());
            return List.of();
        }
    }

    /**
     * Applies one file: replace_defaults clears what came before, remove drops ids, tasks add or
     * replace by id. An unreadable file changes nothing; an unreadable task is skipped alone.
     */
    private static void applyFile(Path file, Map<String, TaskDefinition> byId) {
        boolean replace;
        boolean cobbleDollars;
        List<String> remove = new ArrayList<>();
        JsonArray taskArray;
        // The whole file is read before any of it is applied, so a broken file changes nothing.
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            // Absent means false; when true, every task known so far is dropped, including tasks
            // from files applied earlier, not only the defaults.
            replace = root.has("replace_defaults") && root.get("replace_defaults").getAsBoolean();
            // Absent means true; false makes parseTask ignore cobble_dollars for each task of this
            // file only.
            cobbleDollars = !root.has("cobbledollars_rewards") || root.get("cobbledollars_rewards").getAsBoolean();
            if (root.has("remove")) {
                for (JsonElement id : root.getAsJsonArray("remove")) {
                    remove.add(id.getAsString());
                }
            }
            taskArray = root.has("tasks") ? root.getAsJsonArray("tasks") : new JsonArray();
        } catch (IOException | RuntimeException e) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Skipping unreadable task file {}: {}", file, e.toString());
            return;
        }
        // The order is clear, then remove, then add, so an id listed in both remove and tasks ends
        // up present with the new definition.
        if (replace) {
            byId.clear();
        }
        remove.forEach(byId::remove);
        // Each task has its own try so a bad entry skips only itself; a later entry with the same
        // id replaces an earlier one.
        for (JsonElement element : taskArray) {
            try {
                TaskDefinition task = parseTask(element.getAsJsonObject(), cobbleDollars);
                byId.put(task.getId(), task);
            } catch (RuntimeException e) {
                CobblemonSnap.LOGGER.warn("SNAP TASKS: Skipping unreadable task {} in {}: {}", element, file, e.toString());
            }
        }
    }

    /**
     * Needs id, trigger, trigger.type and trigger.amount: Gson's get returns null for a missing
     * one and the call on it throws, which applyFile catches. Upper-casing with Locale.ROOT maps
     * "photograph" to PHOTOGRAPH under any default locale; an unknown name throws from valueOf.
     */
    private static TaskDefinition parseTask(JsonObject obj, boolean cobbleDollarsAllowed) {
        String id = obj.get("id").getAsString();
        JsonObject trig = obj.getAsJsonObject("trigger");
        TaskTrigger trigger = new TaskTrigger(
                TaskTriggerType.valueOf(trig.get("type").getAsString().toUpperCase(Locale.ROOT)),
                trig.has("target") ? trig.get("target").getAsString() : null,
                trig.get("amount").getAsInt(),
                trig.has("item_id") ? trig.get("item_id").getAsString() : null);

        List<TaskReward.ItemReward> items = new ArrayList<>();
        List<String> commands = new ArrayList<>();
        BigInteger cobbleDollars = BigInteger.ZERO;
        // A task without reward gets an empty object, so it gives no items, commands or money.
        JsonObject reward = obj.has("reward") ? obj.getAsJsonObject("reward") : new JsonObject();
        if (reward.has("item_rewards")) {
            for (JsonElement e : reward.getAsJsonArray("item_rewards")) {
                JsonObject item = e.getAsJsonObject();
                items.add(new TaskReward.ItemReward(item.get("item").getAsString(),
                        item.has("count") ? item.get("count").getAsInt() : 1));
            }
        }
        if (reward.has("command_rewards")) {
            for (JsonElement e : reward.getAsJsonArray("command_rewards")) {
                commands.add(e.getAsString());
            }
        }
        // Parsed from text into BigInteger, so amounts beyond a long keep every digit; a fraction
        // such as 1.5 throws and skips the task. When the file turned money off, the amount stays
        // zero.
        if (cobbleDollarsAllowed && reward.has("cobble_dollars")) {
            cobbleDollars = new BigInteger(reward.get("cobble_dollars").getAsString());
        }
        // A missing title falls back to the id, a missing description to an empty string.
        return new TaskDefinition(id,
                obj.has("title") ? obj.get("title").getAsString() : id,
                obj.has("description") ? obj.get("description").getAsString() : "",
                trigger, new TaskReward(items, commands, cobbleDollars));
    }
}
