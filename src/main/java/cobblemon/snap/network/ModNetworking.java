/*
 * Server-side helpers that read a player's snap data from storage, turn it into packets and push
 * them through a pluggable NetworkHandler. Calls build on each other: a snapdex sync always ends
 * with a task sync. Opening the snapdex syncs first, and a successful photo delete saves, tells
 * the client to drop the file, then resyncs the snapdex and that species' gallery.
 */
package cobblemon.snap.network;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.data.SnapdexEntry;
import cobblemon.snap.tasks.TaskHandler;
import cobblemon.snap.tasks.TaskRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ModNetworking {

    /**
     * Installed from outside. While it is null, every method here returns before sending anything,
     * some after logging a warning.
     */
    public static NetworkHandler HANDLER = null;

    /**
     * Packets are passed as plain Object, so the implementation decides how to route each payload
     * type.
     */
    public interface NetworkHandler {
        void sendToPlayer(ServerPlayer player, Object packet);
        void sendToServer(Object packet);
    }

    /**
     * Turns every snapdex entry into a SnapdexEntryData, copying forms, behaviors and biomes into
     * new lists. It adds the player's totals and unlocked research, sends the result, then syncs
     * tasks, so one call refreshes both.
     */
    public static void syncSnapdexToPlayer(ServerPlayer player) {
        if (HANDLER == null) {
            CobblemonSnap.LOGGER.warn("SNAP: Network handler not initialized, cannot sync snapdex");
            return;
        }

        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
        List<SnapdexEntryData> entries = new ArrayList<>();

        for (Map.Entry<String, SnapdexEntry> entry : data.getSnapdex().entrySet()) {
            SnapdexEntry snapEntry = entry.getValue();

            entries.add(new SnapdexEntryData(
                snapEntry.getSpecies(),
                snapEntry.isSeen(),
                snapEntry.isPhotographed(),
                snapEntry.getBestScore(),
                snapEntry.hasShinyPhoto(),
                snapEntry.getResearchLevel(),
                snapEntry.getTotalPhotos(),
                new ArrayList<>(snapEntry.getDiscoveredForms()),
                new ArrayList<>(snapEntry.getCapturedBehaviors()),
                new ArrayList<>(snapEntry.getRecordedBiomes())
            ));
        }

        SyncSnapdexDataPacket packet = new SyncSnapdexDataPacket(
            entries,
            data.getTotalPhotos(),
            data.getSpeciesPhotographed(),
            data.getSpeciesSeen(),
            new ArrayList<>(data.getUnlockedResearch())
        );

        HANDLER.sendToPlayer(player, packet);

        syncTasksToPlayer(player);

        CobblemonSnap.LOGGER.debug("SNAP: Synced snapdex to player {} ({} entries)",
            player.getName().getString(), entries.size());
    }

    public static void syncTasksToPlayer(ServerPlayer player) {
        if (HANDLER == null) {
            CobblemonSnap.LOGGER.warn("SNAP: Network handler not initialized, cannot sync tasks");
            return;
        }

        // Task definitions are reloaded from the server on every sync, so the client receives the
        // current set.
        if (player != null && player.getServer() != null) {
            TaskRegistry.reloadFromServer(player.getServer());
        }

        // The completion percent is updated before the progress payloads are built, so they carry
        // the fresh value.
        TaskHandler.updateCompletionPercent(player);
        SyncTasksPacket tasksPacket = new SyncTasksPacket(
            TaskRegistry.getTasks(),
            TaskHandler.buildTaskProgressPayloads(player)
        );
        HANDLER.sendToPlayer(player, tasksPacket);
    }

    public static void notifyPhotoCapture(ServerPlayer player, PhotoData photo,
                                          boolean isNewSpecies, boolean isNewHighScore) {
        if (HANDLER == null) {
            CobblemonSnap.LOGGER.warn("SNAP SERVER: Cannot notify photo capture - HANDLER is null");
            return;
        }

        // Only summary fields go to the client; the full PhotoData was already recorded in server
        // storage.
        PhotoCapturedPacket packet = new PhotoCapturedPacket(
            photo.photoId(),
            photo.species(),
            photo.totalScore(),
            isNewSpecies,
            isNewHighScore,
            photo.isShiny(),
            photo.pokemonInFrame()
        );

        CobblemonSnap.LOGGER.info("SNAP SERVER: Sending PhotoCapturedPacket to {} (photoId: {}, species: {})",
            player.getName().getString(), photo.photoId(), photo.species());

        HANDLER.sendToPlayer(player, packet);
    }

    public static void openSnapdex(ServerPlayer player) {
        if (HANDLER == null) {
            return;
        }

        // The sync goes out before the open packet, so the data is sent ahead of the request to
        // show it.
        syncSnapdexToPlayer(player);

        OpenSnapdexPacket packet = new OpenSnapdexPacket();
        HANDLER.sendToPlayer(player, packet);
    }

    public static void sendPhotoGallery(ServerPlayer player, String species) {
        if (HANDLER == null) {
            return;
        }

        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
        // The lookup uses the lowercased species, while the packet keeps the name as given. For
        // example, "Pikachu" is looked up as "pikachu" but sent back as "Pikachu".
        SnapdexEntry entry = data.getSnapdex().get(species.toLowerCase());

        if (entry != null) {
            SendPhotoGalleryPacket packet = new SendPhotoGalleryPacket(
                species,
                entry.getAllPhotos()
            );
            HANDLER.sendToPlayer(player, packet);
            CobblemonSnap.LOGGER.debug("SNAP: Sent {} photos for {} to player {}",
                entry.getAllPhotos().size(), species, player.getName().getString());
        } else {
            // An unknown species still gets a reply with an empty list, so the client always
            // receives a gallery response.
            HANDLER.sendToPlayer(player, new SendPhotoGalleryPacket(species, new ArrayList<>()));
        }
    }

    public static void handlePhotoDelete(ServerPlayer player, UUID photoId, String species) {
        if (HANDLER == null) {
            return;
        }
        
        CobblemonSnap.LOGGER.info("SNAP: Player {} requested deletion of photo {} for species {}", 
            player.getName().getString(), photoId, species);
        
        PlayerSnapData data = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
        SnapdexEntry entry = data.getSnapdex().get(species.toLowerCase());
        
        if (entry != null) {
            boolean removed = entry.removePhoto(photoId);
            
            // On success the removal is saved before the client is told to delete the file, and
            // the snapdex and gallery are then resent so counts and photo lists match. A missing
            // photo or entry only logs a warning and sends nothing.
            if (removed) {
                CobblemonSnap.getStorage().savePlayerData(player.getUUID());
                
                // Tell the client to delete the photo file
                HANDLER.sendToPlayer(player, new DeletePhotoFilePacket(photoId));
                
                CobblemonSnap.LOGGER.info("SNAP: Successfully deleted photo {} for {} from data", photoId, species);
                
                syncSnapdexToPlayer(player);
                sendPhotoGallery(player, species);
            } else {
                CobblemonSnap.LOGGER.warn("SNAP: Photo {} not found for species {}", photoId, species);
            }
        } else {
            CobblemonSnap.LOGGER.warn("SNAP: No snapdex entry found for species {}", species);
        }
    }
}
