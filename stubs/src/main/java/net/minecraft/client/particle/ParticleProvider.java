// Stand-in for the host's net.minecraft.client.particle.ParticleProvider: only the members that the mod calls.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
}
