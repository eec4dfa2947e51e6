package com.obvilin.entity;

import com.obvilin.config.ObviLinConfig;

import net.minecraft.util.RandomSource;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Mob size variants. The ordinal is stored and sent to clients, so the order is fixed; data
 * without a stored tier reads as NORMAL (2).
 */
enum SizeTier {
    LITTLE(ObviLinConfig.LITTLE_WEIGHT, ObviLinConfig.LITTLE_MIN_SCALE, ObviLinConfig.LITTLE_MAX_SCALE),
    SMALL(ObviLinConfig.SMALL_WEIGHT, ObviLinConfig.SMALL_MIN_SCALE, ObviLinConfig.SMALL_MAX_SCALE),
    NORMAL(ObviLinConfig.NORMAL_WEIGHT, ObviLinConfig.NORMAL_MIN_SCALE, ObviLinConfig.NORMAL_MAX_SCALE),
    LARGE(ObviLinConfig.LARGE_WEIGHT, ObviLinConfig.LARGE_MIN_SCALE, ObviLinConfig.LARGE_MAX_SCALE),
    HUGE(ObviLinConfig.HUGE_WEIGHT, ObviLinConfig.HUGE_MIN_SCALE, ObviLinConfig.HUGE_MAX_SCALE);

    private final ForgeConfigSpec.DoubleValue weight;
    private final ForgeConfigSpec.DoubleValue minScale;
    private final ForgeConfigSpec.DoubleValue maxScale;

    SizeTier(ForgeConfigSpec.DoubleValue weight, ForgeConfigSpec.DoubleValue minScale, ForgeConfigSpec.DoubleValue maxScale) {
        this.weight = weight;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * Picks a tier in proportion to the configured weights. With the defaults 2/10/75/10/3,
     * NORMAL comes up 75 times in 100. NORMAL is returned when every weight is 0.
     */
    static SizeTier roll(RandomSource random) {
        double total = 0.0D;
        for (SizeTier tier : values()) total += tier.weight.get();
        double roll = random.m_188500_() * total;
        for (SizeTier tier : values()) {
            roll -= tier.weight.get();
            if (roll < 0.0D) return tier;
        }
        return NORMAL;
    }

    /** A uniform scale between the tier's configured min and max, in either order. */
    double rollScale(RandomSource random) {
        double min = minScale.get();
        double max = maxScale.get();
        return Math.min(min, max) + random.m_188500_() * Math.abs(max - min);
    }
}
