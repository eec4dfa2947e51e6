// Stand-in for the host's net.minecraft.commands.arguments.EntityArgument: only the members that the mod calls.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
