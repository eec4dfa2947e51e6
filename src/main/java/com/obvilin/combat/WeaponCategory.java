/*
 * Defines per-category weapon constants and the combat rules derived from them: armor-type defense
 * multipliers, hard-armor impact transfer, partial rigid-armor penetration, knockback and
 * weapon-guard support, and weight-based stamina and attack multipliers. Each constant passes
 * fourteen positional values to the constructor, and these come back out through plain accessors;
 * the rule methods switch on the constant itself. The weight multipliers are static, so other code
 * can apply them to any weight, and they scale every weight against SWORD's weight and a
 * configured exponent.
 */
package com.obvilin.combat;

import com.obvilin.config.ObviLinConfig;

/**
 * Gameplay categories for weapons.
 *
 * <p>Each category carries baseline damage, penetration, weight, stamina and
 * wear values, plus its response to the different armor types.</p>
 */
public enum WeaponCategory {
    /**
     * Arguments are positional in constructor order: damage, lethality and penetration; maxScale;
     * weight and handling; normal stamina cost; attack speed; durability ratio; flesh, effective
     * and ineffective wear; then the bleeding and grindstone flags. Reordering the constructor
     * parameters therefore silently reshuffles every row.
     */
    SWORD(
            6.0, 4.0, 0.8,
            2.8,
            1.2, 1.0,
            8.0,
            1.6,
            1.0,
            1.0, 1.0, 1.25,
            true, true
    ),

    HEAVY_SWORD(
            8.0, 5.0, 1.4,
            2.5,
            2.2, 0.95,
            14.0,
            1.0,
            1.25,
            0.9, 0.8, 1.0,
            true, true
    ),

    DAGGER(
            5.0, 2.0, 0.35,
            2.4,
            0.4, 0.85,
            3.0,
            2.4,
            0.65,
            0.9, 1.25, 1.6,
            true, true
    ),

    PIERCING_DAGGER(
            5.0, 2.0, 1.6,
            2.4,
            0.3, 0.75,
            4.0,
            2.4,
            0.55,
            0.95, 1.15, 1.8,
            true, true
    ),

    AXE(
            9.0, 5.0, 1.2,
            2.4,
            1.6, 1.0,
            12.0,
            0.9,
            1.1,
            1.0, 0.85, 1.0,
            true, true
    ),

    HEAVY_AXE(
            10.0, 6.0, 1.8,
            2.3,
            2.6, 1.05,
            15.0,
            0.75,
            1.35,
            0.9, 0.75, 0.85,
            true, true
    ),

    SPEAR(
            7.0, 3.0, 1.3,
            2.3,
            2.0, 0.9,
            8.0,
            1.3,
            0.8,
            1.1, 1.0, 1.3,
            true, true
    ),

    ARMOR_PIERCING_POLEARM(
            7.0, 4.0, 3.0,
            2.3,
            2.8, 0.9,
            10.0,
            1.1,
            1.1,
            1.05, 0.85, 1.0,
            true, true
    ),

    RAPIER(
            6.0, 3.4, 1.55,
            2.2,
            1.0, 0.75,
            6.0,
            2.0,
            0.7,
            1.1, 1.25, 1.65,
            true, true
    ),

    THRUSTING_SWORD(
            6.0, 3.5, 2.55,
            2.2,
            1.4, 0.75,
            7.0,
            1.8,
            0.9,
            1.05, 1.0, 1.4,
            true, true
    ),

    HAMMER(
            8.0, 4.0, 2.6,
            2.2,
            1.8, 1.15,
            15.0,
            0.8,
            1.3,
            0.75, 0.65, 0.75,
            false, false
    ),

    STAFF(
            4.0, 2.0, 0.45,
            2.5,
            1.5, 0.9,
            7.0,
            1.5,
            0.7,
            1.1, 1.05, 1.2,
            false, false
    ),

    /**
     * BOW and CROSSBOW can cause bleeding but are not grindstone-sharpenable; FALLBACK is the
     * reverse.
     */
    BOW(
            6.0, 3.0, 0.8,
            2.4,
            1.0, 0.7,
            10.0,
            1.0,
            0.85,
            1.0, 1.0, 1.0,
            true, false
    ),

