// Stand-in for the host's net.minecraft.core.particles.ParticleType: only the members that the mod calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
