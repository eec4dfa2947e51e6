// Stand-in for the host's net.minecraft.world.entity.projectile.ThrownTrident: only the members that the mod calls.
package net.minecraft.world.entity.projectile;

public class ThrownTrident {
}
