// Stand-in for Brigadier's dispatcher: a tree of literals and arguments walked word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** A command registered again under the same name replaces the earlier one. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Brigadier merges a node with the same name into the existing one and keeps its children;
        // this stub drops the old node.
        root.getChildren().removeIf(child -> child.getName().equals(command.getName()));
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Match<S> match = parse(root, reader, source, new HashMap<>());
        if (match.command == null) {
            throw new CommandSyntaxException(match.error != null ? match.error : UNKNOWN + ": " + input);
        }
        return match.command.run(new CommandContext<>(source, match.arguments));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments, String error) {
    }

    /**
     * Tries each child the source may use, in the order they were added; the first path that
     * consumes the whole input wins. A child that fails to parse leaves its message as the error.
     */
    private Match<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) {
            return new Match<>(node.getCommand(), arguments, node.getCommand() == null ? null : "");
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return new Match<>(null, arguments, "Expected whitespace to end one argument");
            }
            reader.skip();
        }
        int start = reader.getCursor();
        String error = null;
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, childArguments)) {
                    continue;
                }
            } catch (CommandSyntaxException e) {
                error = e.getMessage();
                continue;
            }
            Match<S> match = parse(child, reader, source, childArguments);
            if (match.command != null) {
                return match;
            }
            if (match.error != null) {
                error = match.error;
            }
        }
        return new Match<>(null, arguments, error);
    }
}
