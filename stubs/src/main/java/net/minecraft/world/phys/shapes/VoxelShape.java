// Stand-in for the host's net.minecraft.world.phys.shapes.VoxelShape: only the members that the mod calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
