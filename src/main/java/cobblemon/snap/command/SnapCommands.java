/*
 * Registers the operator-only /snap command tree and runs each branch through a static handler
 * that reports back to the command source. Brigadier sends each literal path to one handler.
 * Handlers read or change the shared state behind TaskRegistry, TaskHandler and
 * CobblemonSnap.getStorage(), and any handler that changes tasks or snapdex data then resyncs the
 * affected online players. Each handler returns 1 on success, and the export, recover and flush
 * handlers return 0 when the call below reports failure, so the command result can be checked.
 */
package cobblemon.snap.command;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.research.ResearchBonus;
import cobblemon.snap.storage.SnapdexStorage;
import cobblemon.snap.tasks.TaskExporter;
import cobblemon.snap.tasks.TaskHandler;
import cobblemon.snap.tasks.TaskRegistry;

import com.cobblemon.mod.common.Cobblemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SnapCommands {
    private SnapCommands() {
    }

    /**
     * Builds the tree in one call, so the permission-level-2 check on the root covers every
     * subcommand. Bare "flush" waits 10 seconds, while the "seconds" argument is limited to 1
     * through 120.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("snap")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload")
                        .executes(SnapCommands::runReload))
                .then(Commands.literal("debug")
                        .then(Commands.literal("shinyrate")
                                .executes(ctx -> {
                                    // getPlayerOrException throws when the source is not a player,
                                    // such as the server console, so only the form with a player
                                    // argument works from there.
                                    ServerPlayer self = ctx.getSource().getPlayerOrException();
                                    return runDebugShinyRate(ctx, self);
                                })
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> runDebugShinyRate(ctx, EntityArgument.getPlayer(ctx, "player")))))
                )
                .then(Commands.literal("tasks")
                        .then(Commands.literal("exportdefaults")
                                .executes(SnapCommands::runTasksExportDefaults))
                        .then(Commands.literal("reset")
                                .executes(SnapCommands::runTasksResetAll)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> runTasksResetPlayer(ctx, EntityArgument.getPlayer(ctx, "player"))))))
                .then(Commands.literal("storage")
                        .then(Commands.literal("status")
                                .executes(SnapCommands::runStorageStatus))
                        .then(Commands.literal("flush")
                                .executes(ctx -> runStorageFlush(ctx, 10))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 120))
                                        .executes(ctx -> runStorageFlush(ctx, IntegerArgumentType.getInteger(ctx, "seconds")))))
                        .then(Commands.literal("blocked")
                                .executes(SnapCommands::runStorageBlockedList))
                        .then(Commands.literal("recover")
                                // The UUID comes first: the player argument also reads a UUID, but
                                // finds only a player who is online.
                                .then(Commands.argument("uuid", UuidArgument.uuid())
                                        .executes(ctx -> runStorageRecover(ctx, UuidArgument.getUuid(ctx, "uuid"))))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> runStorageRecover(ctx, EntityArgument.getPlayer(ctx, "player").getUUID()))))));
    }

    /**
     * Reports the target's shiny odds by dividing Cobblemon's configured base denominator by (1 +
     * bonus). For example, a base of 8192 and a bonus of 0.5 give 8192 / 1.5 ≈ 5461.33, shown as
     * "1 in 5461". That is +50%, a divisor of 1.50 and 0.0183% per spawn.
     */
    private static int runDebugShinyRate(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        CommandSourceStack source = context.getSource();
        float baseRate = Cobblemon.INSTANCE.getConfig().getShinyRate();
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(target.getUUID());
        float shinyBonus = ResearchBonus.getTotalShinyBonus(data);
        String playerName = target.getName().getString();
        // A zero or negative bonus takes this branch, so it prints only the base rate and never
        // divides.
        if (shinyBonus <= 0f) {
            source.sendSuccess(() -> Component.literal(
                    "[Snap] Shiny odds for " + playerName + ": 1 in " + Math.round(baseRate)
                    + " (base rate, no Snap research bonus active)"), false);
        } else {
            float effectiveRate = baseRate / (1f + shinyBonus);
            int bonusPct = Math.round(shinyBonus * 100f);
            source.sendSuccess(() -> Component.literal(
                    "[Snap] Shiny odds for " + playerName + ":\n"
                  + "  Base rate  : 1 in " + Math.round(baseRate) + "\n"
                  + "  Snap bonus : +" + bonusPct + "% (denominator / " + String.format("%.2f", 1f + shinyBonus) + ")\n"
                  + "  Effective  : 1 in " + Math.round(effectiveRate) + " (" + String.format("%.4f", (1f / effectiveRate) * 100f) + "% chance per spawn)"), false);
        }
        return 1;
    }

    private static int runReload(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.getServer();
        // The registry must reload before the sync loop runs, or clients would receive the old
        // task list.
        TaskRegistry.reloadFromServer(server);
        // Only players online now get the new tasks here.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ModNetworking.syncTasksToPlayer(player);
        }
        // The count is read after the reload, so it shows the new task total. Passing true also
        // tells other operators.
        source.sendSuccess(() -> Component.literal("Cobblemon Snap tasks reloaded (" + TaskRegistry.getTasks().size() + " tasks)."), true);
        return 1;
    }

    private static int runTasksExportDefaults(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // A false result becomes return value 0 and a failure message, and the details are left to
        // the server log.
        boolean success = TaskExporter.exportDefaultTasks(source.getServer());
        if (!success) {
            source.sendFailure(Component.literal("Failed to export default tasks datapack. Check server logs."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Exported default task datapack to world/datapacks/cobblemon_snap_defaults. Edit JSON, then run /snap reload."), true);
        return 1;
    }

    private static int runTasksResetPlayer(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // The count comes back from TaskHandler. The sync that follows pushes the reset state to
        // this player's client.
        int resetCount = TaskHandler.resetReplayProgress(target);
        ModNetworking.syncTasksToPlayer(target);
        context.getSource().sendSuccess(() -> Component.literal(
                "Reset " + resetCount + " task(s) for " + target.getName().getString() + ". Completed-but-unclaimed tasks were preserved."),
                true);
        return 1;
    }

    private static int runTasksResetAll(CommandContext<CommandSourceStack> context) {
        int players = 0;
        int totalReset = 0;
        // Covers only the players online now, and each one is reset and synced in turn.
        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            int resetCount = TaskHandler.resetReplayProgress(player);
            ModNetworking.syncTasksToPlayer(player);
            players++;
            totalReset += resetCount;
        }

        // Copies the totals into effectively final locals because the message lambda cannot
        // capture the loop counters, which change.
        int finalPlayers = players;
        int finalTotalReset = totalReset;
        context.getSource().sendSuccess(() -> Component.literal(
                        "Reset " + finalTotalReset + " task(s) across " + finalPlayers + " online player(s). Completed-but-unclaimed tasks were preserved."),
                true);
        return 1;
    }

    private static int runStorageStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        SnapdexStorage storage = CobblemonSnap.getStorage();
        // Builds a one-line snapshot from the storage getters, and each getter is read once when
        // the line is built.
        String status = "Storage status: configured=" + storage.getConfiguredBackendName()
                + ", active=" + storage.getActiveBackendName()
                + ", blocked=" + storage.getBlockedPlayerCount()
                + ", pending=" + storage.getPendingSaveCount()
                + ", workers=" + storage.getActiveSaveWorkerCount()
                + ", cached=" + storage.getCachedPlayerCount();
        source.sendSuccess(() -> Component.literal(status), false);
        return 1;
    }

    private static int runStorageBlockedList(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        SnapdexStorage storage = CobblemonSnap.getStorage();

        int blockedCount = storage.getBlockedPlayerCount();
        // An empty block list returns early with success, so the header and listing are skipped.
        if (blockedCount == 0) {
            source.sendSuccess(() -> Component.literal("No blocked players."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Blocked players: " + blockedCount + " (use /snap storage recover <uuid|player>)"), false);

        // Copying into an ArrayList lets the list be sorted without touching storage's own
        // collection. Sorting by the UUID's string form keeps the output order stable from one run
        // to the next.
        List<UUID> ids = new ArrayList<>(storage.getBlockedPlayersSnapshot());
        ids.sort(Comparator.comparing(UUID::toString));

        // At most 20 entries are printed. With 27 blocked players, for example, 20 lines are
        // shown, followed by "... and 7 more blocked players".
        int shown = Math.min(ids.size(), 20);
        for (int i = 0; i < shown; i++) {
            UUID id = ids.get(i);
            // Each reason is looked up separately by UUID, so it comes from storage at print time.
            String reason = storage.getBlockedPlayerReason(id);
            source.sendSuccess(() -> Component.literal(id + " reason=" + reason), false);
        }

        if (ids.size() > shown) {
            int hidden = ids.size() - shown;
            source.sendSuccess(() -> Component.literal("... and " + hidden + " more blocked players"), false);
        }

        return 1;
    }

    private static int runStorageRecover(CommandContext<CommandSourceStack> context, UUID playerUuid) {
        CommandSourceStack source = context.getSource();
        SnapdexStorage storage = CobblemonSnap.getStorage();
        // Recovery works by UUID, so it can run for an offline player. Both success and failure
        // reuse the message that storage supplies.
        SnapdexStorage.RecoveryResult result = storage.recoverPlayer(playerUuid);

        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }

        // getPlayer returns null for an offline UUID, and in that case the snapdex sync is
        // skipped.
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(playerUuid);
        if (online != null) {
            ModNetworking.syncSnapdexToPlayer(online);
        }

        source.sendSuccess(() -> Component.literal("Recovered " + playerUuid + ": " + result.message()), true);
        return 1;
    }

    private static int runStorageFlush(CommandContext<CommandSourceStack> context, int seconds) {
        CommandSourceStack source = context.getSource();
        SnapdexStorage storage = CobblemonSnap.getStorage();
        // Multiplying by the long literal converts to milliseconds in long arithmetic. For
        // example, 10 seconds becomes 10000 ms.
        long timeoutMs = seconds * 1000L;
        boolean flushed = storage.flushPendingSaves(timeoutMs);
        // False means the wait ran out, so the counts still pending and the active worker counts
        // are reported to show what remains.
        if (!flushed) {
            source.sendFailure(Component.literal("Storage flush timed out. pending=" + storage.getPendingSaveCount()
                    + ", workers=" + storage.getActiveSaveWorkerCount()));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Storage flush complete."), false);
        return 1;
    }
}
