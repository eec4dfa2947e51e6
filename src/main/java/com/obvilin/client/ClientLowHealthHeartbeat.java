/*
 * Plays a heartbeat sound and schedules two camera shakes per beat while the player's health
 * fraction is under half, driven by one tick call per client tick. Each beat sets
 * nextHeartbeatTick from a speed that rises as health falls. scheduleHeartbeatShakes stores two
 * future ticks and strengths, and triggerScheduledHeartbeatShakes fires them on later ticks
 * through ClientCameraShake.triggerHeartbeat. All state is static and measured against the
 * player's f_19797_ counter. reset clears the schedule whenever the effect is off, there is no
 * player, health recovers or the counter goes backwards.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;
import com.obvilin.sound.ObviLinSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.player.Player;

public final class ClientLowHealthHeartbeat {
    private static final double START_HEALTH_RATIO = 0.5D;
    private static final double CURVE_EXPONENT = 1.35D;
    private static final float MIN_VOLUME = 0.10F;
    private static final float MAX_VOLUME = 1.6F;
    private static final float MIN_SPEED = 0.5F;
    private static final float MAX_SPEED = 1.5F;
    private static final float PITCH_VARIATION = 0.25F;
    private static final int BASE_SOUND_TICKS = 25;
    private static final int MIN_REPLAY_DELAY_TICKS = 4;
    private static final float FIRST_BEAT_SECONDS = 0.10F;
    private static final float SECOND_BEAT_SECONDS = 0.40F;
    private static final float FIRST_BEAT_SHAKE_STRENGTH = 0.20F;
    private static final float SECOND_BEAT_SHAKE_STRENGTH = 0.34F;
    private static final float HEARTBEAT_SHAKE_MULTIPLIER = 1.7F;

    /**
     * The counter value at or after which the next beat plays. It is 0 after reset, so the first
     * low-health tick beats immediately.
     */
    private static int nextHeartbeatTick;
    private static int lastPlayerTick;
    /**
     * -1 means no shake is pending for that beat.
     */
    private static int firstBeatShakeTick = -1;
    private static int secondBeatShakeTick = -1;
    private static float firstBeatShakeStrength;
    private static float secondBeatShakeStrength;

    private ClientLowHealthHeartbeat() {
    }

    public static void tick() {
        if (!ObviLinConfig.ENABLE_LOW_HEALTH_EFFECTS.get()
                || (!ObviLinConfig.ENABLE_HEARTBEAT_SOUND.get()
                    && !ObviLinConfig.ENABLE_HEARTBEAT_CAMERA_PULSE.get())) {
            reset();
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null || player.m_7500_() || player.m_5833_()) {
            reset();
            return;
        }
        // A tick counter that went backwards means a new player entity, so stale ticks are dropped.
        if (player.f_19797_ < lastPlayerTick) {
            reset();
        }
        lastPlayerTick = player.f_19797_;

        double healthRatio = Math.max(0.0D, Math.min(1.0D,
                player.m_21223_() / Math.max(1.0F, player.m_21233_())));
        if (healthRatio >= START_HEALTH_RATIO) {
            reset();
            return;
        }

        // Pending shakes are checked before the beat gate, so they still fire on the ticks between
        // beats.
        triggerScheduledHeartbeatShakes(player);
        if (player.f_19797_ < nextHeartbeatTick) {
            return;
        }

        double progress = (START_HEALTH_RATIO - healthRatio) / START_HEALTH_RATIO;
        double curved = Math.pow(progress, CURVE_EXPONENT);
        // Example: a ratio of 0.25 gives progress 0.5 and curved 0.5^1.35 ≈ 0.392, so volume ≈
        // 0.69 and speed ≈ 0.89.
        float volume = (float) (MIN_VOLUME + (MAX_VOLUME - MIN_VOLUME) * curved);
        float speed = (float) (MIN_SPEED + (MAX_SPEED - MIN_SPEED) * curved);
        // Pitch is speed times 0.75 + 0.5·m_188501_(). The shakes are timed from this pitch, not
        // from speed.
        float pitch = speed * (1.0F - PITCH_VARIATION
                + player.m_217043_().m_188501_() * PITCH_VARIATION * 2.0F);

        if (ObviLinConfig.ENABLE_HEARTBEAT_SOUND.get()) {
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    ObviLinSounds.HEARTBEAT.get(),
                    pitch,
                    volume
            ));
        }
        // Shakes are scheduled even when the sound option is off; shakeHeartbeat checks the
        // camera-pulse flag only when a shake fires.
        scheduleHeartbeatShakes(player, pitch, (float) curved);

        // With speed 0.89 the delay is round(25 / 0.89) = 28 ticks. The speed floor of 0.1 keeps
        // the division finite, and 4 ticks is the smallest gap allowed.
        int replayDelay = Math.max(MIN_REPLAY_DELAY_TICKS,
                Math.round(BASE_SOUND_TICKS / Math.max(0.1F, speed)));
        nextHeartbeatTick = player.f_19797_ + replayDelay;
    }

    /**
     * lastPlayerTick is not cleared here; tick overwrites it only after the backwards check.
     */
    private static void reset() {
        nextHeartbeatTick = 0;
        firstBeatShakeTick = -1;
        secondBeatShakeTick = -1;
        firstBeatShakeStrength = 0.0F;
        secondBeatShakeStrength = 0.0F;
    }

    // Camera shakes follow the two beats of the sound, scaled by its playback speed.
    private static void scheduleHeartbeatShakes(Player player, float pitch, float intensity) {
        float playbackSpeed = Math.max(0.1F, pitch);
        // Example: pitch 1.0 puts the shakes 2 and 8 ticks after the beat, and pitch 2.0 puts them
        // at 1 and 4. The max(1, …) keeps each shake at least one tick ahead.
        firstBeatShakeTick = player.f_19797_ + Math.max(1, Math.round((FIRST_BEAT_SECONDS * 20.0F) / playbackSpeed));
        secondBeatShakeTick = player.f_19797_ + Math.max(1, Math.round((SECOND_BEAT_SECONDS * 20.0F) / playbackSpeed));
        // Example: intensity 0.392 scales strength by ≈ 1.59, which gives ≈ 0.54 and ≈ 0.92 for
        // the two shakes after the 1.7 multiplier.
        float strengthScale = 1.0F + 1.5F * Math.max(0.0F, Math.min(1.0F, intensity));
        firstBeatShakeStrength = FIRST_BEAT_SHAKE_STRENGTH * strengthScale * HEARTBEAT_SHAKE_MULTIPLIER;
        secondBeatShakeStrength = SECOND_BEAT_SHAKE_STRENGTH * strengthScale * HEARTBEAT_SHAKE_MULTIPLIER;
    }

    private static void triggerScheduledHeartbeatShakes(Player player) {
        int tick = player.f_19797_;
        // The tick is cleared before shaking, so each scheduled shake fires at most once.
        if (firstBeatShakeTick >= 0 && tick >= firstBeatShakeTick) {
            firstBeatShakeTick = -1;
            shakeHeartbeat(firstBeatShakeStrength);
        }
        if (secondBeatShakeTick >= 0 && tick >= secondBeatShakeTick) {
            secondBeatShakeTick = -1;
            shakeHeartbeat(secondBeatShakeStrength);
        }
    }

    private static void shakeHeartbeat(float strength) {
        if (ObviLinConfig.ENABLE_HEARTBEAT_CAMERA_PULSE.get()) {
            ClientCameraShake.triggerHeartbeat(strength);
        }
    }
}
