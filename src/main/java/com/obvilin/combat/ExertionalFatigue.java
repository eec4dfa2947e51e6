/*
 * Turns the stamina fraction into a defense multiplier from 0.88 to 1.0 using linear bands. The
 * multiplier is 1.0 at or above 35% stamina, 0.97 at 15%, 0.93 at 5% and 0.88 at zero. A broken
 * state jumps straight to 0.88, and a disabled stamina config returns 1.0. For example, 25%
 * stamina lies halfway between 15% and 35%, giving 0.97 + 0.03 * 0.5 = 0.985.
 */
package com.obvilin.combat;

import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;

/**
 * Scales defensive control down as stamina runs low, with the lowest value
 * reserved for a broken stamina state.
 */
public final class ExertionalFatigue {
    private static final double UNIMPAIRED_RATIO = 0.35D;
    private static final double TIRED_RATIO = 0.15D;
    private static final double SEVERE_RATIO = 0.05D;
    private static final double TIRED_DEFENSE_MULTIPLIER = 0.97D;
    private static final double SEVERE_DEFENSE_MULTIPLIER = 0.93D;
    private static final double EXHAUSTED_DEFENSE_MULTIPLIER = 0.88D;

    private ExertionalFatigue() {
    }

    public static double defenseControlMultiplier(IObviLinData data) {
        if (data == null || !ObviLinConfig.ENABLE_STAMINA.get()) {
            return 1.0D;
        }
        if (data.isBroken()) {
            return EXHAUSTED_DEFENSE_MULTIPLIER;
        }

        double ratio = staminaRatio(data);
        if (ratio >= UNIMPAIRED_RATIO) {
            return 1.0D;
        }
        if (ratio >= TIRED_RATIO) {
            return interpolate(ratio, TIRED_RATIO, UNIMPAIRED_RATIO, TIRED_DEFENSE_MULTIPLIER, 1.0D);
        }
        if (ratio >= SEVERE_RATIO) {
            return interpolate(ratio, SEVERE_RATIO, TIRED_RATIO, SEVERE_DEFENSE_MULTIPLIER, TIRED_DEFENSE_MULTIPLIER);
        }
        return interpolate(ratio, 0.0D, SEVERE_RATIO, EXHAUSTED_DEFENSE_MULTIPLIER, SEVERE_DEFENSE_MULTIPLIER);
    }

    /**
     * Negative stamina or a non-positive maximum counts as full, giving no penalty.
     */
    private static double staminaRatio(IObviLinData data) {
        if (data.getStamina() < 0.0D || data.getMaxStamina() <= 0.0D) {
            return 1.0D;
        }
        return clamp01(data.getStamina() / Math.max(1.0D, data.getMaxStamina()));
    }

    private static double interpolate(double value, double start, double end, double startValue, double endValue) {
        // The small floor avoids dividing by zero when a band has no width.
        double progress = clamp01((value - start) / Math.max(0.000001D, end - start));
        return startValue + (endValue - startValue) * progress;
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
