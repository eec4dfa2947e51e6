// Stand-in for the host's net.minecraft.world.phys.EntityHitResult: only the members that the mod calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
