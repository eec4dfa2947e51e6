// Stand-in for the host's net.minecraft.client.sounds.SoundManager: only the members that the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/** Plays nothing: each sound that survives PlaySoundEvent is recorded in {@link #played}, each stop in {@link #stopped}. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getSound() != null) {
            played.add(event.getSound());
        }
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        stopped.add(sound);
    }
}
