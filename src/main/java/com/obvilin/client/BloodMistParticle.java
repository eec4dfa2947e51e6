/*
 * Provider builds each particle with the SpriteSet it was constructed with, and the particle picks
 * one of five sprites from that set.
 */
package com.obvilin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/** Small translucent cloud particle that rises slowly and fades out late in its life. */
public class BloodMistParticle extends TextureSheetParticle {
	private static final int SPRITE_COUNT = 5;
	private static final float SIZE_MULTIPLIER = 0.48000002F;

	protected BloodMistParticle(ClientLevel level, double x, double y, double z,
			double speedX, double speedY, double speedZ, SpriteSet sprites) {
		super(level, x, y, z, speedX, speedY, speedZ);
		this.m_172260_(speedX, speedY, speedZ);
		this.m_108337_(sprites.m_5819_(f_107223_.m_188503_(SPRITE_COUNT), 4));
		// Lifetime is (32 + random addend) * 0.30, rounded and at least 1; with an addend of 0
		// that is round(9.6) = 10.
		this.f_107225_ = Math.max(1, Math.round((32 + f_107223_.m_188503_(25)) * 0.30F));
		// With a random fraction of 0 the size is 0.20 * 0.48 = 0.096.
		this.f_107663_ = (0.20F + f_107223_.m_188501_() * 0.14F) * SIZE_MULTIPLIER;
		this.f_107226_ = -0.018F;
		this.f_172258_ = 0.985F;
		this.f_107219_ = false;
		this.f_107230_ = 0.68F;
		// The starting roll is a random fraction of a full turn, and the previous roll is set to
		// match so the first frame does not interpolate from zero.
		this.f_107231_ = f_107223_.m_188501_() * 6.2831855F;
		this.f_107204_ = this.f_107231_;
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		// Math.max keeps the divisor at least 1.
		float life = this.f_107224_ / Math.max(1.0F, this.f_107225_);
		if (life > 0.45F) {
			// After 45% of the lifetime, the value falls linearly from the constructor's 0.68 to
			// 0; at 0.725 it is 0.68 * 0.5 = 0.34.
			this.m_107271_(Math.max(0.0F, 0.68F * (1.0F - (life - 0.45F) / 0.55F)));
		}
	}

	@Override public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }

	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) { this.sprites = sprites; }

		@Override
		@Nullable
		public Particle m_6966_(SimpleParticleType type, ClientLevel level,
				double x, double y, double z, double speedX, double speedY, double speedZ) {
			return new BloodMistParticle(level, x, y, z, speedX, speedY, speedZ, sprites);
		}
	}
}
