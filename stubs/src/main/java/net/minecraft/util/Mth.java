// Stand-in for the host's net.minecraft.util.Mth: only the members that the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** sin */
    public static float m_14031_(float value) { return (float) Math.sin(value); }

    /** cos */
    public static float m_14089_(float value) { return (float) Math.cos(value); }

    /** floor(double) */
    public static int m_14107_(double value) { return (int) Math.floor(value); }

    /** floor(float) */
    public static int m_14143_(float value) { return (int) Math.floor(value); }

    /** ceil(double) */
    public static int m_14165_(double value) { return (int) Math.ceil(value); }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    /** lerp(float) */
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    /** nextInt: a random int from min to max inclusive (min when max is below it). */
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : random.m_188503_(max - min + 1) + min;
    }
}
