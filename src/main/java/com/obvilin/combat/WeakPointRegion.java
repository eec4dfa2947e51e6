/*
 * Maps attack weak-point regions to body parts for armor lookups, and to defense coverage and
 * damage multipliers taken from config. Each constant stores one BodyPart. armorProxy(boolean)
 * picks the left or right limb for the two appendage regions, and fromProxy maps a BodyPart's
 * category back to its region. Coverage and multipliers are read from config on every call, so the
 * enum caches none of them.
 */
package com.obvilin.combat;

import com.obvilin.body.BodyPart;
import com.obvilin.config.ObviLinConfig;

/**
 * Weak-point regions an attack can land on.
 *
 * <p>Each region keeps a {@link BodyPart} proxy used for armor lookups, and
 * reads its defense coverage and damage multiplier from the config.</p>
 */
public enum WeakPointRegion {
    CRITICAL_ZONE(BodyPart.HEAD),
    CORE(BodyPart.TORSO),
    OFFENSIVE_APPENDAGE(BodyPart.RIGHT_ARM),
    MOBILITY_APPENDAGE(BodyPart.RIGHT_LEG);

    private final BodyPart armorProxy;

    WeakPointRegion(BodyPart armorProxy) {
        this.armorProxy = armorProxy;
    }

    /**
     * Head and torso ignore leftSide; only the appendage regions switch, so OFFENSIVE_APPENDAGE
     * with true gives LEFT_ARM.
     */
    public BodyPart armorProxy(boolean leftSide) {
        return switch (this) {
            case CRITICAL_ZONE -> BodyPart.HEAD;
            case CORE -> BodyPart.TORSO;
            case OFFENSIVE_APPENDAGE -> leftSide ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
            case MOBILITY_APPENDAGE -> leftSide ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
        };
    }

    /**
     * Returns the stored proxy, which for both appendage regions is the right-side limb.
     */
    public BodyPart armorProxy() {
        return armorProxy;
    }

    public double defenseCoverage() {
        return switch (this) {
            case CRITICAL_ZONE -> ObviLinConfig.WEAK_POINT_CRITICAL_DEFENSE_COVERAGE.get();
            case CORE -> ObviLinConfig.WEAK_POINT_CORE_DEFENSE_COVERAGE.get();
            case OFFENSIVE_APPENDAGE -> ObviLinConfig.WEAK_POINT_OFFENSIVE_DEFENSE_COVERAGE.get();
            case MOBILITY_APPENDAGE -> ObviLinConfig.WEAK_POINT_MOBILITY_DEFENSE_COVERAGE.get();
        };
    }

    public double damageMultiplier() {
        return switch (this) {
            case CRITICAL_ZONE -> ObviLinConfig.WEAK_POINT_CRITICAL_DAMAGE_MULTIPLIER.get();
            case CORE -> ObviLinConfig.WEAK_POINT_CORE_DAMAGE_MULTIPLIER.get();
            case OFFENSIVE_APPENDAGE -> ObviLinConfig.WEAK_POINT_OFFENSIVE_DAMAGE_MULTIPLIER.get();
            case MOBILITY_APPENDAGE -> ObviLinConfig.WEAK_POINT_MOBILITY_DAMAGE_MULTIPLIER.get();
        };
    }

    /**
     * A null part falls back to CORE. Otherwise any arm, left or right, maps to
     * OFFENSIVE_APPENDAGE and any leg to MOBILITY_APPENDAGE.
     */
    public static WeakPointRegion fromProxy(BodyPart part) {
        if (part == null) return CORE;
        return switch (part.category()) {
            case HEAD -> CRITICAL_ZONE;
            case TORSO -> CORE;
            case ARM -> OFFENSIVE_APPENDAGE;
            case LEG -> MOBILITY_APPENDAGE;
        };
    }
}
