package cobblemon.snap.tasks;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.TaskProgressData;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Moves players' task progress: counts photos, captures and wild defeats, hands in items, and
 * gives rewards on claim. Progress lives in {@link PlayerSnapData}; every change is saved and
 * synced to the player.
 */
public final class TaskHandler {
    /**
     * Chat colours as 0xRRGGBB.
     */
    private static final int COLOR_DONE = 0x55FF55;
    private static final int COLOR_FAIL = 0xFF5555;

    private TaskHandler() {
    }

    public static void onPhotoCaptured(ServerPlayer player, PhotoData photo) {
        // A new photographed species may also move the completion percent.
        boolean changed = updatePercent(player);
        advance(player, TaskTriggerType.PHOTOGRAPH, photo.species(), changed);
    }

    public static void onPokemonCaptured(ServerPlayer player, String species) {
        advance(player, TaskTriggerType.CATCH, species, false);
    }

    public static void onPokemonDefeated(ServerPlayer player, String species) {
        advance(player, TaskTriggerType.DEFEAT, species, false);
    }

    /**
     * Adds one to every open task of the type whose target is the species or empty.
     */
    private static void advance(ServerPlayer player, TaskTriggerType type, String species, boolean changed) {
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            TaskTrigger trigger = task.getTrigger();
            String target = trigger.getTarget();
            // A null target matches every species, and the comparison ignores case.
            if (trigger.getType() != type || (target != null && !target.equalsIgnoreCase(species))) {
                continue;
            }
            PlayerSnapData.TaskProgress progress = data.getTaskProgress(task.getId());
            // Completed tasks are skipped, so the completion message is sent only once.
            if (!progress.isCompleted()) {
                setProgress(player, task, progress, progress.getProgress() + 1);
                changed = true;
            }
        }
        if (changed) {
            saveAndSync(player);
        }
    }

    /**
     * Sets progress capped at the amount; reaching the amount completes the task and tells the
     * player.
     */
    private static void setProgress(ServerPlayer player, TaskDefinition task, PlayerSnapData.TaskProgress progress, int value) {
        int amount = task.getTrigger().getAmount();
        // The stored value is capped, but completion is tested on the uncapped value. Example:
        // amount 10, progress 9 plus 3 stores 10 and completes the task.
        progress.setProgress(Math.min(value, amount));
        if (value >= amount) {
            progress.setCompleted(true);
            player.sendSystemMessage(Component.literal("[Snap] Task complete: " + task.getTitle()
                    + " - claim your reward in the Snapdex.").withColor(COLOR_DONE));
        }
    }

    /**
     * Sets COMPLETION_PERCENT tasks to the percent of all species photographed and saves. It does
     * not sync, because the task sync itself calls it.
     */
    public static void updateCompletionPercent(ServerPlayer player) {
        if (updatePercent(player)) {
            CobblemonSnap.getStorage().savePlayerData(player.getUUID());
        }
    }

    private static boolean updatePercent(ServerPlayer player) {
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
        int total = PokemonSpecies.INSTANCE.getSpecies().size();
        // Integer division rounds down, for example 151 of 1025 species gives 14. A total of 0
        // gives 0 instead of dividing by zero.
        int percent = total == 0 ? 0 : data.getSpeciesPhotographed() * 100 / total;
        boolean changed = false;
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            if (task.getTrigger().getType() != TaskTriggerType.COMPLETION_PERCENT) {
                continue;
            }
            PlayerSnapData.TaskProgress progress = data.getTaskProgress(task.getId());
            // Compared against the capped value because stored progress is capped; otherwise a
            // percent above the amount would always look changed. While the task is open, progress
            // follows the percent both up and down.
            int capped = Math.min(percent, task.getTrigger().getAmount());
            if (!progress.isCompleted() && progress.getProgress() != capped) {
                setProgress(player, task, progress, percent);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * One row per current task; a task with no stored progress shows as untouched.
     */
    public static List<TaskProgressData> buildTaskProgressPayloads(ServerPlayer player) {
        Map<String, PlayerSnapData.TaskProgress> all =
                CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID()).getAllTaskProgress();
        List<TaskProgressData> rows = new ArrayList<>();
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            PlayerSnapData.TaskProgress p = all.get(task.getId());
            rows.add(p == null
                    ? new TaskProgressData(task.getId(), 0, false, false)
                    : new TaskProgressData(task.getId(), p.getProgress(), p.isCompleted(), p.isRewardClaimed()));
        }
        return rows;
    }

    /**
     * Clears the progress of every task except completed-but-unclaimed ones, so a reward already
     * earned is not lost. Returns how many tasks had something to clear. The caller syncs.
     */
    public static int resetReplayProgress(ServerPlayer player) {
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
        int cleared = 0;
        // The iterator is used so entries can be removed while the map is walked. Progress stored
        // under ids with no current task is dropped too.
        Iterator<PlayerSnapData.TaskProgress> it = data.getAllTaskProgress().values().iterator();
        while (it.hasNext()) {
            PlayerSnapData.TaskProgress p = it.next();
            if (p.isCompleted() && !p.isRewardClaimed()) {
                continue;
            }
            // Only entries that held something are counted; empty ones are removed without being
            // counted.
            if (p.getProgress() > 0 || p.isCompleted() || p.isRewardClaimed()) {
                cleared++;
            }
            it.remove();
        }
        // Saved even when nothing was cleared.
        CobblemonSnap.getStorage().savePlayerData(player.getUUID());
        return cleared;
    }

    /**
     * Handles CollectTaskItemsPacket: takes up to the missing count of an open COLLECT_ITEM task's
     * item from the inventory and counts it.
     */
    public static void collectTaskItems(ServerPlayer player, String taskId) {
        TaskDefinition task = findTask(taskId);
        if (task == null || task.getTrigger().getType() != TaskTriggerType.COLLECT_ITEM) {
            return;
        }
        PlayerSnapData.TaskProgress progress =
                CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID()).getTaskProgress(taskId);
        Optional<Item> item = findItem(task.getTrigger().getItemId());
        if (progress.isCompleted() || item.isEmpty()) {
            return;
        }
        // Positive, since the task is open and stored progress never exceeds the amount. Slots are
        // drained in index order until the missing count is met.
        int missing = task.getTrigger().getAmount() - progress.getProgress();
        int taken = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize() && taken < missing; slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Only the item type is compared, so stacks with any components are taken.
            if (!stack.isEmpty() && stack.getItem() == item.get()) {
                int take = Math.min(missing - taken, stack.getCount());
                // shrink changes the inventory's own stack, so the items leave the inventory here.
                stack.shrink(take);
                taken += take;
            }
        }
        // With nothing taken, progress is unchanged and nothing is saved.
        if (taken == 0) {
            player.sendSystemMessage(Component.literal("[Snap] You have none of the items " + task.getTitle()
                    + " needs.").withColor(COLOR_FAIL));
            return;
        }
        player.sendSystemMessage(Component.literal("[Snap] Handed in " + taken + " for " + task.getTitle() + "."));
        setProgress(player, task, progress, progress.getProgress() + taken);
        saveAndSync(player);
    }

    /**
     * Handles ClaimTaskRewardPacket: for a completed, unclaimed task gives the items, runs the
     * commands and adds the CobbleDollars, then marks it claimed.
     */
    public static void claimTaskReward(ServerPlayer player, String taskId) {
        TaskDefinition task = findTask(taskId);
        PlayerSnapData.TaskProgress progress =
                CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID()).getAllTaskProgress().get(taskId);
        if (task == null || progress == null || !progress.isCompleted() || progress.isRewardClaimed()) {
            player.sendSystemMessage(Component.literal("[Snap] That reward cannot be claimed.").withColor(COLOR_FAIL));
            return;
        }
        // Marked first, so nothing run by the reward can claim it a second time.
        progress.setRewardClaimed(true);
        TaskReward reward = task.getReward();
        for (TaskReward.ItemReward itemReward : reward.getItemRewards()) {
            Optional<Item> item = findItem(itemReward.getItemId());
            if (item.isEmpty()) {
                CobblemonSnap.LOGGER.warn("SNAP TASKS: Unknown reward item {} in task {}", itemReward.getItemId(), taskId);
                continue;
            }
            player.getInventory().add(new ItemStack(item.get(), itemReward.getCount()));
        }
        for (String command : reward.getCommandRewards()) {
            runCommand(player, command);
        }
        // A CobbleDollars failure is only logged; the claim stands and is still saved.
        if (reward.hasCobbleDollars() && !CobbleDollarsCompat.addCobbleDollars(player, reward.getCobbleDollars())) {
            CobblemonSnap.LOGGER.warn("SNAP TASKS: Could not add {} CobbleDollars to {}",
                    reward.getCobbleDollars(), player.getName().getString());
        }
        player.sendSystemMessage(Component.literal("[Snap] Reward claimed: " + task.getTitle()).withColor(COLOR_DONE));
        saveAndSync(player);
    }

    /**
     * Runs a command reward with {player} replaced; "[player]" runs it as the player, "[server]"
     * or no prefix as the server.
     */
    private static void runCommand(ServerPlayer player, String raw) {
        MinecraftServer server = player.getServer();
        // {player} is replaced before the prefix check, and prefixes are matched without regard to
        // case.
        String command = raw.replace("{player}", player.getName().getString()).trim();
        String lower = command.toLowerCase(Locale.ROOT);
        CommandSourceStack source = server.createCommandSourceStack();
        if (lower.startsWith("[player]")) {
            source = player.createCommandSourceStack();
            command = command.substring("[player]".length()).trim();
        } else if (lower.startsWith("[server]")) {
            command = command.substring("[server]".length()).trim();
        }
        // performPrefixedCommand accepts the command with or without a leading slash.
        server.getCommands().performPrefixedCommand(source, command);
    }

    private static TaskDefinition findTask(String taskId) {
        for (TaskDefinition task : TaskRegistry.getTasks()) {
            // Exact, case-sensitive match on the id; an unknown or null id gives null.
            if (task.getId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    private static Optional<Item> findItem(String itemId) {
        // tryParse gives null for a malformed id, and an unregistered id gives empty, so both
        // count as unknown.
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        return id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
    }

    private static void saveAndSync(ServerPlayer player) {
        // Saved before syncing, so the client is shown data that is already queued for writing.
        CobblemonSnap.getStorage().savePlayerData(player.getUUID());
        ModNetworking.syncTasksToPlayer(player);
    }
}
