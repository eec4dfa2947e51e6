// Stand-in for the host's net.minecraft.world.effect.MobEffects: only the members that the mod calls.
package net.minecraft.world.effect;

public class MobEffects {
}
