// Stand-in for the host's net.minecraftforge.event.PlayLevelSoundEvent: only the members that the mod calls.
package net.minecraftforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

/** Fired when a level plays a sound; cancelling it silences the sound. */
public class PlayLevelSoundEvent extends Event {
    private final Level level;
    private final Holder<SoundEvent> sound;
    private final SoundSource source;

    public PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source) {
        this.level = level;
        this.sound = sound;
        this.source = source;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The sound and source stay as constructed, with no volume or pitch; in Forge's event
     * listeners can replace sound, source, volume and pitch.
     */
    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public SoundSource getSource() {
        return source;
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound, SoundSource source) {
            super(level, sound, source);
            this.position = position;
        }

        public Vec3 getPosition() {
            return position;
        }
    }
}
