package com.obvilin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/**
 * Spark of a blade glancing off armour, or with the block-spark profile, of a blocked hit. The
 * server sends unit direction vectors, so the particle picks its own speed: glancing sparks skim
 * off at 0.18 to 0.42 blocks per tick and drop; block sparks burst at 0.30 to 0.55, fall less and
 * die sooner. Alpha fades over the last 60% of life.
 */
public class ArmorGlancingSparkParticle extends ArmorDeflectSparkParticle {
    protected ArmorGlancingSparkParticle(ClientLevel level, double x, double y, double z,
                                         double xDirection, double yDirection, double zDirection,
                                         SpriteSet sprites, boolean blockSpark) {
        super(level, x, y, z, xDirection, yDirection, zDirection, 0.4F);
        double length = Math.sqrt(xDirection * xDirection + yDirection * yDirection + zDirection * zDirection);
        double speed = blockSpark
                ? 0.30D + this.f_107223_.m_188500_() * 0.25D
                : 0.18D + this.f_107223_.m_188500_() * 0.24D;
        // A zero vector stays at rest rather than dividing by zero.
        double scale = length < 1.0E-6D ? 0.0D : speed / length;
        this.m_172260_(xDirection * scale, yDirection * scale, zDirection * scale);
        this.m_108337_(sprites.m_5819_(this.f_107223_.m_188503_(SPRITE_COUNT), SPRITE_COUNT - 1));
        // Glancing: 4 to 8 ticks, gravity 0.7. Block: 3 to 6 ticks, gravity 0.45.
        this.f_107225_ = blockSpark ? 3 + this.f_107223_.m_188503_(4) : 4 + this.f_107223_.m_188503_(5);
        this.f_107663_ = (blockSpark ? 0.04F : 0.03F) + this.f_107223_.m_188501_() * 0.02F;
        this.f_107226_ = blockSpark ? 0.45F : 0.7F;
        this.f_172258_ = blockSpark ? 0.8F : 0.85F;
        // Glancing sparks are yellow-orange; block sparks are whiter.
        this.f_107228_ = blockSpark ? 0.9F : 0.7F + this.f_107223_.m_188501_() * 0.15F;
        this.f_107229_ = blockSpark ? 0.7F : 0.25F + this.f_107223_.m_188501_() * 0.2F;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final boolean blockSpark;

        public Provider(SpriteSet sprites) {
            this(sprites, false);
        }

        public Provider(SpriteSet sprites, boolean blockSpark) {
            this.sprites = sprites;
            this.blockSpark = blockSpark;
        }

        @Override
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new ArmorGlancingSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites, this.blockSpark);
        }
    }
}
