/*
 * Tests the task system on a bare MinecraftServer built for each test rather than on the full
 * host. BeforeAll loads the mod once so its Cobblemon event subscribers exist, and makes sure
 * Eevee is registered. BeforeEach builds the server in the temporary directory and registers
 * SnapCommands plus a test-only "mark" command that records who ran it. It then starts the mod for
 * that server, adds the player "Ash" and swaps ModNetworking.HANDLER for one that records outgoing
 * packets; AfterEach puts the handler back and stops the mod. Tests write datapack JSON, run
 * "/snap reload", advance tasks through emitted events, photos, console commands and TaskHandler
 * calls, and read progress per task id from storage.
 */
package cobblemon.snap.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.command.SnapCommands;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.example.ExampleHost;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.SyncTasksPacket;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The task system through the program's own entries: Cobblemon events, camera photos, the
 * /snap commands and the collect/claim handlers the payloads call.
 */
class TaskSystemTest {
    /**
     * Serves as the server root and, through "world", as the world folder where the datapacks go.
     */
    @TempDir
    Path dir;

    private MinecraftServer server;
    private ServerPlayer player;
    /**
     * Packets the replacement handler would have sent to a player, in send order. The first test
     * checks the last one.
     */
    private final List<Object> sent = new ArrayList<>();
    /** The mod's own handler when the host loaded it; put back so later tests use the real wire. */
    private ModNetworking.NetworkHandler previousHandler;
    /** What the test command "mark" was run with: source name and argument. */
    private final List<String> marks = new ArrayList<>();

    /**
     * PokemonSpecies.INSTANCE is shared by every test in the JVM, and register overwrites by
     * lower-case name. So Eevee is only added when no species has that name.
     */
    @BeforeAll
    static void subscribe() {
        // The mod subscribes its event handlers once per game, as the host loads it.
        ExampleHost.loadModOnce();
        if (PokemonSpecies.INSTANCE.getByName("Eevee") == null) {
            PokemonSpecies.INSTANCE.register(new Species("Eevee", 133, List.of()));
        }
    }

    @BeforeEach
    void start() {
        server = new MinecraftServer(dir, dir.resolve("world"));
        SnapCommands.register(server.getCommands().getDispatcher());
        // A test-only command taking one word. It records "source text name:argument" and returns
        // 1, so the claim test can see which source each reward command ran as.
        server.getCommands().getDispatcher().register(Commands.literal("mark")
                .then(Commands.argument("what", StringArgumentType.word()).executes(ctx -> {
                    marks.add(ctx.getSource().getTextName() + ":" + StringArgumentType.getString(ctx, "what"));
                    return 1;
                })));
        // Tests read storage through CobblemonSnap.getStorage only after this call.
        CobblemonSnap.onServerStarted(server);
        player = new ServerPlayer(server, server.overworld(), "Ash");
        server.getPlayerList().placeNewPlayer(player);
        previousHandler = ModNetworking.HANDLER;
        // Outgoing packets are recorded instead of being sent. sendToServer does nothing, since
        // these tests call the server handlers directly.
        ModNetworking.HANDLER = new ModNetworking.NetworkHandler() {
            public void sendToPlayer(ServerPlayer target, Object packet) {
                sent.add(packet);
            }

            public void sendToServer(Object packet) {
            }
        };
    }

    @AfterEach
    void stop() {
        ModNetworking.HANDLER = previousHandler;
        CobblemonSnap.onServerStopping(server);
    }

    private PlayerSnapData data() {
        return CobblemonSnap.getStorage().getPlayerSnapData(player.getUUID());
    }

    /**
     * Also called for tasks that have not advanced yet, such as "rich" before its capture. Those
     * reads expect 0 or false, so getTaskProgress has to give a record rather than null. The
     * record is live: the reset test changes it directly.
     */
    private PlayerSnapData.TaskProgress progress(String id) {
        return data().getTaskProgress(id);
    }

    private void pack(String pack, String file, String json) throws IOException {
        Path tasks = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(pack + "/data/test/tasks");
        Files.createDirectories(tasks);
        Files.writeString(tasks.resolve(file), json);
    }

