package cobblemon.snap.storage;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.data.SnapdexEntry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-player Snapdex data in {@code <world>/cobblemon_snap/players/<uuid>.json}, cached once read.
 * Saves are serialised on the calling thread (the data is only changed there) and written by
 * worker threads, at most one at a time per player, always the newest snapshot. A player whose
 * file cannot be read is blocked: the player plays on with empty data that is never written over the
 * file until an operator recovers the player.
 */
public class SnapdexStorage {
    /** Result of {@link #recoverPlayer}, shown to the operator. */
    public record RecoveryResult(boolean success, String message) {
    }

    private static final String JSON_BACKEND = "json";
    /**
     * Pretty-printed, so the per-player files stay readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path playersDir;
    private final String configuredBackend;
    private final Map<UUID, PlayerSnapData> cache = new ConcurrentHashMap<>();
    /**
     * Holds the read-failure reason; an entry here alone stops every save for that player.
     */
    private final Map<UUID, String> blocked = new ConcurrentHashMap<>();
    private final ExecutorService saveExecutor;

    // Guarded by "this": newest unwritten snapshot per player, players with a write job queued or
    // running, and the number of jobs running now.
    private final Map<UUID, String> pendingSaves = new HashMap<>();
    private final Set<UUID> scheduled = new HashSet<>();
    private int activeWorkers;

    public SnapdexStorage(Path worldDir, Path configFile) {
        this.playersDir = worldDir.resolve("cobblemon_snap").resolve("players");
        this.configuredBackend = readConfiguredBackend(configFile);
        if (!JSON_BACKEND.equals(configuredBackend)) {
            CobblemonSnap.LOGGER.warn("SNAP: Storage backend '{}' is not available, using '{}'",
                    configuredBackend, JSON_BACKEND);
        }
        AtomicInteger threadCount = new AtomicInteger();
        // Idle workers time out, so a stopped server leaves no threads behind.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "cobblemon_snap-save-" + threadCount.incrementAndGet());
                    // Daemon threads never hold the JVM open; flushPendingSaves is the way to wait
                    // for writes to finish.
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        this.saveExecutor = executor;
    }

