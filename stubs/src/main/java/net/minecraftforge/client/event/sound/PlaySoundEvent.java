// Stand-in for the host's net.minecraftforge.client.event.sound.PlaySoundEvent: only the members that the mod calls.
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent {
}
