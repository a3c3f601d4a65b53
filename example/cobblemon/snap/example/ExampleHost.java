/*
 * Drives the mod from a line-based host loop. main builds one host, echoes each stdin action,
 * hands it to run, then prints the messages and screen changes the player saw. Construction loads
 * the mod and test species once per process, starts the server, posts command registration and
 * server start, and joins one operator player on both server and client sides. Actions share the
 * held item, look angles, mouse position and open client screen. Most actions go either to the
 * open screen or to NeoForge and Cobblemon events.
 */
package cobblemon.snap.example;

import cobblemon.snap.neoforge.CobblemonSnapNeoForge;
import cobblemon.snap.registry.ModItems;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedPreEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.evolution.requirements.LevelRequirement;
import com.cobblemon.mod.common.pokemon.evolution.variants.LevelUpEvolution;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's part and no more: loads the mod as NeoForge would, runs a stand-in server and client
 * with one player, and plays host actions read one a line from stdin, printing what the player
 * would see.
 */
public final class ExampleHost {
    /**
     * Key code the esc action hands to the open screen's keyPressed.
     */
    private static final int ESCAPE_KEY = 256;
    /** The game runs 20 ticks a second. */
    private static final long TICK_NANOS = 50_000_000L;
    /**
     * Set under the class lock taken by loadModOnce, so later hosts in the same process skip
     * registration.
     */
    private static boolean modLoaded;

    public final Minecraft client;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;
    /**
     * Last screen printShown reported, compared by identity so only changes are printed.
     */
    private Screen shownScreen;
    /**
     * Pointer position kept between actions; click sets it, and scroll, tick, click and render
     * without coordinates reuse it.
     */
    private int mouseX;
    private int mouseY;

    /** Starts a server on {@code runDir/world} and joins one operator player from a client in {@code runDir}. */
    public ExampleHost(Path runDir) {
        // Must come before the server is built, so the mod's command and server-start listeners
        // are on the bus when those events are posted below.
        loadModOnce();
        client = new Minecraft(runDir.toFile());
        server = new MinecraftServer(runDir, runDir.resolve("world"));
        // Posted in this order: command registration first, then server start, which makes
        // CobblemonSnap open its storage and load tasks for this server.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = new ServerPlayer(server, server.overworld(), "Player");
        // Level 4 makes the player an operator, so slash lines run through the player's source can
        // use op-only commands.
        player.setPermissionLevel(4);
        server.getPlayerList().placeNewPlayer(player);
        // The client-side player has the same name and is built with a packet listener around the
        // server player; each side keeps its own held item, rotation and messages, which is why
        // actions set both.
        localPlayer = new LocalPlayer(new Level(true, Level.OVERWORLD), "Player", new ClientPacketListener(player));
        client.player = localPlayer;
    }

    /** The mod and Cobblemon's species load once per game, as they do in one run of the real one. */
    public static synchronized void loadModOnce() {
        if (modLoaded) {
            return;
        }
        // Set before any registration, so a failure partway through is not retried by the next
        // host.
        modLoaded = true;
        IEventBus modBus = new IEventBus();
        // The mod constructor adds its registrations and game-bus listeners; the two mod-bus
        // events below then let the deferred items and the payload handlers register.
        new CobblemonSnapNeoForge(modBus);
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());