    private static String readConfiguredBackend(Path configFile) {
        if (!Files.exists(configFile)) {
            return JSON_BACKEND;
        }
        try {
            JsonElement backend = JsonParser.parseString(Files.readString(configFile, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("storage_backend");
            // A missing key gives json. A file that is not a JSON object throws and is caught
            // below.
            return backend == null ? JSON_BACKEND : backend.getAsString().trim().toLowerCase();
        } catch (Exception e) {
            CobblemonSnap.LOGGER.warn("SNAP: Could not read {}, using the json backend: {}", configFile, e.toString());
            return JSON_BACKEND;
        }
    }

    /** The player's data, read from the file on first use; empty when there is none or the player is blocked. */
    public PlayerSnapData getPlayerSnapData(UUID uuid) {
        // load runs at most once per player at a time and must not touch the cache itself, or
        // ConcurrentHashMap would fail on the nested update.
        return cache.computeIfAbsent(uuid, this::load);
    }

    private PlayerSnapData load(UUID uuid) {
        Path file = playerFile(uuid);
        // No file means a new player, which is not an error and does not block.
        if (!Files.exists(file)) {
            return new PlayerSnapData();
        }
        try {
            return PlayerSnapData.fromJson(JsonParser.parseString(
                    Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            String reason = e.getClass().getSimpleName() + ": " + e.getMessage();
            // The player is blocked before the empty data enters the cache, so no save can ever
            // overwrite the unreadable file.
            blocked.put(uuid, reason);
            CobblemonSnap.LOGGER.error("SNAP: Cannot read {}, player {} is blocked from saving until recovered ({})",
                    file, uuid, reason);
            return new PlayerSnapData();
        }
    }

    /** Adds the photo to its species (which becomes seen) and queues a save. */
    public void recordPhoto(UUID uuid, PhotoData photo) {
        getPlayerSnapData(uuid).getOrCreateEntry(photo.species()).addPhoto(photo);
        savePlayerData(uuid);
    }

    /** True when the player holds no photo of this species yet. */
    public boolean isNewSpeciesPhoto(UUID uuid, String species) {
        SnapdexEntry entry = getPlayerSnapData(uuid).getSnapdex().get(species.toLowerCase());
        return entry == null || !entry.isPhotographed();
    }

    /** True when the score is above the best held for this species (0 when none). */
    public boolean isNewHighScore(UUID uuid, String species, int score) {
        SnapdexEntry entry = getPlayerSnapData(uuid).getSnapdex().get(species.toLowerCase());
        // Strictly greater: equalling the best is not a new high, and any positive score is one
        // for a species with no entry.
        return score > (entry == null ? 0 : entry.getBestScore());
    }

    /**
     * Queues a write of the player's current data. A newer snapshot replaces one not yet written;
     * if the player's file is being written right now, the running job writes the newer one next.
     */
    public void savePlayerData(UUID uuid) {
        PlayerSnapData data = cache.get(uuid);
        // A save never loads a player; if the player is not cached, there is nothing to write.
        if (data == null) {
            return;
        }
        if (blocked.containsKey(uuid)) {
            CobblemonSnap.LOGGER.debug("SNAP: Not saving blocked player {}", uuid);
            return;
        }
        // Serialised on the caller's thread and outside the lock, so workers never read the live
        // data.
        String json = GSON.toJson(data.toJson());
        synchronized (this) {
            pendingSaves.put(uuid, json);
            // false means a job for this player is already queued or running. That job takes the
            // snapshot just stored before it exits.
            if (scheduled.add(uuid)) {
                saveExecutor.execute(() -> writeLoop(uuid));
            }
        }
    }

    /** Writes the player's newest snapshot until none is left, then frees the player for a new job. */
    private void writeLoop(UUID uuid) {
        // Counted so flushPendingSaves also waits for a write already under way after pendingSaves
        // has emptied.
        synchronized (this) {
            activeWorkers++;
        }
        try {
            while (true) {
                String json;
                synchronized (this) {
                    json = pendingSaves.remove(uuid);
                    if (json == null) {
                        // Freed under the same lock as the empty check. A racing savePlayerData
                        // either lands its snapshot here first or finds the player free and queues
                        // a new job.
                        scheduled.remove(uuid);
                        return;
                    }
                }
                // Written outside the lock, so new snapshots and other players' saves are not held
                // up by disk I/O.
                writeFile(uuid, json);
            }
        } finally {
            synchronized (this) {
                activeWorkers--;
                // Wakes flushPendingSaves so it can check again.
                notifyAll();
            }
        }
    }

    /** Writes a temporary file and moves it over the old one, so a crash never leaves half a file. */
    private void writeFile(UUID uuid, String json) {
        Path file = playerFile(uuid);
        // The temporary file sits in the same directory, so the move stays on one file system and
        // can be atomic.
        Path temp = file.resolveSibling(uuid + ".json.tmp");
        try {
            Files.createDirectories(playersDir);
            Files.writeString(temp, json, StandardCharsets.UTF_8);
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("SNAP: Failed to save {}", file, e);
        }
    }

    /** Waits until no save is pending or being written; false when the timeout ran out first. */
    public synchronized boolean flushPendingSaves(long timeoutMs) {
        // nanoTime keeps the deadline unaffected by wall-clock changes.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        // All three are needed: a snapshot waiting, a job queued but not started, or a job still
        // inside its finally block.
        while (!pendingSaves.isEmpty() || !scheduled.isEmpty() || activeWorkers > 0) {
            long leftMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
            if (leftMs <= 0) {
                return false;
            }
            try {
                // wait releases the monitor so workers can take it. A wake-up, spurious or from
                // notifyAll, loops to check again.
                wait(leftMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Unblocks a blocked player: the unreadable file is moved aside (kept for the operator) and
     * the data built since is saved in its place.
     */
    public RecoveryResult recoverPlayer(UUID uuid) {
        if (!blocked.containsKey(uuid)) {
            return new RecoveryResult(false, "Player " + uuid + " is not blocked.");
        }
        Path file = playerFile(uuid);
        // The timestamp keeps repeated recoveries from colliding, since the move below does not
        // replace an existing file.
        Path aside = file.resolveSibling(uuid + ".json.unreadable-" + System.currentTimeMillis());
        try {
            if (Files.exists(file)) {
                Files.move(file, aside);
            }
        } catch (IOException e) {
            CobblemonSnap.LOGGER.error("SNAP: Could not move {} aside", file, e);
            return new RecoveryResult(false, "Could not move the unreadable file aside: " + e.getMessage());
        }
        // Unblocked only after the move has succeeded, so the save below cannot overwrite the
        // unreadable file.
        blocked.remove(uuid);
        // The player is cached, because blocking happens only while loading into the cache, so
        // this queues a real write.
        savePlayerData(uuid);
        CobblemonSnap.LOGGER.info("SNAP: Recovered player {}, unreadable file kept as {}", uuid, aside);
        return new RecoveryResult(true, "unreadable file kept as " + aside.getFileName() + ", current data saved.");
    }

    private Path playerFile(UUID uuid) {
        return playersDir.resolve(uuid + ".json");
    }

    public String getConfiguredBackendName() {
        return configuredBackend;
    }

    /** Always json, the only backend there is. */
    public String getActiveBackendName() {
        return JSON_BACKEND;
    }

    public int getBlockedPlayerCount() {
        return blocked.size();
    }

    public Set<UUID> getBlockedPlayersSnapshot() {
        return Set.copyOf(blocked.keySet());
    }

    /** Why the player's file could not be read; null when not blocked. */
    public String getBlockedPlayerReason(UUID uuid) {
        return blocked.get(uuid);
    }

    public synchronized int getPendingSaveCount() {
        return pendingSaves.size();
    }

    public synchronized int getActiveSaveWorkerCount() {
        return activeWorkers;
    }

    public int getCachedPlayerCount() {
        return cache.size();
    }
}
