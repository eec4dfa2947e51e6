package com.obvilin.combat;

/**
 * Which weapons can find the gaps of mail or plate on an impaired target.
 */
final class PrecisionGapRules {
    private PrecisionGapRules() {
    }

    /** Daggers, piercing daggers, rapiers and thrusting swords: the categories with gap thresholds. */
    static boolean canExploitDebuffedGaps(WeaponCategory category) {
        return category == WeaponCategory.DAGGER || category == WeaponCategory.PIERCING_DAGGER
                || category == WeaponCategory.RAPIER || category == WeaponCategory.THRUSTING_SWORD;
    }
}
