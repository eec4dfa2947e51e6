// Stand-in for the host's net.minecraft.world.InteractionResult: only the members that the mod calls.
package net.minecraft.world;

public enum InteractionResult {
}
