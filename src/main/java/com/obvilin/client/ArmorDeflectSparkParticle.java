package com.obvilin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/**
 * Short, bright spark thrown off plate armour. The server sends the exact velocity (0.25 to 0.5875
 * blocks per tick, outward); the spark keeps it, then falls, slows and fades over its last half.
 */
public class ArmorDeflectSparkParticle extends TextureSheetParticle {
    static final int SPRITE_COUNT = 4;
    /**
     * Block and sky light both at 15, so sparks glow in the dark.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /** Part of life after which alpha falls linearly to 0. */
    private final float fadeStart;

    protected ArmorDeflectSparkParticle(ClientLevel level, double x, double y, double z,
                                        double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        this(level, x, y, z, xSpeed, ySpeed, zSpeed, 0.5F);
        // The base constructor randomizes the velocity; the sent one is restored exactly.
        this.m_172260_(xSpeed, ySpeed, zSpeed);
        this.m_108337_(sprites.m_5819_(this.f_107223_.m_188503_(SPRITE_COUNT), SPRITE_COUNT - 1));
        // Lifetime between 5 and 9 ticks; size between 0.035 and 0.06.
        this.f_107225_ = 5 + this.f_107223_.m_188503_(5);
        this.f_107663_ = 0.035F + this.f_107223_.m_188501_() * 0.025F;
        this.f_107226_ = 0.9F;
        this.f_172258_ = 0.82F;
        // A warm white to orange tint.
        this.f_107228_ = 0.75F + this.f_107223_.m_188501_() * 0.2F;
        this.f_107229_ = 0.35F + this.f_107223_.m_188501_() * 0.25F;
    }

    /** Shared with ArmorGlancingSparkParticle: a colliding, full-red spark that fades from fadeStart. */
    ArmorDeflectSparkParticle(ClientLevel level, double x, double y, double z,
                              double xSpeed, double ySpeed, double zSpeed, float fadeStart) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.fadeStart = fadeStart;
        this.f_107219_ = true;
        this.f_107227_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        float life = this.f_107224_ / Math.max(1.0F, this.f_107225_);
        if (life > fadeStart) {
            this.m_107271_(Math.max(0.0F, 1.0F - (life - fadeStart) / (1.0F - fadeStart)));
        }
    }

    @Override
    protected int m_6355_(float partialTick) {
        return FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new ArmorDeflectSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
