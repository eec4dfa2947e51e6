package com.obvilin.client;

import com.obvilin.ObviLinMod;
import com.obvilin.config.ObviLinConfig;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * A short post-process pulse when the player receives a hit: the shader narrows the view toward
 * its centre by the "intensity" uniform of pass 0 (0..1). Intensity 10 gives a full pulse that
 * peaks after 12% of its time and fades with the square of the remainder.
 */
public final class ClientImpactFocusEffect {
    private static final ResourceLocation SHADER =
            new ResourceLocation("iron_and_blood", "shaders/post/impact_focus.json");
    private static final float FULL_STRENGTH = 10.0F;
    private static final float MIN_PULSE = 0.02F;
    private static final float BASE_SECONDS = 0.30F;
    private static final float STRENGTH_SECONDS = 0.25F;
    private static final float PEAK_PROGRESS = 0.12F;

    /**
     * The chain is built lazily and closed only by reset. After one failure, initializationFailed
     * stops retries until reset.
     */
    private static PostChain postChain;
    private static List<PostPass> postPasses;
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    private static boolean initializationFailed;
    /**
     * Long.MIN_VALUE means no pulse is running.
     */
    private static long pulseStartNanos = Long.MIN_VALUE;
    private static long pulseDurationNanos;
    private static float pulsePeak;

    private ClientImpactFocusEffect() {
    }

    /**
     * strength is the hit intensity (0..10) times its strength scale; tempo is 0.75..1.35, and a
     * faster tempo gives a shorter pulse. A new hit restarts the pulse, rising again to the
     * stronger of its own peak and the intensity showing. Example: strength 5 at tempo 1 gives peak
     * 0.5 over 0.425 s.
     */
    public static void trigger(float strength, float tempo) {
        if (!ObviLinConfig.ENABLE_IMPACT_FOCUS_EFFECT.get() || !Float.isFinite(strength)) {
            return;
        }
        float peak = Math.max(0.0F, Math.min(1.0F, strength / FULL_STRENGTH));
        if (peak < MIN_PULSE) {
            return;
        }
        float resolvedTempo = Float.isFinite(tempo) ? Math.max(0.75F, Math.min(1.35F, tempo)) : 1.0F;
        long now = System.nanoTime();
        pulsePeak = Math.max(peak, currentIntensity(now));
        pulseStartNanos = now;
        pulseDurationNanos = (long) ((BASE_SECONDS + STRENGTH_SECONDS * peak) / resolvedTempo * 1_000_000_000.0F);
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        if (!ObviLinConfig.ENABLE_IMPACT_FOCUS_EFFECT.get()) {
            // Enabling the option again retries creation.
            if (postChain != null || initializationFailed) {
                reset();
            }
            pulseStartNanos = Long.MIN_VALUE;
            return;
        }

        float intensity = currentIntensity(System.nanoTime());
        if (intensity <= 0.0F) {
            pulseStartNanos = Long.MIN_VALUE;
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null || player.m_5833_() || !ensurePostChain(minecraft)) {
            return;
        }

        postPasses.get(0).m_110074_().m_108960_("intensity").m_5985_(intensity);
        try {
            postChain.m_110023_(event.getPartialTick());
        } finally {
            minecraft.m_91385_().m_83947_(false);
        }
    }

    public static void reset() {
        if (postChain != null) {
            postChain.close();
        }
        postChain = null;
        postPasses = null;
        lastWidth = -1;
        lastHeight = -1;
        initializationFailed = false;
        pulseStartNanos = Long.MIN_VALUE;
    }

    private static float currentIntensity(long now) {
        if (pulseStartNanos == Long.MIN_VALUE || pulseDurationNanos <= 0L) {
            return 0.0F;
        }
        float progress = (float) (now - pulseStartNanos) / pulseDurationNanos;
        if (progress < 0.0F || progress >= 1.0F) {
            return 0.0F;
        }
        // A linear rise to the peak, then (1 - t)^2 down to 0 at the end.
        if (progress < PEAK_PROGRESS) {
            return pulsePeak * progress / PEAK_PROGRESS;
        }
        float remaining = 1.0F - (progress - PEAK_PROGRESS) / (1.0F - PEAK_PROGRESS);
        return pulsePeak * remaining * remaining;
    }

    private static boolean ensurePostChain(Minecraft minecraft) {
        if (initializationFailed) {
            return false;
        }

        try {
            if (postChain == null) {
                postChain = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), minecraft.m_91385_(), SHADER);
                postPasses = ClientLowHealthVisionEffect.resolvePostPasses(postChain);
            }

            int width = minecraft.m_91268_().m_85441_();
            int height = minecraft.m_91268_().m_85442_();
            if (width != lastWidth || height != lastHeight) {
                postChain.m_110025_(width, height);
                lastWidth = width;
                lastHeight = height;
            }
            return true;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            initializationFailed = true;
            ObviLinMod.LOGGER.warn("Could not initialize the impact focus shader.", e);
            return false;
        }
    }
}
