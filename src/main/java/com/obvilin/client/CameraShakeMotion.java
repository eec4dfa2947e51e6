package com.obvilin.client;

import net.minecraft.util.Mth;

/**
 * Camera angle curves, in degrees, for the impact shakes of ClientCameraShake. Each curve is a
 * decaying oscillation: it eases in over the first 30 ms (so a random phase never snaps the
 * camera), decays with the square of the remaining progress and is exactly 0 at progress 1.
 * Frequencies are in hertz at tempo 1; a faster tempo shakes faster.
 */
public final class CameraShakeMotion {
    private static final float TWO_PI = (float) (Math.PI * 2.0D);
    private static final float ONSET_SECONDS = 0.03f;

    private CameraShakeMotion() {
    }

    /**
     * Attack feedback: a quick, light vibration led by pitch, at 13 Hz.
     */
    public static Angles attack(float progress, float seconds, float magnitudeDegrees, float tempo, float phase,
            int pitchDirection, int lateralDirection) {
        float envelope = envelope(progress, seconds) * magnitudeDegrees;
        float cycles = seconds * 13.0f * tempo * TWO_PI;
        return new Angles(
                envelope * 0.80f * pitchDirection * Mth.m_14031_(cycles + phase),
                envelope * 0.45f * lateralDirection * Mth.m_14031_(cycles * 1.31f + phase * 1.7f),
                envelope * 0.30f * lateralDirection * Mth.m_14031_(cycles * 0.83f + phase * 0.6f));
    }

    /**
     * Received hit: a recoil push that fades out with the decay, under a slower 9 Hz oscillation with
     * a stronger roll than the attack curve.
     */
    public static Angles received(float progress, float seconds, float magnitudeDegrees, float tempo, float phase,
            int pitchDirection, int lateralDirection) {
        float envelope = envelope(progress, seconds) * magnitudeDegrees;
        float cycles = seconds * 9.0f * tempo * TWO_PI;
        // The recoil fades faster than the oscillation, so the hit reads as a shove, then a wobble.
        float recoil = (1.0f - progress) * 0.55f;
        return new Angles(
                envelope * pitchDirection * (recoil + 0.60f * Mth.m_14031_(cycles + phase)),
                envelope * 0.50f * lateralDirection * Mth.m_14031_(cycles * 1.17f + phase * 1.3f),
                envelope * lateralDirection * (recoil * 0.6f + 0.55f * Mth.m_14031_(cycles * 0.71f + phase * 0.8f)));
    }

    /**
     * Guard: the jolt travels up the arms, so roll and yaw lead at 11 Hz and pitch stays small.
     */
    public static Angles guard(float progress, float seconds, float magnitudeDegrees, float tempo, float phase,
            int pitchDirection, int lateralDirection) {
        float envelope = envelope(progress, seconds) * magnitudeDegrees;
        float cycles = seconds * 11.0f * tempo * TWO_PI;
        return new Angles(
                envelope * 0.35f * pitchDirection * Mth.m_14031_(cycles * 0.9f + phase),
                envelope * 0.60f * lateralDirection * Mth.m_14031_(cycles + phase * 1.5f),
                envelope * 0.75f * lateralDirection * Mth.m_14031_(cycles * 1.2f + phase * 0.7f));
    }

    /**
     * Heartbeat: one smooth thump (a half sine over the whole duration) with a faint 3 Hz sway.
     */
    public static Angles heartbeat(float progress, float seconds, float magnitudeDegrees, float phase,
            int pitchDirection, int lateralDirection) {
        float thump = Mth.m_14031_(Mth.m_14036_(progress, 0.0f, 1.0f) * (float) Math.PI) * magnitudeDegrees;
        float sway = envelope(progress, seconds) * magnitudeDegrees * 0.15f;
        return new Angles(
                thump * pitchDirection,
                sway * lateralDirection * Mth.m_14031_(seconds * 3.0f * TWO_PI + phase),
                thump * 0.25f * lateralDirection);
    }

    private static float envelope(float progress, float seconds) {
        float remaining = 1.0f - Mth.m_14036_(progress, 0.0f, 1.0f);
        float onset = Mth.m_14036_(seconds / ONSET_SECONDS, 0.0f, 1.0f);
        return remaining * remaining * onset;
    }

    public record Angles(float pitch, float yaw, float roll) {
    }
}
