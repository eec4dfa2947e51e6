// Stand-in for the host's net.minecraft.world.effect.MobEffectInstance: only the members that the mod calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
