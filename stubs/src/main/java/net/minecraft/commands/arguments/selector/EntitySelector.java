// Stand-in for the host's net.minecraft.commands.arguments.selector.EntitySelector: only the members that the mod calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * A parsed entity target: {@code @s} (the source), {@code @p} (the nearest player), {@code @a}
 * (players), {@code @e} (entities), a player or entity name, or a UUID.
 */
public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    /** findSingleEntity */
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>();
        Entity self = source.m_81373_();
        List<Entity> all = source.m_81372_().entities();
        switch (text) {
            case "@s" -> { if (self != null) found.add(self); }
            case "@p" -> all.stream().filter(e -> e instanceof Player)
                    .min(Comparator.comparingDouble(e -> self == null ? 0.0D : e.m_20280_(self))).ifPresent(found::add);
            case "@a" -> all.stream().filter(e -> e instanceof Player).forEach(found::add);
            case "@e" -> found.addAll(all);
            default -> all.stream().filter(e -> e.m_20148_().toString().equals(text)
                    || e.m_7755_().getString().equals(text)).forEach(found::add);
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return found.get(0);
    }
}
