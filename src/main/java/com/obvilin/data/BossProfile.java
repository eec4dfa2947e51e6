package com.obvilin.data;

/**
 * Boss tuning from data/<namespace>/boss_profiles/. Null defense, max health or final stamina
 * leave the normal value in place; a bleeding multiplier of 0 or less disables bleeding.
 */
public record BossProfile(
        Double defense,
        double perchedDefenseMultiplier,
        double damageTakenMultiplier,
        double staminaDamageTakenMultiplier,
        double woundedThresholdMultiplier,
        double bleedingMultiplier,
        Double maxHealth,
        Double finalStamina,
        double staminaMultiplier
) {
    /** Neutral: nothing overridden and every multiplier 1.0. */
    public static BossProfile defaultProfile() {
        return new BossProfile(null, 1.0, 1.0, 1.0, 1.0, 1.0, null, null, 1.0);
    }
}
