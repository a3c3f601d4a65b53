// Stand-in for Minecraft's server-side player, with the CobbleDollars balance mixed in.
package net.minecraft.server.level;

import fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer;

import java.math.BigInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource, CobbleDollarsPlayer {
    private final MinecraftServer server;
    /**
     * Starts at 0 and is kept on the player, whereas Minecraft works the level out from the
     * server's operator list.
     */
    private int permissionLevel;
    private BigInteger cobbleDollars = BigInteger.ZERO;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** The host makes a player an operator by raising this (4 = owner). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, this, getName().getString(), permissionLevel);
    }

    @Override
    public BigInteger cobbleDollars$getCobbleDollars() {
        return cobbleDollars;
    }

    @Override
    public void cobbleDollars$setCobbleDollars(BigInteger amount) {
        cobbleDollars = amount;
    }
}
