/*
 * Drives storage through the mod's own entry points: camera shots, photo deletion and the /snap
 * storage commands, on a MinecraftServer whose world and config sit in a per-test temporary
 * folder. Before each test a player with a camera in hand joins, and ModNetworking.HANDLER is
 * swapped for one that records every packet sent to players; after each test the earlier handler
 * is put back and the stopping hook runs. Each test calls onServerStarted itself, once its files
 * are in place, then checks packets, command messages, or a new SnapdexStorage over the same
 * folder, which shows what reached disk.
 */
package cobblemon.snap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.command.SnapCommands;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.SnapdexEntry;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.network.DeletePhotoFilePacket;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.PhotoCapturedPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.network.SyncSnapdexDataPacket;
import cobblemon.snap.storage.SnapdexStorage;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Storage through the mod's own callers: camera shots, photo deletion and the storage commands,
 * on a stand-in server whose world lives in a temporary folder.
 */
class SnapCoreStorageTest {
    /**
     * JUnit makes a new folder per test, so no world or player file carries over.
     */
    @TempDir
    Path dir;

    private MinecraftServer server;
    private ServerPlayer player;
    /**
     * Every packet sent to any player, in order; last searches it from the end.
     */
    private final List<Object> sent = new ArrayList<>();
    /** The mod's own handler when the host loaded it; put back so later tests use the real wire. */
    private ModNetworking.NetworkHandler previousHandler;

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(dir, dir.resolve("world"));
        SnapCommands.register(server.getCommands().getDispatcher());
        player = new ServerPlayer(server, server.overworld(), "Ash");
        // 4 is the highest permission level, so the storage commands are not refused for
        // permission.
        player.setPermissionLevel(4);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new CameraItem(new Item.Properties())));
        server.getPlayerList().placeNewPlayer(player);
        server.overworld().addFreshEntity(player);
        // Kept before the swap so stopServer can restore it.
        previousHandler = ModNetworking.HANDLER;
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            @Override
            public void sendToPlayer(ServerPlayer target, Object packet) {
                sent.add(packet);
            }

            @Override
            public void sendToServer(Object packet) {
            }
        };
    }

    @AfterEach
    void stopServer() {
        ModNetworking.HANDLER = previousHandler;
        CobblemonSnap.onServerStopping(server);
    }

    /** A wild Pokemon straight ahead of the player (who looks along +z), at eye height, facing the player. */
    private PokemonEntity spawn(String species, double z) {
        PokemonEntity entity = new PokemonEntity(server.overworld(), new Pokemon(new Species(species, 25, List.of())));
        // With x at 0 and the entity's eyes at the player's eye height it stands dead ahead at
        // angle 0; yaw 180 turns it to face back along -z toward the player.
        entity.setPos(0, player.getEyeHeight() - entity.getEyeHeight(), z);
        entity.setYRot(180f);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    private PhotoCapturedPacket shoot() {
        CameraItem.handlePhotoCapture(player, 1f);
        return last(PhotoCapturedPacket.class);
    }

    /**
     * Returns the latest packet of that type, or null when none was sent.
     */
    private <T> T last(Class<T> type) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        return null;
    }

    private Path playerFile() {
        return server.getWorldPath(LevelResource.ROOT).resolve("cobblemon_snap/players/" + player.getUUID() + ".json");
    }

    /**
     * A new storage over the same world root and config has nothing cached, so what it returns was
     * read from disk.
     */
    private SnapdexStorage reopen() {
        return new SnapdexStorage(server.getWorldPath(LevelResource.ROOT), dir.resolve("config/cobblemon_snap.json"));
    }

    private List<String> command(String command) {
        // Cleared first so only this command's lines come back.
        player.messages.clear();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return player.messages.stream().map(Player.Message::text).map(Component::getString).toList();
    }

    @Test
    void aShotIsScoredRecordedSavedAndReadBackByANewStorage() {
        CobblemonSnap.onServerStarted(server);
        spawn("Pikachu", 4);

        PhotoCapturedPacket packet = shoot();
        // Distance 4, angle 0 and facing give the full 600 base; standing and idle add no bonus.
        assertEquals(600, packet.score());
        // Waits for queued saves, with a limit of 5000, before reading the file back.
        assertTrue(CobblemonSnap.getStorage().flushPendingSaves(5000));

        SnapdexEntry entry = reopen().getPlayerSnapData(player.getUUID()).getSnapdex().get("pikachu");
        assertTrue(entry.isSeen() && entry.isPhotographed());
        assertEquals(packet.photoId(), entry.getAllPhotos().get(0).photoId());
        assertEquals(600, entry.getBestScore());
        assertEquals(1, entry.getResearchLevel());
        assertEquals(Set.of("STAND", "IDLE"), entry.getCapturedBehaviors());
        assertEquals(Set.of("minecraft:plains"), entry.getRecordedBiomes());
    }

    @Test
    void theShotRecordsTimeWeatherBiomeAndBehaviour() {
        CobblemonSnap.onServerStarted(server);
        PokemonEntity pikachu = spawn("Pikachu", 4);
        // 36500 wraps to 12500 of the day: sunset. Thunder wins over the rain it comes with.
        server.overworld().setDayTime(36500);
        server.overworld().setWeather(true, true);
        server.overworld().setBiome(pikachu.blockPosition(), "minecraft:forest");
        pikachu.getBrain().setActiveActivity(new Activity("panic"));
        pikachu.setCurrentPoseType(PoseType.SLEEP);

        PhotoCapturedPacket packet = shoot();
        PhotoData photo = CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID())
                .getSnapdex().get("pikachu").getAllPhotos().get(0);
        assertEquals(List.of("SUNSET", "THUNDER", "minecraft:forest", "PANIC", "SLEEP"),
                List.of(photo.timeOfDay(), photo.weather(), photo.biome(), photo.activity(), photo.poseType()));
        // Distance and angle match a plain shot worth 600, so the 150 above it comes from what
        // this test changed.
        assertEquals(750, packet.score());
    }

    @Test
    void newSpeciesAndNewBestAreJudgedAgainstThePhotosBeforeTheShot() {
        CobblemonSnap.onServerStarted(server);
        PokemonEntity pikachu = spawn("Pikachu", 4);

        PhotoCapturedPacket first = shoot();
        assertTrue(first.isNewSpecies() && first.isNewHighScore());

        pikachu.setPos(0, pikachu.position().y, 18);
        PhotoCapturedPacket farther = shoot();
        // Distance 18 lies between the full-score edge 4 and the zero edge 32, so the score drops
        // to 450.
        assertEquals(450, farther.score());
        assertFalse(farther.isNewSpecies() || farther.isNewHighScore());

        pikachu.setPos(0, pikachu.position().y, 3);
        // Distance 3 is inside the 4 edge, so it scores the same 600 as the first shot.
        assertFalse(shoot().isNewHighScore(), "equal to the best is no new best");

        pikachu.getPokemon().setShiny(true);
        PhotoCapturedPacket shiny = shoot();
        // Shininess adds a bonus on top of 600, beating the best, while the species is already
        // known.
        assertTrue(shiny.isNewHighScore());
        assertFalse(shiny.isNewSpecies());
    }

    @Test
    void deletingTheLastPhotoLeavesTheSpeciesSeenButNotPhotographed() {
        CobblemonSnap.onServerStarted(server);
        spawn("Pikachu", 4);
        UUID photoId = shoot().photoId();

        ModNetworking.handlePhotoDelete(player, photoId, "Pikachu");
        // Deletion sends the player the removed photo's id and a fresh Snapdex sync.
        assertEquals(photoId, last(DeletePhotoFilePacket.class).photoId());
        SyncSnapdexDataPacket sync = last(SyncSnapdexDataPacket.class);
        SnapdexEntryData synced = sync.entries().get(0);
        assertTrue(synced.seen());
        assertFalse(synced.photographed());
        // With no photos left the best score falls back to 0 and only seen stays set.
        assertEquals(0, synced.bestScore());
        assertEquals(List.of(1, 0), List.of(sync.speciesSeen(), sync.speciesPhotographed()));

        // A second delete of the same id removes nothing, so nothing more is sent.
        int before = sent.size();
        ModNetworking.handlePhotoDelete(player, photoId, "Pikachu");
        assertEquals(before, sent.size());

        assertTrue(CobblemonSnap.getStorage().flushPendingSaves(5000));
        // Read back from disk, the deletion has been saved too.
        SnapdexEntry stored = reopen().getPlayerSnapData(player.getUUID()).getSnapdex().get("pikachu");
        assertTrue(stored.isSeen());
        assertFalse(stored.isPhotographed());
    }

    @Test
    void anUnreadableFileBlocksThePlayerIsNeverOverwrittenAndIsRecovered() throws Exception {
        Files.createDirectories(playerFile().getParent());
        // A cut-off JSON file for this player, and a config asking for the sql backend.
        Files.writeString(playerFile(), "{\"snapdex\": {");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cobblemon_snap.json"), "{\"storage_backend\": \"sql\"}");
        CobblemonSnap.onServerStarted(server);
        spawn("Pikachu", 4);

        // The player plays on with empty data; the shot counts but is not written over the file.
        assertTrue(shoot().isNewSpecies());
        assertTrue(CobblemonSnap.getStorage().flushPendingSaves(5000));
        assertEquals("{\"snapdex\": {", Files.readString(playerFile()));
        // Status shows sql configured but json active, and one blocked player.
        assertEquals(List.of("Storage status: configured=sql, active=json, blocked=1, pending=0, workers=0, cached=1"),
                command("/snap storage status"));
        // The player's line in the blocked listing begins with its UUID and a reason.
        assertTrue(command("/snap storage blocked").get(1).startsWith(player.getUUID() + " reason="));

        // Recovery by name unblocks the player, after which the data holding the shot is written.
        List<String> recovered = command("/snap storage recover Ash");
        assertTrue(recovered.get(0).startsWith("Recovered " + player.getUUID()), recovered.toString());
        assertTrue(CobblemonSnap.getStorage().flushPendingSaves(5000));
        assertTrue(reopen().getPlayerSnapData(player.getUUID()).getSnapdex().get("pikachu").isPhotographed());
        // The broken file is kept, unchanged, as the only other file in the folder.
        try (Stream<Path> files = Files.list(playerFile().getParent())) {
            List<Path> aside = files.filter(file -> !file.equals(playerFile())).toList();
            assertEquals(1, aside.size());
            assertEquals("{\"snapdex\": {", Files.readString(aside.get(0)));
        }

        // A second recovery, by UUID, finds nothing to do.
        assertEquals(List.of("Player " + player.getUUID() + " is not blocked."),
                command("/snap storage recover " + player.getUUID()));

        // A player who is offline is recovered by UUID.
        UUID offline = UUID.randomUUID();
        Files.writeString(playerFile().resolveSibling(offline + ".json"), "{");
        // Loading the unreadable file blocks this UUID although the player is not online.
        CobblemonSnap.getStorage().getPlayerSnapData(offline);
        List<String> offlineRecovered = command("/snap storage recover " + offline);
        assertTrue(offlineRecovered.get(0).startsWith("Recovered " + offline), offlineRecovered.toString());
    }

    private static PhotoData photo(int i) {
        return new PhotoData(UUID.randomUUID(), i, "Eevee", "Normal", false, "GENDERLESS", 5, Set.of(), 4f, 0f,
                "STAND", "IDLE", true, "minecraft:plains", "DAY", "CLEAR", "minecraft:overworld", 1, List.of(),
                600, 0, 600);
    }

    /**
     * Twenty players each get a 1000-photo save followed at once by one more recorded photo, so a
     * second save can be queued while the first is still running.
     */
    @Test
    void flushReturnsOnceEveryQueuedSaveIsWritten() {
        CobblemonSnap.onServerStarted(server);
        SnapdexStorage storage = CobblemonSnap.getStorage();
        List<UUID> players = new ArrayList<>();
        for (int p = 0; p < 20; p++) {
            UUID uuid = UUID.randomUUID();
            players.add(uuid);
            SnapdexEntry eevee = storage.getPlayerSnapData(uuid).getOrCreateEntry("Eevee");
            for (int i = 0; i < 1000; i++) {
                eevee.addPhoto(photo(i));
            }
            storage.savePlayerData(uuid);
            // Queued while the large first save of this player may still be written.
            storage.recordPhoto(uuid, photo(1000));
        }

        // Flush must wait for both saves of each player; 1001 photos after reopening shows the
        // later save was neither lost nor overwritten by the earlier, larger one.
        assertTrue(storage.flushPendingSaves(10_000));
        // Nothing is left queued and no worker is left running.
        assertEquals(0, storage.getPendingSaveCount());
        assertEquals(0, storage.getActiveSaveWorkerCount());
        SnapdexStorage reopened = reopen();
        for (UUID uuid : players) {
            assertEquals(1001, reopened.getPlayerSnapData(uuid).getTotalPhotos());
        }
    }
}
