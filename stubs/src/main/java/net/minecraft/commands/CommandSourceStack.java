// Stand-in for the host's net.minecraft.commands.CommandSourceStack: only the members that the mod calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: an entity (or none, for the console), its level, its permission level and the messages it got. */
public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final int permissionLevel;
    /** Host side: every message sent to the source, in order. */
    public final List<Message> messages = new ArrayList<>();

    public CommandSourceStack(Entity entity, ServerLevel level, int permissionLevel) {
        this.entity = entity;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    /** A message sent to the source: failures are errors; broadcast successes also reach operators. */
    public record Message(Component text, boolean failure, boolean broadcast) {
    }

    /** getEntity */
    public Entity m_81373_() { return entity; }

    /** getPlayer: the entity when it is a server player, else null. */
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer player ? player : null; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        messages.add(new Message(message.get(), false, broadcastToAdmins));
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        messages.add(new Message(message, true, false));
    }
}
