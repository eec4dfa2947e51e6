// Stand-in for the host's net.minecraft.world.entity.projectile.Projectile: only the members that the mod calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
