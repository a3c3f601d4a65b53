// Stand-in for Minecraft's UUID argument: one word in the form of a UUID.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;

import java.util.UUID;

public class UuidArgument implements ArgumentType<UUID> {
    static final String PATTERN = "\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}";

    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        if (!word.matches(PATTERN)) {
            throw new CommandSyntaxException("Invalid UUID");
        }
        return UUID.fromString(word);
    }
}
