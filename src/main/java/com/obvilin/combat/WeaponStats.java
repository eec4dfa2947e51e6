/*
 * Holds normalized weapon values for one attack, combining a weapon category with an optional
 * natural attack type. Shorter constructors chain down to the nine-component form, and the compact
 * constructor repairs negative, non-finite or null inputs before the record is built.
 * Armor-transfer and knockback queries defer to the category unless a natural attack type is set.
 * The weight multipliers reuse the category's handling factor on this record's own weight.
 */
package com.obvilin.combat;

/**
 * Weapon values used for an attack.
 * The shorter constructors fill in default values for the omitted fields.
 */
public record WeaponStats(
        double lethality,
        double penetration,
        boolean bleedingCapable,
        WeaponCategory category,
        boolean bleedingExplicitlyDisabled,
        double staminaDamageMultiplier,
        double stunMultiplier,
        NaturalAttackType naturalAttackType,
        double weaponWeight
) {
    public WeaponStats(
            double lethality,
            double penetration,
            boolean bleedingCapable,
            WeaponCategory category,
            boolean bleedingExplicitlyDisabled,
            double staminaDamageMultiplier,
            double stunMultiplier,
            NaturalAttackType naturalAttackType
    ) {
        // -1.0 fails the weight check in the compact constructor, which then substitutes the
        // category's weight.
        this(
                lethality,
                penetration,
                bleedingCapable,
                category,
                bleedingExplicitlyDisabled,
                staminaDamageMultiplier,
                stunMultiplier,
                naturalAttackType,
                -1.0
        );
    }

    public WeaponStats(
            double lethality,
            double penetration,
            boolean bleedingCapable,
            WeaponCategory category,
            boolean bleedingExplicitlyDisabled,
            double staminaDamageMultiplier,
            double stunMultiplier
    ) {
        this(
                lethality,
                penetration,
                bleedingCapable,
                category,
                bleedingExplicitlyDisabled,
                staminaDamageMultiplier,
                stunMultiplier,
                NaturalAttackType.NONE
        );
    }

    public WeaponStats(
            double lethality,
            double penetration,
            boolean bleedingCapable,
            WeaponCategory category
    ) {
        this(
                lethality,
                penetration,
                bleedingCapable,
                category,
                false,
                1.0,
                1.0,
                NaturalAttackType.NONE
        );
    }

    /**
     * Uses FALLBACK, so weight, armor and knockback behaviour come from that category.
     */
    public WeaponStats(double lethality, double penetration, boolean bleedingCapable) {
        this(
                lethality,
                penetration,
                bleedingCapable,
                WeaponCategory.FALLBACK,
                false,
                1.0,
                1.0,
                NaturalAttackType.NONE
        );
    }

    public WeaponStats {
        // Negatives become zero, e.g. a lethality of -3 is stored as 0.0.
        lethality = Math.max(0.0, lethality);
        penetration = Math.max(0.0, penetration);
        // A NaN or infinite multiplier becomes the neutral 1.0 rather than zero; negatives still
        // become 0.0.
        staminaDamageMultiplier = finiteNonNegative(staminaDamageMultiplier, 1.0);
        stunMultiplier = finiteNonNegative(stunMultiplier, 1.0);

        // The category must be replaced before the weight fallback below reads
        // category.weaponWeight(), which would otherwise fail on null.
        if (category == null) {
            category = WeaponCategory.FALLBACK;
        }
        if (naturalAttackType == null) {
            naturalAttackType = NaturalAttackType.NONE;
        }

        weaponWeight = Double.isFinite(weaponWeight) && weaponWeight >= 0.0
                ? weaponWeight
                : category.weaponWeight();
    }

    /**
     * Share of penetration in the combined total, e.g. lethality 4 and penetration 1 give 0.2.
     * When both are zero the result is 0.0.
     */
    public double penetrationBias() {
        double total = lethality + penetration;
        return total <= 0.0 ? 0.0 : penetration / total;
    }

    public double hardArmorImpactTransferRatio() {
        if (naturalAttackType == NaturalAttackType.NONE) {
            return category.hardArmorImpactTransferRatio();
        }
        // A natural attack can only raise the ratio: a natural ratio of 0.10 leaves STAFF's 0.16
        // in place.
        return Math.max(
                category.hardArmorImpactTransferRatio(),
                naturalAttackType.hardArmorImpactTransferRatio()
        );
    }

    public boolean transfersLowDamageThroughRigidArmor() {
        return category.transfersLowDamageThroughRigidArmor()
                || naturalAttackType.transfersThroughRigidArmor();
    }

    public boolean supportsKnockback() {
        // Any natural attack type fully replaces the category's answer, so a HAMMER record with a
        // non-knockback natural attack loses knockback.
        if (naturalAttackType == NaturalAttackType.NONE) {
            return category.supportsKnockback();
        }
        return naturalAttackType.supportsKnockback();
    }

    public double weaponWeightStaminaMultiplier() {
        // Derive the category's handling factor from its own weight, then apply it to this weapon's weight.
        double baseline = Math.max(0.000001, category.weaponWeight());
        // The clamp keeps the divisor at least 0.35, so this never divides by zero. The ratio
        // equals the category's handling factor only when neither call hits the 0.35 or 1.75
        // clamp.
        double baselineHandling = category.weaponWeightStaminaMultiplier()
                / WeaponCategory.weightStaminaMultiplier(baseline);

        return WeaponCategory.weightStaminaMultiplier(
                weaponWeight,
                baselineHandling
        );
    }

    public double weaponWeightAttackMultiplier() {
        // Uses the same handling derivation as the stamina multiplier, fed into the 0.70 + 0.30
        // blend. A record at its category's weight gets the category's own attack multiplier when
        // no clamp applies.
        double baseline = Math.max(0.000001, category.weaponWeight());
        double baselineHandling = category.weaponWeightStaminaMultiplier()
                / WeaponCategory.weightStaminaMultiplier(baseline);

        return WeaponCategory.weightAttackMultiplier(
                weaponWeight,
                baselineHandling
        );
    }

    /**
     * For example, -2 gives 0.0 and positive infinity gives the fallback.
     */
    private static double finiteNonNegative(double value, double fallback) {
        return Double.isFinite(value) ? Math.max(0.0, value) : fallback;
    }
}
