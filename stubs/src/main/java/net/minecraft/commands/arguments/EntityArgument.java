// Stand-in for the host's net.minecraft.commands.arguments.EntityArgument: only the members that the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.world.entity.Entity;

/** One entity target, given as a selector word. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    /** entity */
    public static EntityArgument m_91449_() { return new EntityArgument(); }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121139_(context.getSource());
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        // Only one unquoted word is read, so selector options in brackets are not parsed, unlike
        // the real argument.
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw new CommandSyntaxException("Expected an entity");
        return new EntitySelector(word);
    }
}
