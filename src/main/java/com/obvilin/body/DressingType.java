package com.obvilin.body;

import java.util.Locale;

/** Supported dressing types and their read-only product defaults. */
public enum DressingType {
    /**
     * NONE applies to no part, so a DressingState built with it always ends up cleared.
     */
    NONE(0, 0.0D, 0.0D, false),
    LINEN_BANDAGE(6_000, 0.58D, 0.06D, true),
    /** Persists until removed; it has no timeout. */
    TOURNIQUET(-1, 0.97D, 0.001D, true),
    /**
     * Example: at maximum bleeding and a full 0.72 suppression, this type adds 0.008 × 0.72 =
     * 0.00576 saturation per tick.
     */
    TREATED(18_000, 0.72D, 0.008D, true);

    private final int defaultDurationTicks;
    private final double baseEffectiveness;
    /**
     * Blood saturation added per tick at maximum local bleeding, before scaling
     * by the dressing's current suppression.
     */
    private final double saturationPerTickAtMaximumBleeding;
    private final boolean removable;

    DressingType(int defaultDurationTicks, double baseEffectiveness,
                 double saturationPerTickAtMaximumBleeding, boolean removable) {
        this.defaultDurationTicks = defaultDurationTicks;
        this.baseEffectiveness = baseEffectiveness;
        this.saturationPerTickAtMaximumBleeding = saturationPerTickAtMaximumBleeding;
        this.removable = removable;
    }

    public int defaultDurationTicks() {
        return defaultDurationTicks;
    }

    /** Java-bean alias for {@link #defaultDurationTicks()}. */
    public int getDefaultDurationTicks() {
        return defaultDurationTicks;
    }

    /** Suppression at zero saturation and before contamination is considered. */
    public double baseEffectiveness() {
        return baseEffectiveness;
    }

    /** Java-bean alias for {@link #baseEffectiveness()}. */
    public double getBaseEffectiveness() {
        return baseEffectiveness;
    }

    public double saturationPerTickAtMaximumBleeding() {
        return saturationPerTickAtMaximumBleeding;
    }

    public boolean isRemovable() {
        return removable;
    }

    /**
     * Tourniquets are limited to tourniquet-eligible parts. All other concrete
     * dressings apply to any part.
     */
    public boolean canApplyTo(BodyPart bodyPart) {
        // No dressing applies to a null part.
        if (bodyPart == null || this == NONE) {
            return false;
        }
        return this != TOURNIQUET || bodyPart.isTourniquetEligible();
    }

    public static DressingType fromName(String name, DressingType fallback) {
        if (name == null || name.isBlank()) {
            return fallback;
        }
        try {
            // The name is trimmed and upper-cased with Locale.ROOT, so matching is
            // case-insensitive and does not depend on the default locale. Unknown names return the
            // fallback.
            return DressingType.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
