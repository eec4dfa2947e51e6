// Stand-in for the host's net.minecraft.world.InteractionResultHolder: only the members that the mod calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
