/*
 * Turns a CombatContext into a CombatResult. calculate decides whether a hit was shield-blocked,
 * guarded, deflected or landed, derives HP damage from the weapon's penetration-to-defense ratio
 * and any heavy armor impact, and computes stamina damage scaled by attack direction. The three
 * public apply methods each take a context and a result that calculate already produced, then
 * return either that same result or a new one with changed HP damage and hit type and every other
 * field copied, so callers run calculate first. Curve points, weights and thresholds are read from
 * ObviLinConfig on every call, while the per-category penetration floors are fixed tables here.
 * The class holds no mutable state.
 */
package com.obvilin.combat;

import com.obvilin.api.EffectiveHitType;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Ravager;

public final class CombatCalculator {
    /**
     * Final factor in each of the three staminaDamage branches, so stamina damage is 2.5 times the
     * configured weighted sum; the public getter below exposes the same value.
     */
    private static final double LOCALIZED_STATS_STAMINA_NORMALIZATION = 2.5D;

    public static double localizedStatsStaminaNormalization() { return LOCALIZED_STATS_STAMINA_NORMALIZATION; }

    /**
     * Penetration-to-defense ratio a weapon needs to keep partial penetration through mail when
     * its category has no entry of its own in partialRigidArmorPenetrationThreshold; the 0.65 hard
     * value is also returned for any other armor response.
     */
    private static final double PARTIAL_MAIL_PENETRATION_RATIO = 0.35D;
    private static final double PARTIAL_HARD_ARMOR_PENETRATION_RATIO = 0.65D;

    private CombatCalculator() {}