    /**
     * Runs as the server's own source, whose text name the claim test expects to be "Server".
     */
    private void console(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    private Pokemon pokemon(String species) {
        return new Pokemon(PokemonSpecies.INSTANCE.getByName(species));
    }

    /**
     * Puts the Pokemon 4 blocks along +z, where zoom 1 frames it, and captures the photo.
     * Discarding the entity afterwards keeps it out of the next photo.
     */
    private void photograph(String species) {
        PokemonEntity entity = new PokemonEntity(server.overworld(), pokemon(species));
        entity.setPos(0, 0, 4);
        server.overworld().addFreshEntity(entity);
        CameraItem.handlePhotoCapture(player, 1f);
        entity.discard();
    }

    /**
     * Builds a two-actor battle, the player against one actor of the given type, and reports a
     * faint of a Pokemon that belongs to that opponent.
     */
    private void defeat(String species, ActorType opponent) {
        BattleActor other = new BattleActor(opponent);
        PokemonBattle battle = new PokemonBattle(List.of(new EntityBackedBattleActor<>(ActorType.PLAYER, player), other));
        CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, new BattlePokemon(pokemon(species), other)));
    }

    /**
     * Adds up the stack counts of the item over every slot, so apples split across several stacks
     * are counted together.
     */
    private int count(Item item) {
        Inventory inventory = player.getInventory();
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).getItem() == item) {
                total += inventory.getItem(slot).getCount();
            }
        }
        return total;
    }

    @Test
    void eachTriggerAdvancesOnlyMatchingTasksAndStopsAtTheAmount() throws IOException {
        // Adds catch_eevee (CATCH, target eevee, amount 1) to show that a catch of another species
        // leaves it at 0.
        pack("extra", "catch.json", "{\"tasks\":[{\"id\":\"catch_eevee\",\"trigger\":"
                + "{\"type\":\"CATCH\",\"target\":\"eevee\",\"amount\":1}}]}");
        console("/snap reload");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new CameraItem(new Item.Properties())));

        photograph("Eevee");
        // One Eevee photo counts for the any-species task but not for the Pikachu task.
        assertEquals(1, progress("photo_any_5").getProgress());
        assertEquals(0, progress("photo_pikachu").getProgress());
        photograph("Pikachu");
        photograph("Pikachu");
        // Two Pikachu photos still leave the amount-1 task at 1: progress stops at the amount.
        assertTrue(progress("photo_pikachu").isCompleted());
        assertEquals(1, progress("photo_pikachu").getProgress());
        assertEquals(3, progress("photo_any_5").getProgress());
        // snapdex_10 is expected to hold the percent of registered species photographed, using
        // integer division. Two species were photographed, so 25 species give 200/25 = 8 (not
        // done) and 20 give 10 (done). Min caps the value at the amount of 10.
        int percent = 200 / PokemonSpecies.INSTANCE.getSpecies().size();
        assertEquals(Math.min(10, percent), progress("snapdex_10").getProgress());
        assertEquals(percent >= 10, progress("snapdex_10").isCompleted());

        // Four catches against catch_any_3 stop at 3. Since they are all Pikachu, catch_eevee
        // stays at 0.
        for (int i = 0; i < 4; i++) {
            CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon("Pikachu"), player));
        }
        assertEquals(3, progress("catch_any_3").getProgress());
        assertTrue(progress("catch_any_3").isCompleted());
        assertEquals(0, progress("catch_eevee").getProgress());

        // A faint in an NPC battle does not count. Six wild faints then stop defeat_any_5 at 5,
        // and a chat line containing "Wild Battler" is expected.
        defeat("Eevee", ActorType.NPC);
        assertEquals(0, progress("defeat_any_5").getProgress());
        for (int i = 0; i < 6; i++) {
            defeat("Eevee", ActorType.WILD);
        }
        assertEquals(5, progress("defeat_any_5").getProgress());
        assertTrue(player.messages.stream().anyMatch(m -> m.text().getString().contains("Wild Battler")));
        assertEquals(0, progress("collect_apples").getProgress());
        // The last packet sent is expected to be a SyncTasksPacket, so the progress changes are
        // pushed to the player.
        assertInstanceOf(SyncTasksPacket.class, sent.get(sent.size() - 1));
    }

    @Test
    void datapackFilesReplaceRemoveAndAddWhileABrokenFileIsSkipped() throws IOException {
        // a_base sets replace_defaults, so no default task survives. It also turns off dollar
        // rewards for its own tasks and defines keep (50 dollars) and gone.
        pack("a_base", "base.json", "{\"replace_defaults\":true,\"cobbledollars_rewards\":false,\"tasks\":["
                + "{\"id\":\"keep\",\"title\":\"Keep\",\"trigger\":{\"type\":\"PHOTOGRAPH\",\"amount\":1},"
                + "\"reward\":{\"cobble_dollars\":\"50\"}},"
                + "{\"id\":\"gone\",\"trigger\":{\"type\":\"CATCH\",\"amount\":1}}]}");
        // b_more/a.json removes gone, redefines keep with a new title and an amount of 3, adds
        // new_one, and adds odd with the trigger type FLY. Odd is expected to be dropped.
        pack("b_more", "a.json", "{\"remove\":[\"gone\"],\"tasks\":["
                + "{\"id\":\"keep\",\"title\":\"Keep more\",\"trigger\":{\"type\":\"PHOTOGRAPH\",\"amount\":3}},"
                + "{\"id\":\"odd\",\"trigger\":{\"type\":\"FLY\",\"amount\":1}},"
                + "{\"id\":\"new_one\",\"trigger\":{\"type\":\"COLLECT_ITEM\",\"amount\":2,\"item_id\":\"minecraft:bread\"},"
                + "\"reward\":{\"item_rewards\":[{\"item\":\"minecraft:diamond\",\"count\":1}],\"cobble_dollars\":\"75\"}}]}");
        // Cut-off JSON. The file is expected to be skipped whole, so its replace_defaults does not
        // wipe the tasks loaded before it.
        pack("b_more", "b.json", "{\"replace_defaults\":true,\"tasks\":[");
        // c_cd keeps its 9-dollar reward. d_off switches dollars off for its own task only, so
        // unpaid ends up with none.
        pack("c_cd", "cd.json", "{\"tasks\":[{\"id\":\"paid\",\"trigger\":{\"type\":\"DEFEAT\",\"amount\":1},"
                + "\"reward\":{\"cobble_dollars\":\"9\"}}]}");
        pack("d_off", "off.json", "{\"cobbledollars_rewards\":false,\"tasks\":[{\"id\":\"unpaid\","
                + "\"trigger\":{\"type\":\"DEFEAT\",\"amount\":1},\"reward\":{\"cobble_dollars\":\"9\"}}]}");

        console("/snap reload");

        List<TaskDefinition> tasks = TaskRegistry.getTasks();
        // keep stays first although b_more redefines it, and no task named odd or gone is left.
        assertEquals(List.of("keep", "new_one", "paid", "unpaid"), tasks.stream().map(TaskDefinition::getId).toList());
        // The later definition wins for the same id: "Keep more", with an amount of 3.
        assertEquals("Keep more", tasks.get(0).getTitle());
        assertEquals(3, tasks.get(0).getTrigger().getAmount());
        assertEquals("minecraft:bread", tasks.get(1).getTrigger().getItemId());
        assertEquals("minecraft:diamond", tasks.get(1).getReward().getItemRewards().get(0).getItemId());
        assertEquals(BigInteger.valueOf(75), tasks.get(1).getReward().getCobbleDollars());
        assertEquals(BigInteger.valueOf(9), tasks.get(2).getReward().getCobbleDollars());
        assertFalse(tasks.get(3).getReward().hasCobbleDollars());
    }

    @Test
    void exportedDefaultsReloadAsTheSameTasks() {
        console("/snap tasks exportdefaults");
        console("/snap reload");

        List<TaskDefinition> expected = TaskRegistry.getDefaultTasks();
        List<TaskDefinition> actual = TaskRegistry.getTasks();
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            TaskDefinition e = expected.get(i);
            TaskDefinition a = actual.get(i);
            // List.of rejects null elements, so the target and item id, which may be null, go
            // through String.valueOf and compare as "null".
            assertEquals(List.of(e.getId(), e.getTitle(), e.getDescription(), e.getTrigger().getType(),
                            String.valueOf(e.getTrigger().getTarget()), e.getTrigger().getAmount(),
                            String.valueOf(e.getTrigger().getItemId()), e.getReward().getCobbleDollars()),
                    List.of(a.getId(), a.getTitle(), a.getDescription(), a.getTrigger().getType(),
                            String.valueOf(a.getTrigger().getTarget()), a.getTrigger().getAmount(),
                            String.valueOf(a.getTrigger().getItemId()), a.getReward().getCobbleDollars()));
            // Item rewards compare as "id x count" strings, for example "minecraft:diamondx1".
            assertEquals(e.getReward().getItemRewards().stream().map(r -> r.getItemId() + "x" + r.getCount()).toList(),
                    a.getReward().getItemRewards().stream().map(r -> r.getItemId() + "x" + r.getCount()).toList());
            // The exporter adds its example command to the first task only.
            assertEquals(i == 0 ? List.of("[server] give {player} cobblemon:poke_ball 5") : e.getReward().getCommandRewards(),
                    a.getReward().getCommandRewards());
        }
    }

    @Test
    void resetKeepsCompletedButUnclaimedTasks() {
        // Sets up three cases: catch_any_3 completed but not claimed, defeat_any_5 completed and
        // claimed, and photo_any_5 part done at 2.
        progress("catch_any_3").setProgress(3);
        progress("catch_any_3").setCompleted(true);
        progress("defeat_any_5").setProgress(5);
        progress("defeat_any_5").setCompleted(true);
        progress("defeat_any_5").setRewardClaimed(true);
        progress("photo_any_5").setProgress(2);

        // After the reset, the unclaimed completion is kept, the claimed task is cleared to not
        // completed and not claimed, and the part-done task goes back to 0.
        console("/snap tasks reset Ash");

        assertTrue(progress("catch_any_3").isCompleted());
        assertEquals(3, progress("catch_any_3").getProgress());
        assertFalse(progress("defeat_any_5").isCompleted());
        assertFalse(progress("defeat_any_5").isRewardClaimed());
        assertEquals(0, progress("photo_any_5").getProgress());
    }

    @Test
    void collectTakesOnlyTheMissingItems() {
        Inventory inventory = player.getInventory();
        // Takes all 5 apples, since 5 are still missing to reach the task's 8, and leaves the
        // bread alone.
        inventory.setItem(0, new ItemStack(Items.APPLE, 5));
        inventory.setItem(1, new ItemStack(Items.BREAD, 4));
        TaskHandler.collectTaskItems(player, "collect_apples");
        assertEquals(5, progress("collect_apples").getProgress());
        assertEquals(0, count(Items.APPLE));

        inventory.setItem(2, new ItemStack(Items.APPLE, 2));
        inventory.setItem(3, new ItemStack(Items.APPLE, 4));
        // Now only 3 are missing. Of the 6 apples in two stacks, 3 are taken, so progress reaches
        // 8 and 3 apples remain.
        TaskHandler.collectTaskItems(player, "collect_apples");
        assertEquals(8, progress("collect_apples").getProgress());
        assertTrue(progress("collect_apples").isCompleted());
        assertEquals(3, count(Items.APPLE));
        assertEquals(4, count(Items.BREAD));
    }

    @Test
    void claimNeedsACompletedTaskAndGivesItsRewardOnce() throws IOException {
        // rich completes on one catch and pays 2 diamonds, 250 dollars and three commands: one
        // prefixed "[player]", one "[server]" and one with no prefix.
        pack("rewards", "r.json", "{\"tasks\":[{\"id\":\"rich\",\"trigger\":{\"type\":\"CATCH\",\"amount\":1},"
                + "\"reward\":{\"item_rewards\":[{\"item\":\"minecraft:diamond\",\"count\":2}],"
                + "\"command_rewards\":[\"[player] mark {player}\",\"[server] mark s_{player}\",\"mark plain\"],"
                + "\"cobble_dollars\":\"250\"}}]}");
        console("/snap reload");

        // Claiming before completion gives no diamonds and leaves the task unclaimed.
        TaskHandler.claimTaskReward(player, "rich");
        assertEquals(0, count(Items.DIAMOND));
        assertFalse(progress("rich").isRewardClaimed());

        CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon("Eevee"), player));
        // Two claims after completion pay only once: 2 diamonds and one mark per command.
        TaskHandler.claimTaskReward(player, "rich");
        TaskHandler.claimTaskReward(player, "rich");

        assertEquals(2, count(Items.DIAMOND));
        // "[player]" runs as Ash, "[server]" and the unprefixed command run as the server, and
        // {player} becomes Ash each time.
        assertEquals(List.of("Ash:Ash", "Server:s_Ash", "Server:plain"), marks);
        assertEquals(BigInteger.valueOf(250), player.cobbleDollars$getCobbleDollars());
        assertTrue(progress("rich").isRewardClaimed());
    }
}
