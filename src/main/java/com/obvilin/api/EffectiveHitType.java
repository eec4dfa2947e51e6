package com.obvilin.api;

/**
 * Outcome of one resolved hit. A NORMAL hit is promoted to EXPOSED_TARGET, BROKEN_TARGET or
 * BACK_ATTACK in that priority; DEFLECTED means armour stopped all HP damage.
 */
public enum EffectiveHitType {
    NORMAL,
    SHIELD_BLOCKED,
    GUARDED,
    DEFLECTED,
    EXPOSED_TARGET,
    BROKEN_TARGET,
    BACK_ATTACK
}
