// Stand-in for the host's net.minecraft.world.effect.MobEffectInstance: only the members that the mod calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    /**
     * Merges a re-applied instance: a higher amplifier, or the same one with a longer duration, wins.
     * A duration of -1 is infinite: longer than any other.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean stronger = other.amplifier > amplifier;
        boolean longer = duration != -1 && (other.duration == -1 || other.duration > duration);
        if (!stronger && !(other.amplifier == amplifier && longer)) {
            return false;
        }
        amplifier = other.amplifier;
        duration = other.duration;
        ambient = other.ambient;
        visible = other.visible;
        showIcon = other.showIcon;
        return true;
    }

    /** One tick; false once the duration has run out (never for the infinite duration -1). */
    public boolean m_19552_() {
        if (duration > 0) {
            duration--;
        }
        return duration > 0 || duration == -1;
    }
}