    CROSSBOW(
            8.0, 4.0, 1.6,
            2.4,
            3.5, 0.65,
            2.0,
            1.0,
            1.0,
            1.0, 1.0, 1.0,
            true, false
    ),

    PICKAXE(
            5.0, 3.0, 2.8,
            2.3,
            2.5, 1.05,
            10.0,
            1.2,
            1.2,
            0.9, 0.75, 0.8,
            true, true
    ),

    TRIDENT(
            8.0, 4.0, 1.4,
            2.3,
            2.0, 0.9,
            9.0,
            1.1,
            1.0,
            1.0, 0.9, 1.2,
            true, true
    ),

    /**
     * FALLBACK is what WeaponStats uses when no category is given; its three wear multipliers and
     * its SOFT, MAIL and HARD armor multipliers are all 1.0.
     */
    FALLBACK(
            6.0, 2.5, 0.45,
            3.0,
            1.2, 1.0,
            8.0,
            1.6,
            1.0,
            1.0, 1.0, 1.0,
            false, true
    );

    private final double referenceDamage;
    private final double baseLethality;
    private final double basePenetration;
    private final double maxScale;
    /**
     * Weight feeds the stamina and attack multipliers, and every weight is divided by SWORD's 1.2
     * as the baseline.
     */
    private final double weaponWeight;
    /**
     * Scales the weight curve before clamping. It is private, so WeaponStats recovers it by
     * dividing two multiplier results.
     */
    private final double handlingMultiplier;
    private final double normalAttackStaminaCost;
    private final double referenceAttackSpeed;
    private final double structuralDurabilityRatio;
    private final double fleshWearMultiplier;
    private final double effectiveWearMultiplier;
    private final double ineffectiveWearMultiplier;
    private final boolean bleedingCapable;
    private final boolean grindstoneSharpenable;

    WeaponCategory(
            double referenceDamage,
            double baseLethality,
            double basePenetration,

            double maxScale,
            double weaponWeight,
            double handlingMultiplier,
            double normalAttackStaminaCost,
            double referenceAttackSpeed,
            double structuralDurabilityRatio,
            double fleshWearMultiplier,
            double effectiveWearMultiplier,
            double ineffectiveWearMultiplier,

            boolean bleedingCapable,
            boolean grindstoneSharpenable
    ) {
        this.referenceDamage = referenceDamage;
        this.baseLethality = baseLethality;
        this.basePenetration = basePenetration;
        this.maxScale = maxScale;
        this.weaponWeight = weaponWeight;
        this.handlingMultiplier = handlingMultiplier;
        this.normalAttackStaminaCost = normalAttackStaminaCost;
        this.referenceAttackSpeed = referenceAttackSpeed;
        this.structuralDurabilityRatio = structuralDurabilityRatio;
        this.fleshWearMultiplier = fleshWearMultiplier;
        this.effectiveWearMultiplier = effectiveWearMultiplier;
        this.ineffectiveWearMultiplier = ineffectiveWearMultiplier;

        this.bleedingCapable = bleedingCapable;

        this.grindstoneSharpenable = grindstoneSharpenable;
    }

    public double referenceDamage() {
        return referenceDamage;
    }

    public double baseLethality() {
        return baseLethality;
    }

    public double basePenetration() {
        return basePenetration;
    }

    /**
     * Penetration per point of lethality, e.g. SWORD gives 0.8 / 4.0 = 0.2. A non-positive
     * lethality returns 0.0 instead of dividing by zero or going negative.
     */
    public double penetrationLethalityRatio() {
        return baseLethality <= 0.0 ? 0.0 : basePenetration / baseLethality;
    }

