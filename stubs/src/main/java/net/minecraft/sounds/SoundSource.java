// Stand-in for the host's net.minecraft.sounds.SoundSource: only the members that the mod calls.
package net.minecraft.sounds;

public enum SoundSource {
}
