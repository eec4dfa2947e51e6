// Stand-in for the host's net.minecraft.world.damagesource.DamageType: only the members that the mod calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