    /**
     * Each stage of HP damage feeds the next: block type, then effective defense and ratio, then
     * penetration and impact damage, then the rigid armor cutoff, then relabeling. Stamina damage
     * is computed afterwards for every outcome, blocks included.
     */
    public static CombatResult calculate(CombatContext context) {
        WeaponStats stats = context.weaponStats();
        double lethality = stats.lethality();
        double penetration = stats.penetration();
        double bias = stats.penetrationBias();
        double threshold = noDamageThreshold(bias);
        // Stays 0.0 and is only copied into the result.
        double minimumDamageRatio = 0.0D;
        double defense = effectiveDefense(context);
        // With no defense the ratio is infinite, so the result reports full penetration; the
        // defense <= 0 branch below then deals full lethality without conversion.
        double ratio = defense <= 0.0D ? Double.POSITIVE_INFINITY : penetration / defense;
        EffectiveHitType hitType = EffectiveHitType.NORMAL;
        double hpDamage;
        // Blocks win over everything else: a shield or guard always zeroes HP damage, however high
        // the penetration, while stamina damage still uses the block weights.
        if (context.blockType() == com.obvilin.api.BlockType.SHIELD) {
            hpDamage = 0.0D;
            hitType = EffectiveHitType.SHIELD_BLOCKED;
        } else if (context.blockType() == com.obvilin.api.BlockType.GUARD) {
            hpDamage = 0.0D;
            hitType = EffectiveHitType.GUARDED;
        } else if (defense <= 0.0D) {
            hpDamage = lethality;
        } else {
            double penetrationDamage = 0.0D;
            // A ratio below the bias-derived threshold leaves penetration damage at zero; at or
            // above it lethality is scaled by the conversion curve.
            if (ratio >= threshold) {
                double conversion = penetrationConversion(ratio);
                penetrationDamage = lethality * conversion;
            }

            double armorImpactDamage = 0.0D;
            // Impact damage only exists against mail or hard armor, and only for golems, ravagers
            // or heavy weapon categories hitting with enough original damage.
            if ((context.armorResponse() == ArmorResponse.MAIL || context.armorResponse() == ArmorResponse.HARD) && isQualifiedHeavyArmorImpact(context)) {
                // Defense of 13 gives a scale of 1.0; defense 52 gives sqrt(0.25) = 0.5; defense 4
                // gives sqrt(3.25) ≈ 1.80, clamped to 1.25. Defense below 1 is treated as 1.
                double defenseScale = Math.sqrt(13.0D / Math.max(1.0D, defense));
                defenseScale = Math.max(0.50D, Math.min(1.25D, defenseScale));
                armorImpactDamage = qualifiedArmorImpactDamage(context, lethality, defenseScale);
            }

            // The two sources are not added; the larger one wins.
            hpDamage = Math.max(penetrationDamage, armorImpactDamage);

            // Mail and hard armor stop weak hits entirely unless the weapon keeps partial penetration
            // past its category threshold or the hit carries a qualified armor impact.
            boolean rigidArmor = context.armorResponse() == ArmorResponse.MAIL || context.armorResponse() == ArmorResponse.HARD;
            // The cutoff applies only at 1.0 HP or less; larger hits pass unchanged. Against mail,
            // a thrusting sword at ratio 0.15 meets its 0.13 threshold and keeps its damage, while
            // a rapier at 0.15 misses its 0.17 and is zeroed unless it has impact damage.
            if (rigidArmor && hpDamage <= 1.0D) {
                double partialThreshold = partialRigidArmorPenetrationThreshold(stats.category(), context.armorResponse());
                boolean partialPenetration = stats.category().retainsPartialRigidArmorPenetration(context.armorResponse())
                        && penetrationDamage > 0.0D
                        && ratio >= partialThreshold;
                if (!partialPenetration && !(armorImpactDamage > 0.0D)) {
                    hpDamage = 0.0D;
                } else {
                    // Without partial penetration the penetration damage is dropped and only the
                    // impact damage remains.
                    hpDamage = partialPenetration ? Math.max(penetrationDamage, armorImpactDamage) : armorImpactDamage;
                }
            }

            // Any unblocked armored hit that ends at zero counts as deflected, including a
            // below-threshold hit against soft armor.
            if (hpDamage <= 0.0D) {
                hitType = EffectiveHitType.DEFLECTED;
            }
        }
        // Only a NORMAL hit is relabeled, in priority order: exposed target, then broken target
        // (only while stamina is enabled), then a back attack, matched by the direction's enum
        // name. Blocked and deflected hits keep their type.
        if (hitType == EffectiveHitType.NORMAL) {
            if (context.targetExposed()) hitType = EffectiveHitType.EXPOSED_TARGET;
            else if (com.obvilin.config.ObviLinConfig.ENABLE_STAMINA.get() && context.targetBroken()) hitType = EffectiveHitType.BROKEN_TARGET;
            else if (context.direction().name().equals("BACK")) hitType = EffectiveHitType.BACK_ATTACK;
        }
        double stamina = staminaDamage(context) * context.direction().staminaMultiplier();
        return new CombatResult(hpDamage, stamina, defense, bias, ratio, threshold, minimumDamageRatio, hitType);
    }

