/*
 * Receives server packets on the client, keeps the latest Snapdex and task data in static caches,
 * and refreshes a SnapdexScreen if one is open. Each sync replaces the cached values outright
 * instead of merging them; task lists are copied into new collections, while Snapdex entries and
 * research are stored as the packet returns them. The photo-captured handler builds a colored
 * result line and passes it to ScreenshotHelper.capturePhoto as a callback, so the message shows
 * only when that callback runs. Outgoing requests go through ModNetworking.HANDLER and are dropped
 * when it is null.
 */
package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.network.DeletePhotoFilePacket;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.PhotoCapturedPacket;
import cobblemon.snap.network.SendPhotoGalleryPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.network.SyncSnapdexDataPacket;
import cobblemon.snap.network.SyncTasksPacket;
import cobblemon.snap.network.TaskProgressData;
import cobblemon.snap.scoring.ScoreRank;
import cobblemon.snap.tasks.TaskDefinition;
import cobblemon.snap.tasks.TaskRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Client-side packet handlers for receiving data from the server.
 */
public class ClientPacketHandler {

    /**
     * Caches start empty or zero, so getters return usable values before any sync arrives.
     */
    private static List<SnapdexEntryData> cachedSnapdex = new ArrayList<>();
    private static int cachedTotalPhotos = 0;
    private static int cachedSpeciesPhotographed = 0;
    private static int cachedSpeciesSeen = 0;
    private static List<String> cachedUnlockedResearch = new ArrayList<>();
    private static List<TaskDefinition> cachedTaskDefinitions = new ArrayList<>();
    private static List<TaskProgressData> cachedTasks = new ArrayList<>();
    /**
     * Indexes cachedTasks by taskId so getCachedTaskProgress can look a task up without a scan.
     */
    private static Map<String, TaskProgressData> cachedTaskProgress = new HashMap<>();

    /**
     * Handles snapdex data sync from server.
     */
    public static void handleSyncSnapdex(SyncSnapdexDataPacket packet) {
        cachedSnapdex = packet.entries();
        cachedTotalPhotos = packet.totalPhotos();
        cachedSpeciesPhotographed = packet.speciesPhotographed();
        cachedSpeciesSeen = packet.speciesSeen();
        cachedUnlockedResearch = packet.unlockedResearch();

        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Received snapdex sync ({} entries, {} photos)",
            cachedSnapdex.size(), cachedTotalPhotos);

