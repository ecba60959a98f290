// Stand-in for Brigadier's CommandDispatcher: parses a command line word by word through the registered nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        Command<S> command = null;
        for (String word : input.split(" ")) {
            ArgumentBuilder<S, ?> match = null;
            for (ArgumentBuilder<S, ?> node : nodes) {
                // A word that an argument node cannot parse throws here at once, before later
                // siblings are tried; Brigadier tries every child and throws only if none parses.
                Object value = node.requirement.test(source) ? node.parse(word) : null;
                if (value != null) {
                    context.arguments.put(node.name, value);
                    match = node;
                    break;
                }
            }
            if (match == null) {
                command = null;
                break;
            }
            nodes = match.children;
            command = match.command;
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(context);
    }
}