        // Later lookups such as getByName("ivysaur") use lower-case names.
        Species bulbasaur = species("Bulbasaur", 1, "A strange seed was planted on its back at birth.");
        species("Ivysaur", 2, "The bulb on its back grows by drawing energy.");
        species("Venusaur", 3, "Its plant blooms when it is absorbing solar energy.");
        Species pikachu = species("Pikachu", 25, "It stores electricity in the sacs on its cheeks.");
        Species vulpix = species("Vulpix", 37, "At birth, it has just one white tail.");
        // Vulpix gets its standard form plus an Alola form with the alolan aspect, giving it two
        // forms to tell apart.
        vulpix.getForms().add(vulpix.getStandardForm());
        vulpix.getForms().add(new FormData("Alola", List.of("alolan")));
        // Bulbasaur evolves to Ivysaur at level 16, and Ivysaur to Venusaur at 32.
        bulbasaur.getStandardForm().getEvolutions().add(new LevelUpEvolution(
                new PokemonProperties("ivysaur", Set.of()), List.of(new LevelRequirement(16))));
        PokemonSpecies.INSTANCE.getByName("ivysaur").getStandardForm().getEvolutions().add(new LevelUpEvolution(
                new PokemonProperties("venusaur", Set.of()), List.of(new LevelRequirement(32))));
        // Pikachu is added to the world spawn pool in the common bucket, limited to
        // minecraft:forest.
        CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL().addDetail(new PokemonSpawnDetail(
                new PokemonProperties(pikachu.getName().toLowerCase(), Set.of()), 10f, 5f, new SpawnBucket("common"),
                Set.of(ResourceLocation.parse("minecraft:forest"))));
    }

    /**
     * Returns the registered species so callers can add forms and evolutions; the species action
     * also uses it at run time.
     */
    private static Species species(String name, int dexNumber, String... dexLines) {
        Species species = new Species(name, dexNumber, List.of(dexLines));
        PokemonSpecies.INSTANCE.register(species);
        return species;
    }

    /**
     * Posts server stopping, which makes the mod wait up to its flush timeout for queued Snapdex
     * saves.
     */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /**
     * An unknown name throws, and main reports that as a bad action instead of passing null on.
     */
    private Pokemon pokemon(String speciesName) {
        Species species = PokemonSpecies.INSTANCE.getByName(speciesName);
        if (species == null) {
            throw new IllegalArgumentException("Unknown species " + speciesName);
        }
        return new Pokemon(species);
    }

    /**
     * A fresh Pikachu owned by the player, which the shiny, exp and friendship actions hand to
     * their events.
     */
    private Pokemon ownedPokemon() {
        Pokemon pokemon = pokemon("pikachu");
        pokemon.setOwnerPlayer(player);
        return pokemon;
    }

    /** Plays one host action; the verbs are listed in the README. */
    public void run(String line) throws IOException {
        // Splits on any run of whitespace after trimming, so words[0] is the verb.
        String[] words = line.trim().split("\\s+");
        // The slash test runs on the untrimmed line, so a leading space sends a command to the
        // switch, where it is an unknown verb.
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            return;
        }
        switch (words[0]) {
            case "spawn" -> spawn(words);
            case "species" -> {
                // A limit of 4 keeps all text after the dex number as one dex line with its
                // spaces; with no dex text, the copied range is empty.
                String[] parts = line.trim().split("\\s+", 4);
                species(parts[1], integer(parts[2]), Arrays.copyOfRange(parts, 3, parts.length));
                System.out.println("Registered " + parts[1] + " #" + parts[2]);
            }
            case "block" -> server.overworld().setBlock(new BlockPos(integer(words[1]), integer(words[2]), integer(words[3])), true);
            case "look" -> {
                // Yaw comes first, then pitch, set on both players so each side sees the same look
                // direction.
                for (Player each : List.of(player, localPlayer)) {
                    each.setYRot(Float.parseFloat(words[1]));
                    each.setXRot(Float.parseFloat(words[2]));
                }
            }
            // The count defaults to 1 when only the item is given.
            case "hold" -> hold(words[1], words.length > 2 ? integer(words[2]) : 1);
            case "use" -> useOrAttack(false);
            case "attack" -> useOrAttack(true);
            case "scroll" -> scroll(Double.parseDouble(words[1]));
            case "click" -> {
                // The position is kept even with no screen open; the third word is the mouse
                // button.
                mouseX = integer(words[1]);
                mouseY = integer(words[2]);
                if (client.screen != null) {
                    clickScreen(integer(words[3]));
                }
            }
            case "esc" -> {
                if (client.screen != null) {
                    client.screen.keyPressed(ESCAPE_KEY, 0, 0);
                }
            }
            // One tick when no count is given.
            case "tick" -> tick(words.length > 1 ? integer(words[1]) : 1);
            // Runs the rest of the line from the server's own source rather than the player's; 7
            // is the length of "console", so "console /say hi" gives "/say hi".
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                    line.substring(line.indexOf("console") + 7).trim());
            // Emits a capture of a fresh Pokemon of the named species by the player, with no ball
            // or battle involved.
            case "catch" -> CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon(words[1]), player));
            case "defeat" -> {
                // A battle of the player against a wild actor, whose fainted Pokemon is of the
                // named species, is enough to emit the faint event.
                BattleActor wild = new BattleActor(ActorType.WILD);
                PokemonBattle battle = new PokemonBattle(List.of(new EntityBackedBattleActor<>(ActorType.PLAYER, player), wild));
                CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, new BattlePokemon(pokemon(words[1]), wild)));
            }
            // Prints the value before and after the mod's handlers; the next three actions follow
            // the same pattern of emitting an event and reading back its result.
            case "ball" -> System.out.println("Catch rate: " + words[1] + " -> "
                    + CobblemonEvents.POKEMON_CATCH_RATE.emit(new PokemonCatchRateEvent(player, Float.parseFloat(words[1]))).getCatchRate());
            // The input is the N of 1 in N; calculate applies the handlers' changes for this
            // player.
            case "shiny" -> System.out.println("Shiny rate: 1 in " + words[1] + " -> 1 in "
                    + CobblemonEvents.SHINY_CHANCE_CALCULATION.emit(new ShinyChanceCalculationEvent(Float.parseFloat(words[1]), ownedPokemon())).calculate(player));
            case "exp" -> System.out.println("Experience: " + words[1] + " -> "
                    + CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.emit(new ExperienceGainedPreEvent(ownedPokemon(), integer(words[1]))).getExperience());
            // The first number is the current friendship, and the second is the proposed new value
            // the handlers may change.
            case "friendship" -> {
                Pokemon pokemon = ownedPokemon();
                pokemon.setFriendship(integer(words[1]));
                System.out.println("Friendship: " + words[1] + " -> "
                        + CobblemonEvents.FRIENDSHIP_UPDATED.emit(new FriendshipUpdatedEvent(pokemon, integer(words[2]))).getNewFriendship());
            }
            case "inventory" -> {
                // Lists only non-empty slots with their index, then the balance read through the
                // player's CobbleDollars accessor.
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                    if (!player.getInventory().getItem(slot).isEmpty()) {
                        System.out.println("Slot " + slot + ": " + player.getInventory().getItem(slot));
                    }
                }
                System.out.println("CobbleDollars: " + player.cobbleDollars$getCobbleDollars());
            }
            // Coordinates are used only when both are given (more than three words); otherwise the
            // current mouse position is used.
            case "render" -> render(new File(words[1]), words.length > 3 ? integer(words[2]) : mouseX, words.length > 3 ? integer(words[3]) : mouseY);
            default -> System.out.println("Unknown action: " + words[0]);
        }
    }

    private void spawn(String[] words) {
        Pokemon pokemon = pokemon(words[1]);
        // Words are species x y z, then the options shiny and level N in any order, starting at
        // index 5.
        for (int i = 5; i < words.length; i++) {
            if (words[i].equals("shiny")) {
                pokemon.setShiny(true);
            } else if (words[i].equals("level")) {
                // ++i consumes the number so it is not read as an option; a trailing level word
                // throws an index error, which main reports.
                pokemon.setLevel(integer(words[++i]));
            }
        }
        PokemonEntity entity = new PokemonEntity(server.overworld(), pokemon);
        entity.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        // Wild Pokemon turn to look at a player nearby.
        double dx = player.position().x - entity.position().x;
        double dz = player.position().z - entity.position().z;
        // atan2(-dx, dz) gives Minecraft yaw, where 0 faces +z: a player due east (dx 1, dz 0)
        // gives -90.
        entity.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        server.overworld().addFreshEntity(entity);
        System.out.println("Spawned " + pokemon.getSpecies().getName() + (pokemon.getShiny() ? " (shiny)" : "")
                + " at " + entity.position());
    }

    private void hold(String what, int count) {
        // camera and snapdex name the mod's items; anything else is read as a registry id such as
        // minecraft:stick.
        Item item = switch (what) {
            case "camera" -> ModItems.CAMERA.get();
            case "snapdex" -> ModItems.SNAPDEX.get();
            default -> BuiltInRegistries.ITEM.get(ResourceLocation.parse(what));
        };
        // Each side gets its own stack, so the client and server players hold separate copies.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        localPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        System.out.println("Holding " + player.getItemInHand(InteractionHand.MAIN_HAND));
    }

    /** On an open screen a click at the mouse; in game the key mapping, then the item on both sides. */
    private void useOrAttack(boolean attack) {
        if (client.screen != null) {
            // On a screen, attack is button 0 and use is button 1.
            clickScreen(attack ? 0 : 1);
            return;
        }
        // The key-mapping event is posted for both, so listeners can cancel either; attack always
        // stops here, since only use goes on to the item.
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(attack)).isCanceled() || attack) {
            return;
        }
        Item item = localPlayer.getItemInHand(InteractionHand.MAIN_HAND).getItem();
        // Client side first, then server; SnapdexItem acts only on the server call.
        item.use(localPlayer.level(), localPlayer, InteractionHand.MAIN_HAND);
        item.use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    private void scroll(double deltaY) {
        if (client.screen != null) {
            drawFrame(mouseX, mouseY); // as before a click, see clickScreen
            client.screen.mouseScrolled(mouseX, mouseY, 0, deltaY);
        } else if (!NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(deltaY)).isCanceled()) {
            // Moves the hotbar slot opposite to the delta, wrapping in 0..8: from slot 0, a delta
            // of 1 gives floorMod(-1, 9) = 8.
            int slot = Math.floorMod(localPlayer.getInventory().selected - (int) Math.signum(deltaY), 9);
            localPlayer.getInventory().selected = slot;
            player.getInventory().selected = slot;
        }
    }

    /** In the game a frame with the pointer here has been drawn before a click reaches the screen. */
    private void clickScreen(int button) {
        drawFrame(mouseX, mouseY);
        client.screen.mouseClicked(mouseX, mouseY, button);
    }

    /** A client tick, then a frame drawn as the game draws one between ticks, at the game's 50 ms a tick. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            // Handlers run in the Post tick event, before the frame that shows their result.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            drawFrame(mouseX, mouseY);
            // The rest of the 50 ms is slept as milliseconds plus nanoseconds: 12.5 ms of work
            // leaves 37,500,000 ns, slept as 37 ms and 500,000 ns; a tick over budget sleeps none.
            long left = TICK_NANOS - (System.nanoTime() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; the loop goes on to the next
                    // tick.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void drawFrame(int x, int y) {
        // The overlay event gets a partial-tick supplier that always returns 0.
        client.renderFrame(x, y, 0f, graphics -> NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, running -> 0f)));
    }

    private void render(File file, int x, int y) throws IOException {
        // Draws first, so the screenshot holds the latest frame at that pointer position.
        drawFrame(x, y);
        Screenshot.takeScreenshot(client.getMainRenderTarget()).writeToFile(file);
        System.out.println("Rendered " + file);
    }

    /** Prints what the player was shown since the last call: messages on both sides and screen changes. */
    public void printShown() {
        for (Player each : List.of(player, localPlayer)) {
            for (Player.Message message : each.messages) {
                System.out.println((message.actionBar() ? "[action bar] " : "[chat] ") + message.text().getString());
            }
            // Clearing after printing is what makes the next call print only new messages.
            each.messages.clear();
        }
        if (client.screen != shownScreen) {
            shownScreen = client.screen;
            System.out.println(shownScreen == null ? "[screen] closed" : "[screen] " + shownScreen.getTitle().getString());
        }
    }

    private static int integer(String word) {
        return Integer.parseInt(word);
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines and # comments are skipped without an echo.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A runtime failure in one action is printed and the loop goes on; an IOException ends
            // main.
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("Bad action: " + e);
            }
            // Runs after a failed action too, so messages sent before the failure still show.
            host.printShown();
        }
        host.stop();
    }
}
