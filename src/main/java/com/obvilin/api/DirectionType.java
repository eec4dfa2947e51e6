package com.obvilin.api;

/**
 * Side of the target that a hit comes from. The order is fixed: ordinals feed deterministic seeds.
 * A flank or back hit meets less of the target's defense and shakes its stamina more.
 */
public enum DirectionType {
    FRONT(1.0D, 1.0D),
    SIDE(0.85D, 1.15D),
    BACK(0.70D, 1.30D);

    private final double defenseMultiplier;
    private final double staminaMultiplier;

    DirectionType(double defenseMultiplier, double staminaMultiplier) {
        this.defenseMultiplier = defenseMultiplier;
        this.staminaMultiplier = staminaMultiplier;
    }

    /** Scales defense when directional defense is enabled; the defense floor still applies. */
    public double defenseMultiplier() { return defenseMultiplier; }

    /** Scales the stamina damage of every outcome, blocks included. */
    public double staminaMultiplier() { return staminaMultiplier; }
}