    /**
     * Replaces the HP damage of an unblocked hit with a small fixed contact wound chosen by armor response.
     * Mail and hard armor only let it through for weapons that transfer low damage through rigid armor.
     */
    public static CombatResult applyZeroPowerContact(CombatContext context, CombatResult calculated) {
        // Any blocked hit or null input returns the given result unchanged.
        if (context == null || calculated == null || context.blockType() != com.obvilin.api.BlockType.NONE) return calculated;
        // A null armor response is handled as NONE and so gets the 0.10 floor.
        ArmorResponse response = context.armorResponse() == null ? ArmorResponse.NONE : context.armorResponse();
        boolean bluntReachesBodyWithoutBeingLethal = context.weaponStats().transfersLowDamageThroughRigidArmor();
        EffectiveHitType nextType = calculated.effectiveHitType();
        double floor;
        switch (response) {
            case NONE -> floor = 0.10D;
            case SOFT -> {
                double defense = Math.max(0.0D, calculated.effectiveDefense());
                // Defense 0 gives a factor of 1 and a 0.10 floor; defense 6 gives 0.5 and 0.05;
                // defense 18 gives 0.25, so 0.025, raised to the 0.05 minimum.
                double crossbowContact = 1.0D / (1.0D + defense / 6.0D);
                floor = Math.max(0.05D, Math.min(0.10D, 0.10D * crossbowContact));
            }
            case MAIL -> {
                // Against mail or hard armor the wound reaches the body only for weapons that
                // transfer low damage; any other weapon deals nothing and is marked deflected.
                floor = bluntReachesBodyWithoutBeingLethal ? 0.10D : 0.0D;
                if (!bluntReachesBodyWithoutBeingLethal) nextType = EffectiveHitType.DEFLECTED;
            }
            case HARD -> {
                floor = bluntReachesBodyWithoutBeingLethal ? 0.10D : 0.0D;
                if (!bluntReachesBodyWithoutBeingLethal) nextType = EffectiveHitType.DEFLECTED;
            }
            // A SHIELD armor response counts as shield-blocked even though the block type is NONE.
            case SHIELD -> {
                floor = 0.0D;
                nextType = EffectiveHitType.SHIELD_BLOCKED;
            }
            default -> floor = 0.0D;
        }
        // A positive floor overrides a blocked or deflected label and reclassifies the hit with
        // the same priority calculate uses, falling back to NORMAL.
        if (floor > 0.0D && (nextType == EffectiveHitType.DEFLECTED || nextType == EffectiveHitType.SHIELD_BLOCKED || nextType == EffectiveHitType.GUARDED)) {
            if (context.targetExposed()) nextType = EffectiveHitType.EXPOSED_TARGET;
            else if (com.obvilin.config.ObviLinConfig.ENABLE_STAMINA.get() && context.targetBroken()) nextType = EffectiveHitType.BROKEN_TARGET;
            else if (context.direction().name().equals("BACK")) nextType = EffectiveHitType.BACK_ATTACK;
            else nextType = EffectiveHitType.NORMAL;
        }
        // The floor replaces HP damage outright, even when the calculated damage was higher.
        return new CombatResult(floor, calculated.staminaDamage(), calculated.effectiveDefense(), calculated.weaponPenetrationBias(),
                calculated.attackPenetrationRatio(), calculated.noDamageThreshold(), calculated.minimumDamageRatio(), nextType);
    }

    /**
     * Falling thrusts into a vital region through mail or hard armor deal at least a small contact wound
     * once the attack reaches the weapon category's minimum penetration ratio.
     */
    public static CombatResult applyFallingThrustPenetrationFloor(CombatContext context, CombatResult calculated,
            boolean fallingAttack, boolean vitalRegion) {
        if (context == null || calculated == null || !fallingAttack || !vitalRegion || context.blockType() != com.obvilin.api.BlockType.NONE) {
            return calculated;
        }
        ArmorResponse response = context.armorResponse() == null ? ArmorResponse.NONE : context.armorResponse();
        if (response != ArmorResponse.MAIL && response != ArmorResponse.HARD) return calculated;
        FallingThrustFloor floor = fallingThrustFloor(context.weaponStats().category(), response);
        // A 1e-6 tolerance lets a ratio that equals the minimum up to rounding still qualify; a
        // null floor means the category has none against this armor.
        if (floor == null || calculated.attackPenetrationRatio() + 0.000001D < floor.minimumPenetrationRatio()) {
            return calculated;
        }

        double hardCap = response == ArmorResponse.HARD ? 0.10D : 0.15D;
        // Mail caps the wound at 0.15 and hard armor at 0.10, with 0.05 as the minimum. A
        // thrusting sword with lethality 8 gives 8 × 0.02 = 0.16, which becomes 0.15 on mail and
        // 0.10 on hard armor; lethality 2 gives 0.04, raised to 0.05.
        double contactWound = Math.max(0.05D, Math.min(hardCap,
                context.weaponStats().lethality() * floor.contactWoundFraction()));
        double nextDamage = Math.max(calculated.hpDamage(), contactWound);
        // The same instance is returned when the floor would not raise damage.
        if (nextDamage <= calculated.hpDamage() + 0.000001D) return calculated;
        // Only a deflection is overturned, and it becomes NORMAL directly without the exposed,
        // broken or back checks.
        EffectiveHitType nextType = calculated.effectiveHitType() == EffectiveHitType.DEFLECTED
                ? EffectiveHitType.NORMAL
                : calculated.effectiveHitType();
        return new CombatResult(nextDamage, calculated.staminaDamage(), calculated.effectiveDefense(),
                calculated.weaponPenetrationBias(), calculated.attackPenetrationRatio(), calculated.noDamageThreshold(),
                calculated.minimumDamageRatio(), nextType);
    }

