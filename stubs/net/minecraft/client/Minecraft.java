// Stand-in for Minecraft's client singleton: options, local player, open screen, window, font, frame and textures.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * The client. The host creates it once with the game folder, sets {@link #player} when it joins,
 * draws frames with {@link #renderFrame} and delivers input to {@link #screen}.
 */
public class Minecraft {
    /** Sky blue: the world itself is not rendered, only its sky colour. */
    private static final int SKY_COLOR = 0xFF78A7FF;
    /** The real default window size, at GUI scale 1 so the screens' 570x390 panels fit. */
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory;
    public LocalPlayer player;
    public Screen screen;

    private final Window window = new Window(WIDTH, HEIGHT);
    private final RenderTarget mainRenderTarget = new RenderTarget(WIDTH, HEIGHT);
    private final TextureManager textureManager = new TextureManager();
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Creates the client on the calling thread, which becomes the client thread. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** The connection of the local player, or null when not in a world. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Runs the task now on the client thread, as the real one does; other threads queue it for {@link #runAllTasks}. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Runs the tasks queued from other threads; the host calls it on each client tick. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Opens a screen (laid out for the GUI size), or closes the open one with null. */
    public void setScreen(Screen screen) {
        // Unlike Minecraft, the old screen's removed() is not called, and null never opens the
        // title screen outside a world.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Draws one frame into the main render target: the sky, then the HUD through {@code hud}
     * unless the GUI is hidden, then the open screen.
     */
    public void renderFrame(int mouseX, int mouseY, float partialTick, Consumer<GuiGraphics> hud) {
        runAllTasks();
        GuiGraphics graphics = new GuiGraphics(this);
        graphics.fill(0, 0, mainRenderTarget.width, mainRenderTarget.height, SKY_COLOR);
        if (!options.hideGui) {
            hud.accept(graphics);
        }
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
