/*
 * Tints the screen with a translucent FILTER_RGB layer as the synced stamina ratio falls to half
 * or below. render requires the stamina option, a player for whom m_7500_ and m_5833_ are false,
 * and a recent sync in ClientStaminaHudState; otherwise it draws nothing.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class ClientLowStaminaFilterOverlay {
    private static final double START_STAMINA_RATIO = 0.50D;
    private static final double START_OPACITY = 0.00D;
    private static final double MAX_OPACITY = 0.15D;
    private static final double OPACITY_EXPONENT = 1.5D;
    private static final int FILTER_RGB = 0x007AB3;

    private ClientLowStaminaFilterOverlay() {
    }

    public static void render(ForgeGui ignoredGui, GuiGraphics guiGraphics, float ignoredPartialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (!ObviLinConfig.ENABLE_STAMINA.get()
                || player == null
                || player.m_7500_()
                || player.m_5833_()
                || !ClientStaminaHudState.hasRecentSync()) {
            return;
        }

        double maxStamina = Math.max(1.0D, ClientStaminaHudState.maxStamina());
        double staminaRatio = Math.max(0.0D, Math.min(1.0D, ClientStaminaHudState.stamina() / maxStamina));
        // Exactly half still passes this check, but it gives opacity 0 and so alpha 0.
        if (staminaRatio > START_STAMINA_RATIO) {
            return;
        }

        double depletionProgress = (START_STAMINA_RATIO - staminaRatio) / START_STAMINA_RATIO;
        // Example: a ratio of 0.25 gives progress 0.5, opacity 0.15·0.354 ≈ 0.053 and alpha 14.
        // Zero stamina gives 0.15 and alpha 38.
        double opacity = START_OPACITY + (MAX_OPACITY - START_OPACITY) * Math.pow(depletionProgress, OPACITY_EXPONENT);
        int alpha = Math.max(0, Math.min(255, (int) Math.round(opacity * 255.0D)));
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, (alpha << 24) | FILTER_RGB);
    }
}
