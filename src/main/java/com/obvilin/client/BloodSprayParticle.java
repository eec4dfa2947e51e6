/*
 * Short-lived blood droplet that flies with its given velocity and, on the first tick f_107218_ is
 * set after the base update, becomes a ground pool. It picks one of five sprites and a random tick
 * limit, and on that landing tick passes its position, lifted by 0.012, to
 * BloodPoolParticle.deposit when ground pools are enabled, then calls m_107274_. The Provider
 * creates droplets only while the spray option is on, checked apart from the pool option.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

public class BloodSprayParticle extends TextureSheetParticle {

    private static final int SPRITE_COUNT = 5;

    /**
     * Guards the landing branch so a droplet deposits at most once.
     */
    private boolean deposited;

    protected BloodSprayParticle(ClientLevel level, double x, double y, double z,
                                 double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.m_172260_(xSpeed, ySpeed, zSpeed);
        this.m_108337_(sprites.m_5819_(this.f_107223_.m_188503_(SPRITE_COUNT), SPRITE_COUNT - 1));
        this.f_107225_ = 24 + this.f_107223_.m_188503_(17);
        this.f_107663_ = (0.055F + this.f_107223_.m_188501_() * 0.045F) * 1.8F;
        this.f_107226_ = 1.6F;
        this.f_172258_ = 0.96F;
        this.f_107219_ = true;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
    }

    @Override
    public void m_5989_() {
        // Runs the base update before testing f_107218_, so the test sees this tick's state.
        super.m_5989_();
        if (!this.deposited && this.f_107218_) {
            this.deposited = true;
            if (ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
                // The 0.012 lift places the drop just above the landing point; the pool then
                // projects itself onto whatever surface lies below.
                BloodPoolParticle.deposit(this.f_107208_, this.f_107212_, this.f_107213_ + 0.012D, this.f_107214_);
            }
            // Called even when pools are disabled, so a landed droplet ends either way.
            this.m_107274_();
        }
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
            // Only the spray option is checked here; a droplet can spawn with pools off and then
            // skips its deposit on landing.
            if (!ObviLinConfig.ENABLE_BLOOD_SPRAY_PARTICLES.get()) {
                return null;
            }

            return new BloodSprayParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