    /**
     * Precision weapons that can exploit armor gaps deal a small wound through mail or hard armor into a
     * vital region when the target is at least IMPAIRED and the penetration threshold for its tier is met.
     */
    public static CombatResult applyDebilitatedPrecisionGapContact(CombatContext context, CombatResult calculated,
            StatusCombatImpairment.ImpairmentTier impairmentTier, boolean vitalRegion) {
        // Requires an impairment tier of at least IMPAIRED, a vital region, no block, and a
        // category that PrecisionGapRules allows to exploit gaps.
        if (context == null || calculated == null || impairmentTier == null
                || impairmentTier.level() < StatusCombatImpairment.ImpairmentTier.IMPAIRED.level() || !vitalRegion
                || context.blockType() != com.obvilin.api.BlockType.NONE
                || !PrecisionGapRules.canExploitDebuffedGaps(context.weaponStats().category())) {
            return calculated;
        }
        ArmorResponse response = context.armorResponse() == null ? ArmorResponse.NONE : context.armorResponse();
        if (response != ArmorResponse.MAIL && response != ArmorResponse.HARD) return calculated;
        double threshold = debilitatedGapPenetrationThreshold(context.weaponStats().category(), response, impairmentTier);
        // A negative threshold means no gap exists for this category and armor. Hits already
        // dealing about 0.10 or more are left alone, so this path only ever raises damage to 0.10.
        if (threshold < 0.0D || calculated.attackPenetrationRatio() + 0.000001D < threshold
                || calculated.hpDamage() >= 0.099999D) {
            return calculated;
        }
        EffectiveHitType nextType = calculated.effectiveHitType();
        // Only a deflection is relabeled, using the same priority order calculate uses.
        if (nextType == EffectiveHitType.DEFLECTED) {
            if (context.targetExposed()) nextType = EffectiveHitType.EXPOSED_TARGET;
            else if (com.obvilin.config.ObviLinConfig.ENABLE_STAMINA.get() && context.targetBroken()) nextType = EffectiveHitType.BROKEN_TARGET;
            else if (context.direction().name().equals("BACK")) nextType = EffectiveHitType.BACK_ATTACK;
            else nextType = EffectiveHitType.NORMAL;
        }
        return new CombatResult(0.10D, calculated.staminaDamage(), calculated.effectiveDefense(),
                calculated.weaponPenetrationBias(), calculated.attackPenetrationRatio(), calculated.noDamageThreshold(),
                calculated.minimumDamageRatio(), nextType);
    }

