// Stand-in for the host's net.minecraft.core.particles.ParticleType: only the members that the mod calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
