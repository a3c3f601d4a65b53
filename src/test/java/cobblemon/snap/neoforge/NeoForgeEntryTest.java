/*
 * Each test starts an ExampleHost in its own temporary directory and stops it afterwards. The
 * tests drive a player through host commands ("spawn", "hold", "use", "attack", ticks) and through
 * payloads sent with PacketDistributor. They then check the server's storage, the chat seen by the
 * server player and by the client's local player, the PNG the client writes, and the fields of the
 * open SnapdexScreen. The two helpers read that shared state: shown for chat and photos for stored
 * Pikachu photos.
 */
package cobblemon.snap.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.client.ClientPacketHandler;
import cobblemon.snap.client.SnapdexScreen;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.example.ExampleHost;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.network.DeletePhotoPacket;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.TakePhotoPacket;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import java.lang.reflect.Field;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod as NeoForge loads it, driven through the stand-in host: input events, item use,
 * payloads crossing the wire through their codecs, and chat commands.
 */
class NeoForgeEntryTest {
    /**
     * A fresh directory for each test. The host keeps its files under it, so the PNG check
     * resolves the photo path against it.
     */
    @TempDir
    Path dir;

    private ExampleHost host;

    @BeforeEach
    void start() {
        host = new ExampleHost(dir);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Joins every message's text into one list string. Assertions search it with contains and pass
     * the same string as the failure message, so a failure shows the whole chat.
     */
    private String shown(Player player) {
        return player.messages.stream().map(message -> message.text().getString()).toList().toString();
    }

    /**
     * The Snapdex is keyed by the lower-case "pikachu", while chat and packets use "Pikachu".
     * Callers only use it after a Pikachu photo has been taken.
     */
    private List<PhotoData> photos() {
        return CobblemonSnap.getStorage().getPlayerSnapData(host.player.getUUID()).getSnapdex().get("pikachu").getAllPhotos();
    }

    @Test
    void cameraPhotoIsStoredAndSavedAsPngOnTheClient() throws Exception {
        host.run("spawn pikachu 0 0 5");
        host.run("hold camera");
        host.run("use");
        host.run("attack");
        assertEquals(1, photos().size());
        assertTrue(shown(host.player).contains("Captured photo of Pikachu!"), shown(host.player));

        // The PNG and the client's "NEW!" message are checked only after three ticks, not right
        // after the attack.
        host.tick(3);
        assertTrue(Files.exists(dir.resolve("cobblemon_snap_photos/" + photos().get(0).photoId() + ".png")));
        assertTrue(shown(host.localPlayer).contains("NEW! Pikachu"), shown(host.localPlayer));
    }

    @Test
    void zoomFromTheWireIsHeldToTheCameraRange() throws Exception {
        // Behind the player: only a zoom below 1 would widen the cone enough to see it.
        host.run("spawn pikachu 0 0 -5");
        host.run("hold camera");
        // A raw zoom of 0.1 from the wire would widen the cone enough to see the Pokemon. "No
        // Pokemon in frame!" is expected, so the server must hold the zoom to the camera's range
        // instead of using 0.1.
        PacketDistributor.sendToServer(new TakePhotoPacket(0.1f));
        assertTrue(shown(host.player).contains("No Pokemon in frame!"), shown(host.player));
    }

    @Test
    void snapdexItemOpensTheScreenWithSyncedEntries() throws Exception {
        host.run("spawn pikachu 0 0 5");
        host.run("hold camera");
        // Captures directly at zoom 1 instead of going through the use and attack path.
        CameraItem.handlePhotoCapture(host.player, 1f);
        host.run("hold snapdex");
        // The tick comes before use, and by then the cached Snapdex is expected to hold Pikachu.
        host.tick(1);
        host.run("use");
        assertInstanceOf(SnapdexScreen.class, host.client.screen);
        assertEquals("Pikachu", ClientPacketHandler.getCachedSnapdex().get(0).species());

        PacketDistributor.sendToServer(new RequestPhotoGalleryPacket("Pikachu"));
        // The gallery reply is expected to fill the open screen's galleryPhotos with the same list
        // that storage holds.
        assertEquals(photos(), screenList("galleryPhotos"));

        // Deleting from the open Snapdex resyncs it; the grid still lists every species.
        PacketDistributor.sendToServer(new DeletePhotoPacket(photos().get(0).photoId(), "Pikachu"));
        // Even with its only photo gone, the grid keeps one entry for each registered species.
        assertEquals(PokemonSpecies.INSTANCE.getSpecies().size(), screenList("entries").size());
        assertTrue(photos().isEmpty());
    }

    /**
     * Reads a private SnapdexScreen field by reflection. The name must match the field's
     * declaration: a renamed field throws NoSuchFieldException, and a field that is not a List
     * throws ClassCastException.
     */
    private List<?> screenList(String field) throws ReflectiveOperationException {
        Field list = SnapdexScreen.class.getDeclaredField(field);
        list.setAccessible(true);
        return (List<?>) list.get(host.client.screen);
    }

    @Test
    void chatCommandReachesSnapCommands() throws Exception {
        // A chat line starting with "/" is run as a command. The expected reply says the json
        // backend is both configured and active.
        host.run("/snap storage status");
        assertTrue(shown(host.player).contains("Storage status: configured=json, active=json"), shown(host.player));
    }
}