    /**
     * Mail has thresholds for four categories that drop at COLLAPSING, so a rapier needs 0.22 when
     * IMPAIRED but 0.16 when COLLAPSING. Hard armor only opens at COLLAPSING and only to piercing
     * daggers and thrusting swords; every other case returns -1.
     */
    private static double debilitatedGapPenetrationThreshold(WeaponCategory category, ArmorResponse response,
            StatusCombatImpairment.ImpairmentTier tier) {
        boolean collapsing = tier == StatusCombatImpairment.ImpairmentTier.COLLAPSING;
        if (response == ArmorResponse.MAIL) {
            return switch (category) {
                case DAGGER -> collapsing ? 0.18D : 0.25D;
                case PIERCING_DAGGER -> collapsing ? 0.12D : 0.18D;
                case RAPIER -> collapsing ? 0.16D : 0.22D;
                case THRUSTING_SWORD -> collapsing ? 0.14D : 0.20D;
                default -> -1.0D;
            };
        }
        if (collapsing && response == ArmorResponse.HARD) {
            return switch (category) {
                case PIERCING_DAGGER -> 0.40D;
                case THRUSTING_SWORD -> 0.35D;
                default -> -1.0D;
            };
        }
        return -1.0D;
    }


    /**
     * Minimum penetration ratio needed for the floor, and the fraction of lethality dealt as the
     * contact wound.
     */
    private record FallingThrustFloor(double minimumPenetrationRatio, double contactWoundFraction) {}

    /**
     * Returns null for categories without a falling floor, and for piercing daggers and rapiers
     * against hard armor.
     */
    private static FallingThrustFloor fallingThrustFloor(WeaponCategory category, ArmorResponse response) {
        return switch (category) {
            case PIERCING_DAGGER -> response == ArmorResponse.MAIL ? new FallingThrustFloor(0.23D, 0.015D) : null;
            case RAPIER -> response == ArmorResponse.MAIL ? new FallingThrustFloor(0.16D, 0.015D) : null;
            case THRUSTING_SWORD -> response == ArmorResponse.MAIL ? new FallingThrustFloor(0.14D, 0.020D) : new FallingThrustFloor(0.15D, 0.020D);
            case SPEAR -> response == ArmorResponse.MAIL ? new FallingThrustFloor(0.18D, 0.020D) : new FallingThrustFloor(0.18D, 0.020D);
            case ARMOR_PIERCING_POLEARM -> response == ArmorResponse.MAIL ? new FallingThrustFloor(0.20D, 0.030D) : new FallingThrustFloor(0.25D, 0.030D);
            case PICKAXE -> response == ArmorResponse.MAIL ? new FallingThrustFloor(0.20D, 0.030D) : new FallingThrustFloor(0.30D, 0.030D);
            default -> null;
        };
    }

    /**
     * calculate calls this only for mail or hard armor; lower values let a category keep partial
     * damage at weaker ratios.
     */
    private static double partialRigidArmorPenetrationThreshold(WeaponCategory category, ArmorResponse response) {
        if (response == ArmorResponse.MAIL) {
            return switch (category) {
                case PIERCING_DAGGER -> 0.20D;
                case RAPIER -> 0.17D;
                case THRUSTING_SWORD -> 0.13D;
                case SPEAR, ARMOR_PIERCING_POLEARM -> 0.18D;
                case PICKAXE -> 0.22D;
                case CROSSBOW -> 0.22D;
                default -> PARTIAL_MAIL_PENETRATION_RATIO;
            };
        }
        if (response == ArmorResponse.HARD) {
            return switch (category) {
                case THRUSTING_SWORD -> 0.16D;
                case ARMOR_PIERCING_POLEARM -> 0.24D;
                case PICKAXE -> 0.28D;
                default -> PARTIAL_HARD_ARMOR_PENETRATION_RATIO;
            };
        }
        return PARTIAL_HARD_ARMOR_PENETRATION_RATIO;
    }

