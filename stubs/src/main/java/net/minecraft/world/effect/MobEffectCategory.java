// Stand-in for the host's net.minecraft.world.effect.MobEffectCategory: only the members that the mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
