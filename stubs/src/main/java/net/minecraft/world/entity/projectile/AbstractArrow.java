// Stand-in for the host's net.minecraft.world.entity.projectile.AbstractArrow: only the members that the mod calls.
package net.minecraft.world.entity.projectile;

public class AbstractArrow {
}