    /**
     * Scales raw defense by the category's multiplier for this armor response; if that is zero or
     * below, defense is zero and the direction is ignored. The directional value can then never
     * fall below the larger of base defense and the scaled floor base, times
     * DEFENSE_FLOOR_DEFAULT. With base 10, direction multiplier 0.5 and a factor of 0.6, the
     * result is max(5, 6) = 6.
     */
    private static double effectiveDefense(CombatContext context) {
        double response = context.weaponStats().category().armorDefenseMultiplier(context.armorResponse());
        double baseDefense = Math.max(0.0D, context.defense() * response);
        if (baseDefense <= 0.0D) return 0.0D;

        double defense = baseDefense;
        if (com.obvilin.config.ObviLinConfig.ENABLE_DIRECTIONAL_DEFENSE.get()) defense *= context.direction().defenseMultiplier();
        double defenseFloor = Math.max(baseDefense, context.defenseFloorBase() * response);
        return Math.max(defense, defenseFloor * com.obvilin.config.ObviLinConfig.DEFENSE_FLOOR_DEFAULT.get());
    }

    /**
     * Each branch is a weighted sum of penetration and lethality with its own configured weights
     * and scale, multiplied by the weapon weight and the 2.5 normalization; block types other than
     * SHIELD and GUARD use the direct hit weights.
     */
    private static double staminaDamage(CombatContext context) {
        double lethality = context.weaponStats().lethality();
        double penetration = context.weaponStats().penetration();
        double weaponWeight = context.weaponStats().weaponWeightStaminaMultiplier();

        if (context.blockType() == com.obvilin.api.BlockType.SHIELD) {
            double raw = penetration * com.obvilin.config.ObviLinConfig.SHIELD_BLOCK_WEIGHT_PENETRATION.get()
                    + lethality * com.obvilin.config.ObviLinConfig.SHIELD_BLOCK_WEIGHT_LETHALITY.get();
            return raw * com.obvilin.config.ObviLinConfig.SHIELD_BLOCK_STAMINA_SCALE.get() * weaponWeight * LOCALIZED_STATS_STAMINA_NORMALIZATION;
        }
        if (context.blockType() == com.obvilin.api.BlockType.GUARD) {
            double raw = penetration * com.obvilin.config.ObviLinConfig.GUARD_WEIGHT_PENETRATION.get()
                    + lethality * com.obvilin.config.ObviLinConfig.GUARD_WEIGHT_LETHALITY.get();
            return raw * com.obvilin.config.ObviLinConfig.GUARD_STAMINA_SCALE.get() * weaponWeight * LOCALIZED_STATS_STAMINA_NORMALIZATION;
        }
        double raw = penetration * com.obvilin.config.ObviLinConfig.HIT_WEIGHT_PENETRATION.get()
                + lethality * com.obvilin.config.ObviLinConfig.HIT_WEIGHT_LETHALITY.get();
        return raw * com.obvilin.config.ObviLinConfig.DIRECT_HIT_STAMINA_SCALE.get() * weaponWeight * LOCALIZED_STATS_STAMINA_NORMALIZATION;
    }

    private static double noDamageThreshold(double bias) {
        double min = com.obvilin.config.ObviLinConfig.NO_DAMAGE_THRESHOLD_MIN.get();
        double max = com.obvilin.config.ObviLinConfig.NO_DAMAGE_THRESHOLD_MAX.get();
        double exponent = com.obvilin.config.ObviLinConfig.NO_DAMAGE_THRESHOLD_EXPONENT.get();
        // Bias is clamped to 0..1: a bias of 1 gives the configured minimum and a bias of 0 the
        // maximum. With an exponent of 2, a bias of 0.5 gives min + (max − min) × 0.25.
        return min + (max - min) * Math.pow(1.0D - clamp01(bias), exponent);
    }


    private static boolean isQualifiedHeavyArmorImpact(CombatContext context) {
        if (isMassiveCrushingCreature(context)) {
            // Iron golems and ravagers qualify with any hit that carries damage.
            return context.originalDamage() > 0.0F;
        }
        WeaponCategory category = context.weaponStats().category();
        // Other categories never qualify unless the attacker is a golem or ravager.
        if (category != WeaponCategory.HEAVY_SWORD && category != WeaponCategory.HEAVY_AXE
                && category != WeaponCategory.ARMOR_PIERCING_POLEARM
                && category != WeaponCategory.HAMMER
                && category != WeaponCategory.STAFF
                && category != WeaponCategory.PICKAXE) return false;
        // Heavy weapons only qualify when the hit carries most of the category's reference damage.
        return context.originalDamage() + 0.000001D >= category.referenceDamage() * 0.85D;
    }

