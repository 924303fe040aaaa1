// Stand-in for brigadier 1.1.8 com.mojang.brigadier.CommandDispatcher: holds the command tree, parses typed lines and runs them.
package com.mojang.brigadier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word (literals before arguments; nodes the source may not use are left
     * out) and runs the last node's command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            int end = input.indexOf(' ', cursor) < 0 ? input.length() : input.indexOf(' ', cursor);
            String word = input.substring(cursor, end);
            CommandNode<S> next = null;
            String error = "Unknown or incomplete command";
            // Commits to the first usable child that parses, literals first, and never backtracks;
            // brigadier parses further from every relevant child and keeps the best result.
            for (CommandNode<S> child : node.getChildren().stream()
                    .sorted(Comparator.comparing(child -> child.getType() != null)).toList()) {
                boolean rest = child.getType() != null && child.getType().greedy();
                String text = rest ? input.substring(cursor) : word;
                if (text.isEmpty() || !child.canUse(source) || child.getType() == null && !child.getName().equals(word)) {
                    continue;
                }
                try {
                    if (child.getType() != null) {
                        arguments.put(child.getName(), child.getType().parse(text));
                        end = rest ? input.length() : end;
                    }
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e.getMessage();
                }
            }
            if (next == null) {
                throw failure(error, input, cursor);
            }
            node = next;
            // A single trailing space is accepted here, so "go " runs the command of go, while
            // brigadier throws for the leftover space.
            cursor = end + 1;
        }
        if (node.getCommand() == null) {
            throw failure("Unknown or incomplete command", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException failure(String message, String input, int cursor) {
        return new CommandSyntaxException(message + " at position " + cursor + ": "
                + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]");
    }
}
