// Stand-in for Minecraft's command source: who runs a command, with what permission, and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private static final int FAILURE_COLOR = 0xFF5555;

    private final CommandSource output;
    private final MinecraftServer server;
    private final Entity entity;
    private final String textName;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource output, MinecraftServer server, Entity entity, String textName, int permissionLevel) {
        this.output = output;
        this.server = server;
        this.entity = entity;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * broadcastToOps is ignored in this stub; in Minecraft, true also sends the message to online
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        output.sendSystemMessage(Component.literal(message.getString()).withColor(FAILURE_COLOR));
    }
}
