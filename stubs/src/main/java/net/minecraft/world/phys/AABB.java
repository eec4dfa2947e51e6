// Stand-in for the host's net.minecraft.world.phys.AABB: only the members that the mod calls.
package net.minecraft.world.phys;

public class AABB {
}
