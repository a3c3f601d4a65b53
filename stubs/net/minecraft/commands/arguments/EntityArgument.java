// Stand-in for Minecraft's entity argument: a player name, a UUID or @s / @p.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.UUID;

public class EntityArgument implements ArgumentType<String> {

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String selector = reader.readUnquotedString();
        // Only @s and @p without bracketed options parse in this stub; Minecraft's entity argument
        // also takes @a, @e, @r and selector options.
        if (!selector.matches("@[sp]|[A-Za-z0-9_]{3,16}|" + UuidArgument.PATTERN)) {
            throw new CommandSyntaxException("Invalid name or selector: " + selector);
        }
        return selector;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer player = selector.startsWith("@") ? source.getPlayer()
                : selector.length() == 36 ? source.getServer().getPlayerList().getPlayer(UUID.fromString(selector))
                : source.getServer().getPlayerList().getPlayerByName(selector);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
