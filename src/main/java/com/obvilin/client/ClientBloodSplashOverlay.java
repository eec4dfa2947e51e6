package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Blood on the player's screen. Each of the seven splash textures is one slot that a packet fills;
 * textures 2 and 3 hold their blood along the upper edge. A splash stays at full alpha for 6 s,
 * then fades out over 4 s, unless the player wipes it off first.
 */
public final class ClientBloodSplashOverlay {
    private static final int TEXTURE_COUNT = 7;
    /**
     * Each texture is a square image with transparent background, stretched over the whole screen.
     */
    private static final int TEXTURE_SIZE = 256;
    private static final int HOLD_TICKS = 120;
    private static final int FADE_TICKS = 80;
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[TEXTURE_COUNT];
    private static final float[] splashAlpha = new float[TEXTURE_COUNT];
    /**
     * Ticks since each slot was last splashed; -1 marks an empty slot.
     */
    private static final int[] splashAge = new int[TEXTURE_COUNT];

    static {
        for (int index = 0; index < TEXTURE_COUNT; index++) {
            TEXTURES[index] = new ResourceLocation("iron_and_blood", "textures/gui/blood_splash_" + index + ".png");
            splashAge[index] = -1;
        }
    }

    private ClientBloodSplashOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (!ObviLinConfig.ENABLE_BLOOD_SCREEN_SPLASHES.get() || player == null || player.m_5833_()) {
            return;
        }
        boolean prepared = false;
        for (int index = 0; index < TEXTURE_COUNT; index++) {
            float shown = visibleAlpha(index, partialTick);
            if (shown <= 0.0F) {
                continue;
            }
            if (!prepared) {
                // Blending on, depth off, so the translucent splashes layer over the HUD.
                gui.setupOverlayRenderState(true, false);
                prepared = true;
            }
            graphics.m_280246_(1.0F, 1.0F, 1.0F, shown);
            graphics.m_280411_(TEXTURES[index], 0, 0, width, height, 0.0F, 0.0F,
                    TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
        }
        // Restores full white so later overlay draws are not tinted.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Out-of-range indices and non-positive or non-finite alphas are ignored; alpha is capped at 1.
     * A fresh splash on a slot restarts its timer and keeps the stronger of the two alphas.
     */
    public static void applySplash(int textureIndex, float alpha) {
        if (!ObviLinConfig.ENABLE_BLOOD_SCREEN_SPLASHES.get()
                || textureIndex < 0 || textureIndex >= TEXTURE_COUNT
                || !Float.isFinite(alpha) || alpha <= 0.0F) {
            return;
        }
        float current = visibleAlpha(textureIndex, 0.0F);
        splashAlpha[textureIndex] = Math.max(current, Math.min(1.0F, alpha));
        splashAge[textureIndex] = 0;
    }

    /**
     * Ages every splash and empties the slots that have faded out. Needs no player.
     */
    public static void tick() {
        for (int index = 0; index < TEXTURE_COUNT; index++) {
            if (splashAge[index] < 0) {
                continue;
            }
            splashAge[index]++;
            if (splashAge[index] >= HOLD_TICKS + FADE_TICKS) {
                splashAge[index] = -1;
                splashAlpha[index] = 0.0F;
            }
        }
    }

    /**
     * Removes every splash at once, as a logout or a blood wipe does.
     */
    public static void clear() {
        for (int index = 0; index < TEXTURE_COUNT; index++) {
            splashAge[index] = -1;
            splashAlpha[index] = 0.0F;
        }
    }

    /**
     * A respawned or dimension-changed player starts with a clean screen.
     */
    public static void resetFor(Player newPlayer) {
        clear();
    }

    private static float visibleAlpha(int index, float partialTick) {
        if (splashAge[index] < 0) {
            return 0.0F;
        }
        float elapsed = splashAge[index] + partialTick;
        if (elapsed <= HOLD_TICKS) {
            return splashAlpha[index];
        }
        return splashAlpha[index] * Math.max(0.0F, 1.0F - (elapsed - HOLD_TICKS) / FADE_TICKS);
    }
}
