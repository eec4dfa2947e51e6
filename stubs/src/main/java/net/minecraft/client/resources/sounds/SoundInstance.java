// Stand-in for the host's net.minecraft.client.resources.sounds.SoundInstance: only the members that the mod calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
