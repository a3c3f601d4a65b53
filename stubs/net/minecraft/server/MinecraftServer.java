// Stand-in for Minecraft's server: a server folder, one world folder, players, commands and a console.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements CommandSource {
    private final Path serverDirectory;
    private final Path worldDirectory;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;

    public MinecraftServer(Path serverDirectory, Path worldDirectory) {
        this.serverDirectory = serverDirectory;
        this.worldDirectory = worldDirectory;
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** The console: operator level 4, feedback printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null, "Server", 4);
    }

    /** The host runs one thread, so server work runs at once. */
    public void execute(Runnable task) {
        // Runs the task at once on the caller's thread, while Minecraft's server queues it when
        // called from another thread.
        task.run();
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[Server] " + message.getString());
    }
}
