// Stand-in for the host's net.minecraft.client.particle.SpriteSet: only the members that the mod calls.
package net.minecraft.client.particle;

public interface SpriteSet {
}
