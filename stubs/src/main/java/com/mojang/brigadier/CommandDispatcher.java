// Stand-in for the host's com.mojang.brigadier.CommandDispatcher: only the members that the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the command tree and runs a command line: each word is matched against the children of
 * the current node (literals first, then arguments, the first full match wins) among those the
 * source may use; the last node's command runs with the parsed arguments.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, new StringReader(input), source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The node at which the whole rest of the input is consumed, or null. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        for (boolean literals : new boolean[]{true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if ((child.getType() == null) != literals || !child.canUse(source)) continue;
                reader.setCursor(start);
                Map<String, Object> parsed = new HashMap<>(arguments);
                try {
                    if (literals) {
                        if (!reader.readUnquotedString().equals(child.getName())) continue;
                    } else {
                        parsed.put(child.getName(), child.getType().parse(reader));
                    }
                } catch (CommandSyntaxException e) {
                    continue;
                }
                CommandNode<S> end = parse(child, reader, source, parsed);
                if (end != null && end.getCommand() != null) {
                    arguments.putAll(parsed);
                    return end;
                }
            }
        }
        return null;
    }
}
