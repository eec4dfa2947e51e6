/*
 * Compresses large max-health values: at or below the threshold they pass through unchanged, and
 * above it they grow as a power curve. For example, raw 400, threshold 100 and exponent 0.5 give
 * 100 × 2 = 200.
 */
package com.obvilin.entity;

public final class CreatureHealthCurve {
    private CreatureHealthCurve() {
    }

    public static double scale(double rawMaxHealth, double threshold, double exponent) {
        // Non-finite, zero or negative input falls back to 1 rather than propagating.
        if (!Double.isFinite(rawMaxHealth) || rawMaxHealth <= 0.0D) {
            return 1.0D;
        }
        double safeThreshold = Math.max(1.0D, threshold);
        if (rawMaxHealth <= safeThreshold) {
            return rawMaxHealth;
        }
        double safeExponent = Math.max(0.1D, Math.min(1.0D, exponent));
        return safeThreshold * Math.pow(rawMaxHealth / safeThreshold, safeExponent);
    }
}
