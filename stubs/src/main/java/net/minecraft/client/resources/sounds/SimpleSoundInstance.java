// Stand-in for the host's net.minecraft.client.resources.sounds.SimpleSoundInstance: only the members that the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A sound with a volume, a pitch and a position (0, 0, 0 for UI sounds). */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;
    private final double x;
    private final double y;
    private final double z;

    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch, double x, double y, double z) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** forUI(Holder, pitch) */
    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) {
        return m_119755_(sound.m_203334_(), pitch, 0.25F);
    }

    /** forUI(SoundEvent, pitch, volume) */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        // Real UI sounds also carry the master source, no attenuation and a position relative to
        // the listener; this stub keeps only location, volume, pitch and position.
        return new SimpleSoundInstance(sound.m_11660_(), volume, pitch, 0.0D, 0.0D, 0.0D);
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public double m_7772_() {
        return x;
    }

    @Override
    public double m_7780_() {
        return y;
    }

    @Override
    public double m_7778_() {
        return z;
    }

    @Override
    public String toString() {
        return String.format("%s volume %.2f pitch %.2f", location, volume, pitch);
    }
}