    /**
     * Defense multiplier that the given armor response applies against this
     * category. No armor, shields and a null response give 1.0.
     */
    public double armorDefenseMultiplier(ArmorResponse response) {
        // Handling NONE, SHIELD and null first keeps them out of the nested tables, but the outer
        // switch must still list every constant.
        if (response == null || response == ArmorResponse.NONE || response == ArmorResponse.SHIELD) {
            return 1.0;
        }
        return switch (response) {
            // Each inner switch covers every category without a default, so adding a constant
            // fails to compile until every armor table is extended. Values vary widely: against
            // SOFT a DAGGER gets 0.25 and a HAMMER 3.50.
            case SOFT -> switch (this) {
                case SWORD, THRUSTING_SWORD -> 0.60;
                case HEAVY_SWORD, RAPIER -> 0.55;
                case DAGGER -> 0.25;
                case PIERCING_DAGGER -> 0.40;
                case AXE, PICKAXE -> 0.80;
                case HEAVY_AXE -> 1.00;
                case SPEAR, ARMOR_PIERCING_POLEARM, TRIDENT -> 0.65;
                case BOW -> 0.80;
                case CROSSBOW -> 0.70;
                case HAMMER -> 3.50;
                case STAFF -> 0.65;
                case FALLBACK -> 1.00;
            };
            case MAIL -> switch (this) {
                case SWORD, RAPIER -> 1.15;
                case THRUSTING_SWORD, DAGGER -> 1.25;
                case HEAVY_SWORD -> 0.85;
                case PIERCING_DAGGER -> 1.05;
                case AXE, PICKAXE, SPEAR, TRIDENT, CROSSBOW -> 0.90;
                case BOW -> 1.05;
                case HEAVY_AXE -> 0.80;
                case ARMOR_PIERCING_POLEARM -> 0.85;
                case HAMMER -> 1.20;
                case STAFF -> 0.90;
                case FALLBACK -> 1.00;
            };
            case HARD -> switch (this) {
                case SWORD, SPEAR, TRIDENT -> 1.00;
                case THRUSTING_SWORD -> 0.95;
                case HEAVY_SWORD, AXE, CROSSBOW -> 0.95;
                case RAPIER, DAGGER -> 1.10;
                case PIERCING_DAGGER -> 1.00;
                case PICKAXE -> 0.70;
                case BOW, STAFF -> 1.10;
                case HEAVY_AXE -> 1.00;
                case ARMOR_PIERCING_POLEARM -> 0.90;
                case HAMMER -> 0.75;
                case FALLBACK -> 1.00;
            };
            case NONE, SHIELD -> 1.0;
        };
    }

    /**
     * Fractions run from 0.0 to 0.30, with HAMMER highest. WeaponStats may raise this with a
     * natural attack's own ratio.
     */
    public double hardArmorImpactTransferRatio() {
        return switch (this) {
            case SWORD -> 0.0;
            case THRUSTING_SWORD -> 0.15;
            case HEAVY_SWORD -> 0.06;
            case RAPIER, DAGGER, PIERCING_DAGGER, BOW, SPEAR -> 0.0;
            case AXE -> 0.0;
            case PICKAXE -> 0.20;
            case HEAVY_AXE -> 0.12;
            case ARMOR_PIERCING_POLEARM -> 0.15;
            case TRIDENT, CROSSBOW -> 0.15;
            case HAMMER -> 0.30;
            case STAFF -> 0.16;
            case FALLBACK -> 0.15;
        };
    }

    /**
     * Only HAMMER and STAFF qualify; WeaponStats also accepts natural attacks that transfer
     * through rigid armor.
     */
    public boolean transfersLowDamageThroughRigidArmor() {
        return this == HAMMER || this == STAFF;
    }

    /**
     * Whether this category keeps part of its penetration against the given
     * rigid armor response (mail only, or mail and hard armor).
     */
    public boolean retainsPartialRigidArmorPenetration(ArmorResponse response) {
        // A null response retains nothing. The first group keeps penetration against both MAIL and
        // HARD, the second against MAIL only, and SOFT, NONE and SHIELD never qualify.
        if (response == null) return false;
        return switch (this) {
            case THRUSTING_SWORD, PICKAXE, ARMOR_PIERCING_POLEARM ->
                    response == ArmorResponse.MAIL || response == ArmorResponse.HARD;
            case RAPIER, PIERCING_DAGGER, SPEAR, CROSSBOW ->
                    response == ArmorResponse.MAIL;
            default -> false;
        };
    }

