/*
 * Plays a received shake packet on the client, first through the mod's own ClientCameraShake and
 * then, if the Impactful mod is loaded, through its camera and radial-blur engines, which it
 * reaches by reflection. initialize looks up the four reflected methods once and keeps the result
 * in shared static fields, and handle calls it before using them. Any reflective failure, during
 * lookup or during a call, goes to disable. disable logs the error, clears the method handles and
 * leaves available false, so later packets get only the built-in shake.
 */
package com.obvilin.network;

import com.obvilin.ObviLinMod;
import com.obvilin.client.ClientCameraShake;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

/**
 * Client-only Impactful integration used when a shake packet arrives.
 */
final class ClientImpactfulShakeHandler {
    /**
     * Base shake length in seconds for blur hits. At 60 FPS this is round(60 * 0.15) = 9 frames.
     */
    private static final float BASE_SHAKE_SECONDS = 0.15F;
    private static final float RECEIVED_HIT_FREQUENCY = 0.30F;
    private static final float ATTACK_FEEDBACK_FREQUENCY = 0.48F;
    private static final float ATTACK_FEEDBACK_STRENGTH_SCALE = 0.70F;
    private static final float BASE_BLUR_STRENGTH = 0.50F;

    /**
     * Together these record whether the lookup has been tried and whether the method fields below
     * can be used.
     */
    private static boolean initialized;
    private static boolean available;
    private static Method getInstance;
    private static Method shakeCamera;
    private static Method getBlurInstance;
    private static Method applyRadialBlur;

    private ClientImpactfulShakeHandler() {
    }

    static void handle(CameraShakePacket packet) {
        if (packet.amplitudeMultiplier() <= 0.0F) {
            return;
        }

        ClientCameraShake.triggerImpact(
                packet.amplitudeMultiplier(),
                packet.radialBlur(),
                packet.durationScale(),
                packet.strengthScale());

        if (!initialize()) {
            // Impactful is absent or unusable; only the built-in shake above applies.
            return;
        }

        try {
            // The frame rate is clamped to 20..240, so a reported 300 counts as 240 and a reported
            // 5 counts as 20.
            int currentFps = Math.max(20, Math.min(240, Minecraft.m_91087_().m_260875_()));
            int baseShakeFrames = Math.max(3, Math.round(currentFps * BASE_SHAKE_SECONDS));
            int shakeFrames;
            if (packet.radialBlur()) {
                // Blur hits scale the base frames by amplitude. At 60 FPS with amplitude 2, 9
                // frames become 18.
                shakeFrames = Math.max(1, Math.round(baseShakeFrames * packet.amplitudeMultiplier()));
            } else {
                // Other feedback uses a fixed duration. At 60 FPS, 60 * 0.16 = 9.6 rounds to 10
                // frames.
                shakeFrames = Math.max(1, Math.round(currentFps * attackFeedbackDuration(packet.amplitudeMultiplier())));
            }
            // The scale is floored at 0.05, so a zero or negative durationScale still gives at
            // least one frame. For example, 10 frames * 0.5 gives 5.
            shakeFrames = Math.max(1, Math.round(shakeFrames * Math.max(0.05F, packet.durationScale())));
            float shakeStrength = packet.radialBlur()
                    ? packet.amplitudeMultiplier()
                    : packet.amplitudeMultiplier() * ATTACK_FEEDBACK_STRENGTH_SCALE;
            // A negative strengthScale becomes zero and mutes the Impactful shake.
            shakeStrength *= Math.max(0.0F, packet.strengthScale());
            float shakeFrequency = packet.radialBlur() ? RECEIVED_HIT_FREQUENCY : ATTACK_FEEDBACK_FREQUENCY;
            Object cameraEngine = getInstance.invoke(null);
            if (cameraEngine != null) {
                // The same frame count fills both int parameters of shakeCamera.
                shakeCamera.invoke(cameraEngine, shakeStrength, shakeFrames, shakeFrequency, shakeFrames);
            }

            if (packet.radialBlur()) {
                Object radialBlurEngine = getBlurInstance.invoke(null);
                if (radialBlurEngine != null) {
                    float blurStrength = BASE_BLUR_STRENGTH * packet.amplitudeMultiplier();
                    applyRadialBlur.invoke(radialBlurEngine, shakeFrames, blurStrength, shakeFrames);
                }
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
        }
    }

    /**
     * This is synchronized so that two first calls at the same time cannot both run the lookup.
     */
    private static synchronized boolean initialize() {
        if (initialized) {
            return available;
        }

        // The flag is set before any check, so a missing mod or a failed lookup is remembered and
        // never tried again.
        initialized = true;
        if (!ModList.get().isLoaded("impactful")) {
            return false;
        }

        try {
            Class<?> cameraEngineClass = Class.forName("com.nameless.impactful.client.CameraEngine");
            getInstance = cameraEngineClass.getMethod("getInstance");
            shakeCamera = cameraEngineClass.getMethod("shakeCamera", float.class, int.class, float.class, int.class);

            Class<?> radialBlurEngineClass = Class.forName("com.nameless.impactful.client.RadialBlurEngine");
            getBlurInstance = radialBlurEngineClass.getMethod("getInstance");
            applyRadialBlur = radialBlurEngineClass.getMethod("applyRadialBlur", int.class, float.class, int.class);

            available = true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
        }

        return available;
    }

    private static float attackFeedbackDuration(float amplitudeMultiplier) {
        // The same 0.16 seconds is returned whatever the amplitude is.
        return 0.16F;
    }

    private static void disable(Throwable exception) {
        ObviLinMod.LOGGER.warn("Impactful camera shake integration is unavailable.", exception);
        available = false;
        getInstance = null;
        shakeCamera = null;
        getBlurInstance = null;
        applyRadialBlur = null;
    }
}
