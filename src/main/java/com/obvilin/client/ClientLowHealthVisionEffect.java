/*
 * Runs a post-processing chain loaded from SHADER over the world once the trauma-adjusted health
 * ratio from ClientLowHealthDarknessOverlay drops under 0.30. render acts only at the AFTER_LEVEL
 * stage. It computes a desaturation and a blur strength from that ratio, builds the PostChain
 * lazily through ensurePostChain, writes both values into the chain's first pass and runs it. The
 * blur value is also multiplied by a pulse whose phase, length and direction live in static
 * fields, advanced by updateBlurPulse from the player's f_19797_ counter. A failed load stays
 * latched until reset, which is also the only method that closes and discards the chain.
 */
package com.obvilin.client;

import com.obvilin.ObviLinMod;
import com.obvilin.config.ObviLinConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class ClientLowHealthVisionEffect {
    private static final ResourceLocation SHADER =
            new ResourceLocation("iron_and_blood", "shaders/post/low_health_vision.json");
    /**
     * Both curves start at this ratio. Desaturation is already full at 0.10, while blur keeps
     * growing down to zero.
     */
    private static final double START_HEALTH_RATIO = 0.30D;
    private static final double FULL_DESATURATION_HEALTH_RATIO = 0.10D;
    private static final double MAX_DESATURATION = 1.0D;
    private static final double MAX_BLUR_RADIUS = 50.0D;
    private static final int MIN_BLUR_HALF_CYCLE_TICKS = 40;
    private static final int MAX_BLUR_HALF_CYCLE_TICKS = 200;

    /**
     * Built on first need and kept across frames, including frames above the threshold.
     */
    private static PostChain postChain;
    /**
     * The chain's pass list, read by reflection once per new chain so render can reach pass 0.
     */
    private static List<PostPass> postPasses;
    /**
     * -1 forces m_110025_ on the first successful ensurePostChain call.
     */
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    /**
     * Once true, ensurePostChain returns false without retrying until reset runs.
     */
    private static boolean initializationFailed;
    private static int blurPulseStartTick;
    private static int blurPulseHalfCycleTicks;
    private static boolean blurPulseIncreasing = true;

    private ClientLowHealthVisionEffect() {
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
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        if (!ObviLinConfig.ENABLE_LOW_HEALTH_EFFECTS.get()
                || !ObviLinConfig.ENABLE_LOW_HEALTH_VISION_SHADER.get()) {
            // Resetting here means that turning the option back on retries a load that failed
            // earlier.
            if (postChain != null || initializationFailed) {
                reset();
            }
            resetBlurPulse();
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null || player.m_7500_() || player.m_5833_()) {
            return;
        }

        double healthRatio = ClientLowHealthDarknessOverlay.healthRatio(player);
        if (healthRatio >= START_HEALTH_RATIO) {
            resetBlurPulse();
            return;
        }

        float blurIntensity = (float) blurIntensity(healthRatio);
        float desaturation = (float) desaturationIntensity(healthRatio);
        if (!ensurePostChain(minecraft)) {
            return;
        }

        // The shader's first pass must expose both names. Each intensity is scaled by its MAX
        // constant before it is written.
        postPasses.get(0).m_110074_().m_108960_("desaturation")
                .m_5985_((float) (MAX_DESATURATION * desaturation));
        // Example: a ratio of 0.15 gives blur intensity 0.5^1.2 ≈ 0.435, so the radius swings
        // between about 50·0.435·0.18 ≈ 3.9 and 21.8.
        postPasses.get(0).m_110074_().m_108960_("blurRadius")
                .m_5985_((float) (MAX_BLUR_RADIUS * blurIntensity * blurPulse(player, event.getPartialTick())));
        // The finally step runs even when m_110023_ throws.
        try {
            postChain.m_110023_(event.getPartialTick());
        } finally {
            minecraft.m_91385_().m_83947_(false);
        }
    }

    // Blur swings between 18% and 100% over half cycles of random length.
    private static double blurPulse(Player player, double partialTick) {
        updateBlurPulse(player);
        double progress = Math.max(0.0D, Math.min(1.0D,
                (player.f_19797_ - blurPulseStartTick + partialTick) / Math.max(1.0D, blurPulseHalfCycleTicks)));
        double wave = blurPulseIncreasing ? progress : 1.0D - progress;
        // The result stays within 0.18..1.0, so the blur never fully vanishes while health is
        // under the threshold.
        return 0.18D + 0.82D * smoothStep(wave);
    }

    private static void updateBlurPulse(Player player) {
        // A zero length after resetBlurPulse, or a counter that went backwards, starts a fresh
        // rising half cycle.
        if (blurPulseHalfCycleTicks <= 0 || player.f_19797_ < blurPulseStartTick) {
            blurPulseStartTick = player.f_19797_;
            blurPulseHalfCycleTicks = randomBlurHalfCycleTicks(player);
            blurPulseIncreasing = true;
            return;
        }

        // The loop catches up when several half cycles passed since the last call, flipping
        // direction once for each one that elapsed.
        while (player.f_19797_ - blurPulseStartTick >= blurPulseHalfCycleTicks) {
            blurPulseStartTick += blurPulseHalfCycleTicks;
            blurPulseHalfCycleTicks = randomBlurHalfCycleTicks(player);
            blurPulseIncreasing = !blurPulseIncreasing;
        }
    }

    private static int randomBlurHalfCycleTicks(Player player) {
        // The length is 40 plus m_188503_(161), where 161 is the span between the two limits plus
        // one.
        return MIN_BLUR_HALF_CYCLE_TICKS
                + player.m_217043_().m_188503_(MAX_BLUR_HALF_CYCLE_TICKS - MIN_BLUR_HALF_CYCLE_TICKS + 1);
    }

    private static void resetBlurPulse() {
        blurPulseStartTick = 0;
        blurPulseHalfCycleTicks = 0;
        blurPulseIncreasing = true;
    }

    private static double smoothStep(double value) {
        double clamped = Math.max(0.0D, Math.min(1.0D, value));
        // The smoothstep 3x² − 2x³ eases both ends. For example, 0.5 maps to 0.5 and 0.25 maps to
        // about 0.156.
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    private static double desaturationIntensity(double healthRatio) {
        // Clamping to 0.10..0.30 makes progress reach 1 at ratio 0.10. Example: a ratio of 0.20
        // gives progress 0.5 and 0.5^1.2 ≈ 0.435.
        double clamped = Math.max(FULL_DESATURATION_HEALTH_RATIO, Math.min(START_HEALTH_RATIO, healthRatio));
        double progress = (START_HEALTH_RATIO - clamped)
                / (START_HEALTH_RATIO - FULL_DESATURATION_HEALTH_RATIO);
        return Math.pow(progress, ClientLowHealthDarknessOverlay.curveExponent());
    }

    private static double blurIntensity(double healthRatio) {
        double clamped = Math.max(0.0D, Math.min(START_HEALTH_RATIO, healthRatio));
        double progress = (START_HEALTH_RATIO - clamped) / START_HEALTH_RATIO;
        return Math.pow(progress, ClientLowHealthDarknessOverlay.curveExponent());
    }

    private static boolean ensurePostChain(Minecraft minecraft) {
        if (initializationFailed) {
            return false;
        }

        try {
            if (postChain == null) {
                postChain = new PostChain(
                        minecraft.m_91097_(),
                        minecraft.m_91098_(),
                        minecraft.m_91385_(),
                        SHADER
                );
                postPasses = resolvePostPasses(postChain);
            }

            int width = minecraft.m_91268_().m_85441_();
            int height = minecraft.m_91268_().m_85442_();
            // m_110025_ runs only when the window size differs from the last size applied.
            if (width != lastWidth || height != lastHeight) {
                postChain.m_110025_(width, height);
                lastWidth = width;
                lastHeight = height;
            }
            return true;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            initializationFailed = true;
            ObviLinMod.LOGGER.warn("Could not initialize the low-health vision shader.", e);
            return false;
        }
    }

    // The passes field is private; try the mapped name first, then the SRG name.
    @SuppressWarnings("unchecked")
    static List<PostPass> resolvePostPasses(PostChain chain) throws ReflectiveOperationException {
        Field passesField;
        try {
            passesField = PostChain.class.getDeclaredField("passes");
        } catch (NoSuchFieldException ignored) {
            passesField = PostChain.class.getDeclaredField("f_110009_");
        }
        passesField.setAccessible(true);
        return (List<PostPass>) passesField.get(chain);
    }
}
