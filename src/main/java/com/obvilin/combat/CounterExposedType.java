/*
 * Each constant is a way an attack can be stopped, with how many ticks and how much defense
 * control the attacker loses while exposed to a counter. applyTo writes this onto the attacker's
 * capability data after initializing it, and does nothing for a null attacker, when exposure is
 * disabled in config, or when the capability is absent.
 */
package com.obvilin.combat;

import com.obvilin.stamina.ObviLinCapabilities;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public enum CounterExposedType {
    ARMOR_DEFLECTION(4, 0.02D),
    SHIELD_BLOCK(6, 0.03D),
    WEAPON_GUARD(8, 0.05D),
    PERFECT_BLOCK(20, 0.12D);

    private final int durationTicks;
    private final double defenseControlLoss;

    CounterExposedType(int durationTicks, double defenseControlLoss) {
        this.durationTicks = durationTicks;
        this.defenseControlLoss = defenseControlLoss;
    }

    public void applyTo(@Nullable LivingEntity attacker, @Nullable LivingEntity source) {
        if (attacker == null || !com.obvilin.config.ObviLinConfig.ENABLE_EXPOSED.get()) return;
        ObviLinCapabilities.get(attacker).ifPresent(data -> {
            data.initializeIfNeeded(attacker);
            // The source is passed as its m_20148_ value or null, and the final flag is true only
            // for PERFECT_BLOCK.
            data.exposeCounter(durationTicks, defenseControlLoss, source == null ? null : source.m_20148_(), this == PERFECT_BLOCK);
        });
    }

    /**
     * Exposes the attacker with no source recorded.
     */
    public void applyTo(@Nullable LivingEntity attacker) { applyTo(attacker, null); }
}