    /**
     * Every constant is listed with no default, so a new category will not compile until it is
     * given a knockback decision.
     */
    public boolean supportsKnockback() {
        return switch (this) {
            case HEAVY_SWORD, AXE, PICKAXE, HEAVY_AXE, ARMOR_PIERCING_POLEARM, HAMMER, STAFF -> true;
            case SWORD, THRUSTING_SWORD, RAPIER, DAGGER, PIERCING_DAGGER, BOW, SPEAR,
                 TRIDENT, CROSSBOW, FALLBACK -> false;
        };
    }

    public double maxScale() {
        return maxScale;
    }

    public double weaponWeight() {
        return weaponWeight;
    }

    public double weaponWeightStaminaMultiplier() {
        return weightStaminaMultiplier(weaponWeight, handlingMultiplier);
    }

    /**
     * Handling 1.0 gives the raw weight curve, which WeaponStats divides by to recover a
     * category's handling factor.
     */
    public static double weightStaminaMultiplier(double weaponWeight) {
        return weightStaminaMultiplier(weaponWeight, 1.0);
    }

    /**
     * Divides the weight by SWORD's weight, raises the result to the configured exponent, scales
     * it by handling and clamps it to 0.35–1.75. For SWORD itself the relative weight is 1.0, so
     * any exponent gives 1.0 × handling 1.0 = 1.0. With an exponent of 1.0, HEAVY_SWORD gives 2.2
     * / 1.2 × 0.95 ≈ 1.74.
     */
    public static double weightStaminaMultiplier(double weaponWeight, double handlingMultiplier) {
        // The floor keeps the division defined even if SWORD's weight were zero.
        double baseline = Math.max(0.000001, SWORD.weaponWeight);
        // Negative weights count as zero, which for a positive exponent yields 0.0 before the
        // clamp lifts it to 0.35.
        double relativeWeight = Math.max(0.0, weaponWeight) / baseline;

        double nonlinear = Math.pow(
                Math.max(0.0, relativeWeight),
                ObviLinConfig.WEAPON_WEIGHT_STAMINA_EXPONENT.get()
        );

        return Math.max(0.35, Math.min(1.75, nonlinear * handlingMultiplier));
    }

    public double weaponWeightAttackMultiplier() {
        return weightAttackMultiplier(weaponWeight, handlingMultiplier);
    }

    public static double weightAttackMultiplier(double weaponWeight) {
        return weightAttackMultiplier(weaponWeight, 1.0);
    }

    /**
     * Blends a fixed 0.70 with 30% of the stamina multiplier, giving a range of 0.805 to 1.225, so
     * weight moves attack values far less than stamina. SWORD gets 0.70 + 0.30 × 1.0 = 1.0.
     */
    public static double weightAttackMultiplier(double weaponWeight, double handlingMultiplier) {
        return 0.70 + 0.30 * weightStaminaMultiplier(weaponWeight, handlingMultiplier);
    }

    public double normalAttackStaminaCost() {
        return normalAttackStaminaCost;
    }

    public double referenceAttackSpeed() {
        return referenceAttackSpeed;
    }

    public double structuralDurabilityRatio() {
        return structuralDurabilityRatio;
    }

    public double fleshWearMultiplier() {
        return fleshWearMultiplier;
    }

    public double effectiveWearMultiplier() {
        return effectiveWearMultiplier;
    }

    public double ineffectiveWearMultiplier() {
        return ineffectiveWearMultiplier;
    }

    public boolean bleedingCapable() {
        return bleedingCapable;
    }

    public boolean grindstoneSharpenable() {
        return grindstoneSharpenable;
    }

    /**
     * Every constant is listed, so a new category must decide guard support. Daggers, ranged
     * weapons, TRIDENT and FALLBACK cannot guard.
     */
    public boolean supportsWeaponGuard() {
        return switch (this) {
            case SWORD, THRUSTING_SWORD, HEAVY_SWORD, RAPIER, AXE, PICKAXE, HEAVY_AXE, SPEAR,
                 ARMOR_PIERCING_POLEARM, HAMMER, STAFF -> true;
            case DAGGER, PIERCING_DAGGER, BOW, TRIDENT, CROSSBOW, FALLBACK -> false;
        };
    }
}
