/*
 * Draws a full-screen black layer whose opacity grows as the player's perceived health ratio falls
 * below half. render does nothing when either low-health config flag is off, when there is no
 * player, or when m_7500_ or m_5833_ is true; otherwise it turns healthRatio into opacity through
 * intensity. healthRatio folds head and torso trauma from ClientStaminaHudState into the real
 * health fraction. ClientLowHealthVisionEffect also reads healthRatio and curveExponent, so
 * changing them shifts that shader too.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class ClientLowHealthDarknessOverlay {
    /**
     * At and above this ratio nothing is drawn, and intensity measures progress down from this
     * point.
     */
    private static final double START_HEALTH_RATIO = 0.5D;
    private static final double MAX_OPACITY = 0.8D;
    private static final double CURVE_EXPONENT = 1.2D;
    private static final int FILTER_RGB = 0x000000;

    private ClientLowHealthDarknessOverlay() {
    }

    public static void render(ForgeGui ignoredGui, GuiGraphics guiGraphics, float ignoredPartialTick, int screenWidth, int screenHeight) {
        if (!ObviLinConfig.ENABLE_LOW_HEALTH_EFFECTS.get()
                || !ObviLinConfig.ENABLE_LOW_HEALTH_DARKNESS.get()) {
            return;
        }

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || player.m_7500_() || player.m_5833_()) {
            return;
        }

        double healthRatio = healthRatio(player);
        if (healthRatio >= START_HEALTH_RATIO) {
            return;
        }

        double intensity = intensity(healthRatio);
        double opacity = MAX_OPACITY * intensity;
        // Example: a ratio of 0.25 gives intensity 0.5^1.2 ≈ 0.435, opacity ≈ 0.348 and alpha
        // round(88.8) = 89. The clamp keeps alpha within one byte before it is shifted into the
        // top of the ARGB colour.
        int alpha = Math.max(0, Math.min(255, (int) Math.round(opacity * 255.0D)));
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, (alpha << 24) | FILTER_RGB);
    }

    static double intensity(double healthRatio) {
        // Clamping to 0..0.5 makes progress run from 0 at half health to 1 at zero, so the power
        // curve never gets a negative base.
        double damageProgress = (START_HEALTH_RATIO - Math.max(0.0D, Math.min(START_HEALTH_RATIO, healthRatio)))
                / START_HEALTH_RATIO;
        return Math.pow(damageProgress, CURVE_EXPONENT);
    }

    static double curveExponent() {
        return CURVE_EXPONENT;
    }

    // Head and torso trauma lower the perceived health ratio and cap it.
    static double healthRatio(Player player) {
        // max(1, m_21233_()) keeps the divisor from being zero, and the quotient is clamped to
        // 0..1.
        double actualHealthRatio = Math.max(0.0D, Math.min(1.0D, player.m_21223_() / Math.max(1.0F, player.m_21233_())));
        double headTraumaRatio = ClientStaminaHudState.headTrauma() / 100.0D;
        double torsoTraumaRatio = ClientStaminaHudState.torsoTrauma() / 100.0D;
        // Example: head trauma 50, torso 0 and full health give a burden of 0.32·0.5^1.25 ≈ 0.135,
        // a multiplier of ≈ 0.866 and a head cap of 1 − 0.9·0.5^1.15 ≈ 0.595, so the result is
        // 0.595. Head trauma 100 alone caps the ratio at 0.10.
        double traumaBurden = 0.32D * Math.pow(headTraumaRatio, 1.25D)
                + 0.20D * Math.pow(torsoTraumaRatio, 1.25D);
        double traumaMultiplier = 1.0D - Math.max(0.0D, Math.min(0.52D, traumaBurden));
        double headVisualCap = 1.0D - 0.90D * Math.pow(headTraumaRatio, 1.15D);
        double torsoVisualCap = 1.0D - 0.62D * Math.pow(torsoTraumaRatio, 1.25D);
        return Math.max(0.0D, Math.min(actualHealthRatio * traumaMultiplier, Math.min(headVisualCap, torsoVisualCap)));
    }
}
