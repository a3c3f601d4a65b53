/*
 * Wires the mod into NeoForge when the loader constructs it. Item and payload registration go to
 * the mod bus, while command registration and the server start and stop hooks go to the game bus.
 * The common init then subscribes the research bonuses and task triggers. Client hooks are
 * registered only on the client.
 */
package cobblemon.snap.neoforge;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.command.SnapCommands;
import cobblemon.snap.item.CameraItem;
import cobblemon.snap.item.SnapdexItem;
import cobblemon.snap.registry.ModItems;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge entry: registers the items, payloads and commands, runs the common init, and ties the
 * storage and tasks to the server's lifetime.
 */
@Mod(CobblemonSnap.MOD_ID)
public class CobblemonSnapNeoForge {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(CobblemonSnap.MOD_ID);

    public CobblemonSnapNeoForge(IEventBus modEventBus) {
        // ModItems holds suppliers that resolve later, since deferred items exist only after the
        // register event fires on the mod bus.
        ModItems.CAMERA = ITEMS.registerItem("camera", CameraItem::new)::get;
        ModItems.SNAPDEX = ITEMS.registerItem("snapdex", SnapdexItem::new)::get;
        // Attaches the deferred register to the mod bus, which is what makes the register event
        // create the two items.
        ITEMS.register(modEventBus);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, SnapNetworking::register);

        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> SnapCommands.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> CobblemonSnap.onServerStarted(event.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> CobblemonSnap.onServerStopping(event.getServer()));

        // Runs after the server hooks are added, so a server started afterwards reaches
        // onServerStarted.
        CobblemonSnap.init();

        // The client hooks name client-only classes, so they are only reached on the client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            SnapClientEvents.register();
        }
    }
}