        // Update open Snapdex screen if present
        Minecraft mc = Minecraft.getInstance();
        // Only an open SnapdexScreen is pushed the new data; otherwise it stays in the cache for
        // the getters.
        if (mc.screen instanceof SnapdexScreen screen) {
            screen.updateData(cachedSnapdex, cachedTotalPhotos, cachedSpeciesPhotographed, cachedSpeciesSeen);
        }
    }

    /**
     * Handles task sync from server.
     */
    public static void handleSyncTasks(SyncTasksPacket packet) {
        cachedTaskDefinitions = new ArrayList<>(packet.definitions());
        cachedTasks = new ArrayList<>(packet.tasks());
        // A fresh map is built on every sync, so entries for tasks missing from the new packet
        // disappear; if two tasks share a taskId, the later one wins in the map while both stay in
        // cachedTasks.
        cachedTaskProgress = new HashMap<>();
        for (TaskProgressData task : cachedTasks) {
            cachedTaskProgress.put(task.taskId(), task);
        }

        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Received task sync ({} tasks)", cachedTaskDefinitions.size());

        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof SnapdexScreen screen) {
            screen.onTasksSynced();
        }
    }

    /**
     * Handles server response after taking a photo.
     */
    public static void handlePhotoCaptured(PhotoCapturedPacket packet) {
        CobblemonSnap.LOGGER.info("SNAP CLIENT: Photo captured - {} (score: {}, photoId: {})",
            packet.species(), packet.score(), packet.photoId());

        Minecraft mc = Minecraft.getInstance();
        ScoreRank rank = ScoreRank.fromScore(packet.score());

        // Build message
        MutableComponent message = Component.empty();
        // Parts are appended in a fixed order, for example "Group Photo! NEW! Name ★ - rank (N
        // pts)" for a new shiny species with two or more Pokémon in frame.
        if (packet.pokemonInFrame() > 1) {
            message.append(Component.literal("Group Photo! ").withColor(0xFF88FF));
        }
        if (packet.isNewSpecies()) {
            message.append(Component.literal("NEW! ").withColor(0x4AFF4A));
        }
        message.append(Component.literal(capitalizeFirst(packet.species())).withColor(0xFFFFFF));
        if (packet.isShiny()) {
            message.append(Component.literal(" ★").withColor(0xFFD700));
        }
        message.append(Component.literal(" - ").withColor(0x888888));
        message.append(Component.literal(rank.getDisplayName()).withColor(rank.getColor()));
        message.append(Component.literal(" (" + packet.score() + " pts)").withColor(0xAAAAAA));
        // Skipped for a new species, where the NEW! tag is already shown.
        if (packet.isNewHighScore() && !packet.isNewSpecies()) {
            message.append(Component.literal(" - New Best!").withColor(0xFFAA00));
        }

        // Capture the photo, then show the result message
        CobblemonSnap.LOGGER.info("SNAP: Calling ScreenshotHelper.capturePhoto for {}", packet.photoId());
        // The player is checked again inside the callback because it may have left the world by
        // the time capture finishes.
        ScreenshotHelper.capturePhoto(packet.photoId(), () -> {
            if (mc.player != null) {
                mc.player.displayClientMessage(message, true);
            }
        });
    }

    /**
     * Handles open snapdex packet from server.
     */
    public static void handleOpenSnapdex() {
        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Opening Snapdex screen");
        Minecraft mc = Minecraft.getInstance();
        // Replaces whatever screen is currently open.
        mc.setScreen(new SnapdexScreen());
    }

    /**
     * Handles photo gallery data from server.
     */
    public static void handlePhotoGallery(SendPhotoGalleryPacket packet) {
        CobblemonSnap.LOGGER.debug("SNAP CLIENT: Received {} photos for {}", packet.photos().size(), packet.species());
        Minecraft mc = Minecraft.getInstance();
        // Gallery data is dropped if the Snapdex screen has been closed before the reply arrives.
        if (mc.screen instanceof SnapdexScreen screen) {
            screen.setGalleryPhotos(packet.photos());
        }
    }

    /**
     * Sends a request packet to the server.
     */
    public static void sendToServer(Object packet) {
        // When no handler is registered the packet is silently discarded.
        if (ModNetworking.HANDLER != null) {
            ModNetworking.HANDLER.sendToServer(packet);
        }
    }

    // Getters for cached data

    public static List<SnapdexEntryData> getCachedSnapdex() {
        return cachedSnapdex;
    }

    public static int getCachedTotalPhotos() {
        return cachedTotalPhotos;
    }

    public static int getCachedSpeciesPhotographed() {
        return cachedSpeciesPhotographed;
    }

    public static int getCachedSpeciesSeen() {
        return cachedSpeciesSeen;
    }

    public static List<String> getCachedUnlockedResearch() {
        return cachedUnlockedResearch;
    }

    public static List<TaskProgressData> getCachedTasks() {
        return cachedTasks;
    }

    public static List<TaskDefinition> getCachedTaskDefinitions() {
        // Falls back to the registry's task list until a sync has delivered definitions, or when a
        // sync delivered none.
        if (!cachedTaskDefinitions.isEmpty()) {
            return cachedTaskDefinitions;
        }
        return TaskRegistry.getTasks();
    }

    public static TaskProgressData getCachedTaskProgress(String taskId) {
        // Returns null for an unknown id or before the first task sync.
        return cachedTaskProgress.get(taskId);
    }

    /**
     * Handles request to delete a local photo file.
     */
    public static void handleDeletePhotoFile(DeletePhotoFilePacket packet) {
        CobblemonSnap.LOGGER.info("SNAP CLIENT: Deleting photo file {}", packet.photoId());
        ScreenshotHelper.deletePhotoFile(packet.photoId());
    }

    private static String capitalizeFirst(String s) {
        // Null and empty input come back unchanged; otherwise the rest is lowercased, so "fooBAR"
        // becomes "Foobar".
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }
}
