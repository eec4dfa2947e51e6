// Stand-in for the host's net.minecraft.world.phys.HitResult: only the members that the mod calls.
package net.minecraft.world.phys;

public class HitResult {
}
