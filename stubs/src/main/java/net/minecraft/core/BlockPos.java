// Stand-in for the host's net.minecraft.core.BlockPos: only the members that the mod calls.
package net.minecraft.core;

public class BlockPos {
}
