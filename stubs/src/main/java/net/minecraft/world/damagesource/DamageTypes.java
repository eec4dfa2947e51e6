// Stand-in for the host's net.minecraft.world.damagesource.DamageTypes: only the members that the mod calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
