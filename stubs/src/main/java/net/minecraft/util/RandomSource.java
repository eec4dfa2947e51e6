// Stand-in for the host's net.minecraft.util.RandomSource: only the members that the mod calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers backed by java.util.Random. */
public interface RandomSource {
    /** create: an unseeded source. */
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

    /** create: a seeded source. */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return random.nextInt(bound); }
            @Override public double m_188500_() { return random.nextDouble(); }
            @Override public float m_188501_() { return random.nextFloat(); }
            @Override public boolean m_188499_() { return random.nextBoolean(); }
        };
    }

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextDouble */
    double m_188500_();

    /** nextFloat */
    float m_188501_();

    /** nextBoolean */
    boolean m_188499_();
}
