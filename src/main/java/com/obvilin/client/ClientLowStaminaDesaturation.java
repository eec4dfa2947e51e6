/*
 * Desaturates the world view through its own post-processing chain as the synced stamina ratio
 * falls under 0.30. render acts only at the AFTER_LEVEL stage and waits until
 * ClientStaminaHudState reports a recent sync. It then maps the ratio to a desaturation amount and
 * writes that into the chain's first pass before running it. The PostChain, its pass list and the
 * last applied window size are static and built lazily by ensurePostChain. A load failure stays
 * latched until reset, which closes the chain and clears the latch.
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

public final class ClientLowStaminaDesaturation {
    private static final ResourceLocation SHADER =
            new ResourceLocation("iron_and_blood", "shaders/post/low_stamina_desaturate.json");
    private static final double START_STAMINA_RATIO = 0.30D;
    private static final double MAX_DESATURATION = 0.85D;
    private static final double CURVE_EXPONENT = 1.50D;

    /**
     * Kept across frames once built, including while stamina is above the threshold; only reset
     * closes it.
     */
    private static PostChain postChain;
    private static List<PostPass> postPasses;
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    /**
     * Once true, ensurePostChain gives up without retrying until reset runs.
     */
    private static boolean initializationFailed;

    private ClientLowStaminaDesaturation() {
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

        if (!ObviLinConfig.ENABLE_STAMINA.get()
                || !ObviLinConfig.ENABLE_LOW_STAMINA_SCREEN_EFFECT.get()) {
            // Resetting on disable lets a later enable retry a load that failed.
            if (postChain != null || initializationFailed) {
                reset();
            }
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null
                || player.m_7500_()
                || player.m_5833_()
                || !ClientStaminaHudState.hasRecentSync()) {
            return;
        }

        // max(1, …) keeps the divisor nonzero, and the ratio is then clamped to 0..1.
        double maxStamina = Math.max(1.0D, ClientStaminaHudState.maxStamina());
        double staminaRatio = Math.max(0.0D, Math.min(1.0D, ClientStaminaHudState.stamina() / maxStamina));
        if (staminaRatio >= START_STAMINA_RATIO) {
            return;
        }

        double depletionProgress = (START_STAMINA_RATIO - staminaRatio) / START_STAMINA_RATIO;
        // Example: a ratio of 0.15 gives progress 0.5, 0.5^1.5 ≈ 0.354 and desaturation ≈ 0.30. At
        // zero stamina it reaches the 0.85 cap.
        float desaturation = (float) (MAX_DESATURATION * Math.pow(depletionProgress, CURVE_EXPONENT));
        if (!ensurePostChain(minecraft)) {
            return;
        }

        // The shader's first pass must declare a value named "desaturation".
        postPasses.get(0).m_110074_().m_108960_("desaturation").m_5985_(desaturation);
        // The finally step runs even if m_110023_ throws.
        try {
            postChain.m_110023_(event.getPartialTick());
        } finally {
            minecraft.m_91385_().m_83947_(false);
        }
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
                // The pass list is resolved once for each new chain, so it always belongs to the
                // current postChain.
                postPasses = resolvePostPasses(postChain);
            }

            int width = minecraft.m_91268_().m_85441_();
            int height = minecraft.m_91268_().m_85442_();
            // The -1 starting values force m_110025_ on the first call; after that it runs only
            // when the size changes.
            if (width != lastWidth || height != lastHeight) {
                postChain.m_110025_(width, height);
                lastWidth = width;
                lastHeight = height;
            }
            return true;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            initializationFailed = true;
            ObviLinMod.LOGGER.warn("Could not initialize the low-stamina desaturation shader.", e);
            return false;
        }
    }

    // The passes field is private; try the mapped name first, then the SRG name.
    @SuppressWarnings("unchecked")
    private static List<PostPass> resolvePostPasses(PostChain chain) throws ReflectiveOperationException {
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
