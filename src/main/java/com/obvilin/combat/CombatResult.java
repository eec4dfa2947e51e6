package com.obvilin.combat;

import com.obvilin.api.EffectiveHitType;

/**
 * Output of CombatCalculator for one hit. attackPenetrationRatio is positive infinity when the
 * effective defense is zero or less.
 */
public record CombatResult(double hpDamage, double staminaDamage, double effectiveDefense,
                           double weaponPenetrationBias, double attackPenetrationRatio,
                           double noDamageThreshold, double minimumDamageRatio,
                           EffectiveHitType effectiveHitType) {
}
