// Stand-in for the host's net.minecraft.core.particles.SimpleParticleType: only the members that the mod calls.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
