/*
 * Writes the built-in task list from TaskRegistry into a datapack folder under the world's
 * datapacks directory. It creates the folder tree and a pack.mcmeta, turns each TaskDefinition
 * with its trigger and reward into a JSON object, and writes them, together with fixed top-level
 * options, to default_tasks.json. Files.writeString overwrites any existing file at these paths.
 * I/O failures are logged and reported by returning false instead of being thrown.
 */
package cobblemon.snap.tasks;

import cobblemon.snap.CobblemonSnap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Exports default tasks to a datapack format for easy customization
 */
public class TaskExporter {
    /**
     * Pretty printing produces indented, multi-line JSON in both written files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Export all default tasks to a datapack in the world
     */
    public static boolean exportDefaultTasks(MinecraftServer server) {
        try {
            Path datapackPath = server.getWorldPath(LevelResource.DATAPACK_DIR);
            Path tasksDir = datapackPath.resolve("cobblemon_snap_defaults/data/cobblemon_snap/tasks");
            // createDirectories builds any missing parent folders and does not fail when they
            // already exist.
            Files.createDirectories(tasksDir);
            
            // Create pack.mcmeta
            Path packMcmeta = datapackPath.resolve("cobblemon_snap_defaults/pack.mcmeta");
            JsonObject packJson = new JsonObject();
            JsonObject packInfo = new JsonObject();
            packInfo.addProperty("pack_format", 48);
            packInfo.addProperty("description", "Cobblemon Snap Default Tasks");
            packJson.add("pack", packInfo);
            Files.writeString(packMcmeta, GSON.toJson(packJson), StandardCharsets.UTF_8);
            
            // Export tasks
            List<TaskDefinition> tasks = TaskRegistry.getDefaultTasks();
            JsonArray tasksArray = new JsonArray();
            
            for (TaskDefinition task : tasks) {
                JsonObject taskObj = new JsonObject();
                taskObj.addProperty("id", task.getId());
                taskObj.addProperty("title", task.getTitle());
                taskObj.addProperty("description", task.getDescription());
                
                JsonObject triggerObj = new JsonObject();
                // The trigger type is stored as the enum constant's exact name.
                triggerObj.addProperty("type", task.getTrigger().getType().name());
                // target and item_id are left out when null, while amount is always written.
                if (task.getTrigger().getTarget() != null) {
                    triggerObj.addProperty("target", task.getTrigger().getTarget());
                }
                triggerObj.addProperty("amount", task.getTrigger().getAmount());
                if (task.getTrigger().getItemId() != null) {
                    triggerObj.addProperty("item_id", task.getTrigger().getItemId());
                }
                taskObj.add("trigger", triggerObj);
                
                JsonObject rewardObj = new JsonObject();
                // The photo_any_5 task is handled specially: its item rewards are dropped, and a
                // sample give command is placed ahead of its own commands.
                boolean firstTaskCommandExample = "photo_any_5".equals(task.getId());

                // Export item rewards (the first task gets none).
                if (!firstTaskCommandExample && task.getReward().hasItemRewards()) {
                    JsonArray itemsArray = new JsonArray();
                    for (TaskReward.ItemReward itemReward : task.getReward().getItemRewards()) {
                        JsonObject itemObj = new JsonObject();
                        itemObj.addProperty("item", itemReward.getItemId());
                        itemObj.addProperty("count", itemReward.getCount());
                        itemsArray.add(itemObj);
                    }
                    rewardObj.add("item_rewards", itemsArray);
                }

                // Command rewards, with an example command on the first task.
                JsonArray commandsArray = new JsonArray();
                if (firstTaskCommandExample) {
                    // {player} is written as literal text; this method performs no substitution.
                    commandsArray.add("[server] give {player} cobblemon:poke_ball 5");
                }

                if (task.getReward().hasCommandRewards()) {
                    for (String command : task.getReward().getCommandRewards()) {
                        commandsArray.add(command);
                    }
                }

                // The command_rewards key appears only when at least one command exists, so a task
                // with no items, commands or dollars exports an empty reward object.
                if (!commandsArray.isEmpty()) {
                    rewardObj.add("command_rewards", commandsArray);
                }
                
                // Export cobble dollars if present
                if (task.getReward().hasCobbleDollars()) {
                    // The BigInteger is written as a string, which keeps its full precision even
                    // beyond the range of JSON numbers.
                    rewardObj.addProperty("cobble_dollars", task.getReward().getCobbleDollars().toString());
                }
                
                taskObj.add("reward", rewardObj);
                tasksArray.add(taskObj);
            }
            
            JsonObject exportRoot = new JsonObject();
            // These top-level options are always exported with the same fixed values: true, false
            // and an empty remove list.
            exportRoot.addProperty("cobbledollars_rewards", true);
            exportRoot.addProperty("replace_defaults", false);
            exportRoot.add("remove", new JsonArray());
            exportRoot.add("tasks", tasksArray);

            Path tasksFile = tasksDir.resolve("default_tasks.json");
            Files.writeString(tasksFile, GSON.toJson(exportRoot), StandardCharsets.UTF_8);
            
            CobblemonSnap.LOGGER.info("SNAP TASKS: Exported {} default tasks to {}", tasks.size(), tasksFile);
            return true;
        } catch (IOException e) {
            // Only IOException is caught here; any runtime exception thrown while building the
            // JSON propagates to the caller.
            CobblemonSnap.LOGGER.error("SNAP TASKS: Failed to export default tasks", e);
            return false;
        }
    }
}
