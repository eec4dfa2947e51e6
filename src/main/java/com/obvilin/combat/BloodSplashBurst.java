package com.obvilin.combat;

import java.util.function.IntUnaryOperator;

/**
 * Sizes the blood that one bleeding hit throws onto nearby screens: one splash layer per
 * bleeding level, each with its own texture.
 */
public final class BloodSplashBurst {
    private static final int MAX_LAYERS = 3;

    private BloodSplashBurst() {
    }

    /** Bleeding level 0..3 as given; anything outside is clamped. */
    public static int layerCount(int triggeredBleedingLevel) {
        return Math.max(0, Math.min(MAX_LAYERS, triggeredBleedingLevel));
    }

    /**
     * Picks count distinct texture indices in [0, textureCount) with a partial shuffle.
     * randomBound(n) must return a value in [0, n).
     */
    public static int[] selectTextureIndices(int count, int textureCount, IntUnaryOperator randomBound) {
        int size = Math.max(0, textureCount);
        int[] pool = new int[size];
        for (int i = 0; i < size; i++) {
            pool[i] = i;
        }
        int picked = Math.max(0, Math.min(count, size));
        for (int i = 0; i < picked; i++) {
            int j = i + randomBound.applyAsInt(size - i);
            int swap = pool[i];
            pool[i] = pool[j];
            pool[j] = swap;
        }
        int[] result = new int[picked];
        System.arraycopy(pool, 0, result, 0, picked);
        return result;
    }

    /** Alpha for a close viewer: 0 without bleeding, then 0.30, 0.45 and 0.60 for levels 1..3. */
    public static float closeAlpha(int hitBleedingLevel) {
        int level = layerCount(hitBleedingLevel);
        return level <= 0 ? 0.0F : 0.15F + 0.15F * level;
    }
}
