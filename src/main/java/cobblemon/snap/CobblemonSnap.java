package cobblemon.snap;

import cobblemon.snap.research.ResearchBonusHandler;
import cobblemon.snap.storage.SnapdexStorage;
import cobblemon.snap.tasks.TaskEventHandler;
import cobblemon.snap.tasks.TaskRegistry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry of the mod: the logger, the storage of the running server, and the hooks the
 * platform entry calls (init once, then server start and stop).
 */
public final class CobblemonSnap {
    public static final String MOD_ID = "cobblemon_snap";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Milliseconds the server stop waits for queued saves. */
    private static final long STOP_FLUSH_TIMEOUT_MS = 10_000L;

    /**
     * Volatile so that the storage set on server start is seen by any thread calling getStorage.
     */
    private static volatile SnapdexStorage storage;

    private CobblemonSnap() {
    }

    /** Storage of the running server; null before the first server start. */
    public static SnapdexStorage getStorage() {
        return storage;
    }

    /** Common init: subscribes the research bonuses and the task triggers to Cobblemon's events. */
    public static void init() {
        ResearchBonusHandler.register();
        TaskEventHandler.register();
        LOGGER.info("SNAP: Common init done");
    }

    /** Opens the storage on this server's world folder and loads its tasks. */
    public static void onServerStarted(MinecraftServer server) {
        // Each server start opens a new storage for that world and replaces the previous one.
        storage = new SnapdexStorage(server.getWorldPath(LevelResource.ROOT),
                server.getServerDirectory().resolve("config/cobblemon_snap.json"));
        // Runs after the storage is assigned, so the tasks load against this server's storage.
        TaskRegistry.reloadFromServer(server);
    }

    /** Waits for queued saves so nothing recorded before the stop is lost. */
    public static void onServerStopping(MinecraftServer server) {
        // Read once, so the null check and the flush act on the same storage.
        SnapdexStorage current = storage;
        // Null when the server stops before it has started. False means the timeout ran out; the
        // stop continues after the warning.
        if (current != null && !current.flushPendingSaves(STOP_FLUSH_TIMEOUT_MS)) {
            LOGGER.warn("SNAP: Saves still pending at server stop (pending={}, workers={})",
                    current.getPendingSaveCount(), current.getActiveSaveWorkerCount());
        }
    }
}
