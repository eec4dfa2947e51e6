// Stand-in for the host's net.minecraft.client.particle.ParticleRenderType: only the members that the mod calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
}