    /**
     * Iron golems are clamped to 0.25–0.55 and ravagers to 0.40–0.90, whatever the weapon. A heavy
     * axe is capped at 0.60 with no minimum, and the other heavy categories are not clamped at
     * all.
     */
    private static double qualifiedArmorImpactDamage(CombatContext context, double lethality, double defenseScale) {
        if (context.attacker() instanceof IronGolem) {
            double iron = lethality * context.weaponStats().hardArmorImpactTransferRatio() * defenseScale;
            return Math.max(0.25D, Math.min(0.55D, iron));
        }
        if (context.attacker() instanceof Ravager) {
            double ravager = lethality * context.weaponStats().hardArmorImpactTransferRatio() * defenseScale;
            return Math.max(0.40D, Math.min(0.90D, ravager));
        }
        double value = lethality * context.weaponStats().hardArmorImpactTransferRatio() * defenseScale;
        if (context.weaponStats().category() == WeaponCategory.HEAVY_AXE) {
            return Math.min(0.60D, value);
        }
        return value;
    }

    private static boolean isMassiveCrushingCreature(CombatContext context) {
        return context.attacker() instanceof IronGolem
                || context.attacker() instanceof Ravager;
    }

    /**
     * Piecewise smoothstep through (0, 0), (0.5, at050), (0.8, at080), (1.0, at100) and
     * (fullRatio, 1). The configured points are clamped to 0..1 and forced to be non-decreasing,
     * so more penetration never converts less. A ratio of 0.65 sits halfway through the 0.5–0.8
     * segment and gives the midpoint of at050 and at080.
     */
    private static double penetrationConversion(double ratio) {
        double fullRatio = com.obvilin.config.ObviLinConfig.CONVERSION_FULL_RATIO.get();
        if (ratio >= fullRatio) return 1.0D;

        double at050 = clamp01(com.obvilin.config.ObviLinConfig.CONVERSION_AT_RATIO_050.get());
        double at080 = clamp01(com.obvilin.config.ObviLinConfig.CONVERSION_AT_RATIO_080.get());
        double at100 = clamp01(com.obvilin.config.ObviLinConfig.CONVERSION_AT_RATIO_100.get());
        at080 = Math.max(at080, at050);
        at100 = Math.max(at100, at080);
        // The last segment runs from 1.0 to fullRatio, and this keeps its end above 1.0.
        double safeFullRatio = Math.max(1.000001D, fullRatio);

        if (ratio <= 0.5D) {
            return interpolateConversion(ratio, 0.0D, 0.5D, 0.0D, at050);
        }
        if (ratio <= 0.8D) {
            return interpolateConversion(ratio, 0.5D, 0.8D, at050, at080);
        }
        if (ratio <= 1.0D) {
            return interpolateConversion(ratio, 0.8D, 1.0D, at080, at100);
        }
        return interpolateConversion(ratio, 1.0D, safeFullRatio, at100, 1.0D);
    }

    private static double interpolateConversion(double value, double start, double end, double startValue, double endValue) {
        // The minimum width prevents a division by zero, and t is clamped so values outside the
        // segment give its end values; t = 0.25 gives 0.0625 × 2.5 = 0.15625 of the span.
        double width = Math.max(0.000001D, end - start);
        double t = clamp01((value - start) / width);
        // Smoothstep easing so the curve has no kink at the breakpoints.
        double smooth = t * t * (3.0D - 2.0D * t);
        return startValue + (endValue - startValue) * smooth;
    }

    private static double clamp01(double value) { return Math.max(0.0D, Math.min(1.0D, value)); }
}
