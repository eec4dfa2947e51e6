/*
 * Draws a ten-icon stamina bar on the right side of the HUD from the values held in
 * ClientStaminaHudState. Each frame, render turns stamina, the current maximum and the base
 * maximum into half-icon counts. It then picks a full, half, empty or hand-drawn exhausted glyph
 * for each icon. If a texture draw ever throws, a static flag switches every later frame to plain
 * filled rectangles.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class ClientStaminaHudOverlay {
    private static final ResourceLocation FULL = new ResourceLocation("iron_and_blood", "textures/gui/iab_stamina_full.png");
    private static final ResourceLocation HALF = new ResourceLocation("iron_and_blood", "textures/gui/iab_stamina_half.png");
    private static final ResourceLocation EMPTY = new ResourceLocation("iron_and_blood", "textures/gui/iab_stamina_empty.png");
    private static final int ICON_SIZE = 9;
    private static final int ICON_SPACING = 8;
    private static final int ICONS = 10;
    /**
     * Set once a texture draw throws; nothing in this class clears it, so the rectangle fallback
     * is used from then on.
     */
    private static boolean textureRenderFailed;

    private ClientStaminaHudOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (!ObviLinConfig.ENABLE_STAMINA.get()
                || !ObviLinConfig.STAMINA_HUD_ENABLED.get()
                || player == null
                || minecraft.f_91066_.f_92062_
                || player.m_7500_()
                || player.m_5833_()) {
            return;
        }

        // Until a server sync arrives, the state is filled to a full bar at the configured base
        // maximum, so the HUD shows full rather than empty.
        ClientStaminaHudState.initializeFullIfMissing(ObviLinConfig.PLAYER_BASE_MAX_STAMINA.get());
        double baseMax = Math.max(1.0, ClientStaminaHudState.baseMaxStamina());
        double max = Math.max(1.0, ClientStaminaHudState.maxStamina());
        double stamina = Math.max(0.0, Math.min(max, ClientStaminaHudState.stamina()));
        // Capacity is measured against the base maximum, so a lowered maximum takes icons away.
        // Example: baseMax 100 and max 60 give round(60/100*20) = 12 available halves and 8
        // missing; stamina 35 gives ceil(35/100*20) = 7 filled. Ceil keeps any positive stamina
        // visible as at least half an icon.
        int availableHalfIcons = Math.max(0, Math.min(ICONS * 2, (int) Math.round(max / baseMax * ICONS * 2)));
        int missingHalfIcons = ICONS * 2 - availableHalfIcons;
        int filledHalfIcons = Math.max(0, Math.min(availableHalfIcons, (int) Math.ceil(stamina / baseMax * ICONS * 2)));
        // Ordinary empty icons show the exhausted glyph only while stamina is zero and a recovery
        // delay is still counting.
        boolean exhausted = stamina <= 0.0 && ClientStaminaHudState.recoveryDelayTicks() > 0;
        // The bar is anchored 91 pixels right of screen centre at the current right-side stack
        // height. The stack then rises by one row so later right-hand overlays sit above it, and
        // this happens before either drawing path runs.
        int right = screenWidth / 2 + 91 + ObviLinConfig.STAMINA_HUD_X_OFFSET.get();
        int y = screenHeight - gui.rightHeight + ObviLinConfig.STAMINA_HUD_Y_OFFSET.get();
        gui.rightHeight += 10;

        if (textureRenderFailed) {
            renderFallback(graphics, right, y, filledHalfIcons, missingHalfIcons);
            return;
        }

        // Icon i counts from the right edge, so filled halves grow leftwards and missing capacity
        // is taken from the leftmost icons. With 8 missing halves the four leftmost icons
        // (thresholds 1, 3, 5, 7) get exhausted glyphs; with 7 filled halves icons 0 to 2 are full
        // and icon 3 is half.
        for (int i = 0; i < ICONS; i++) {
            int x = right - i * ICON_SPACING - ICON_SIZE;
            int iconIndexFromLeft = ICONS - 1 - i;
            int missingHalfThreshold = iconIndexFromLeft * 2;
            int iconHalfThreshold = i * 2;
            ResourceLocation texture;
            boolean renderExhausted;
            // An odd number of missing halves still marks a whole icon as missing, since the test
            // needs only one half.
            if (missingHalfIcons >= missingHalfThreshold + 1) {
                texture = EMPTY;
                renderExhausted = true;
            } else if (filledHalfIcons >= iconHalfThreshold + 2) {
                texture = FULL;
                renderExhausted = false;
            } else if (filledHalfIcons == iconHalfThreshold + 1) {
                texture = HALF;
                renderExhausted = false;
            } else {
                texture = EMPTY;
                renderExhausted = exhausted;
            }
            try {
                if (renderExhausted) {
                    renderExhaustedIcon(graphics, x, y);
                } else {
                    graphics.m_280163_(texture, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
                }
            } catch (RuntimeException exception) {
                // Icons already drawn this frame stay on screen, and the fallback draws the whole
                // row over them.
                textureRenderFailed = true;
                renderFallback(graphics, right, y, filledHalfIcons, missingHalfIcons);
                return;
            }
        }
    }

    /**
     * Paints the exhausted glyph pixel by pixel in four layers, each array holding {dx, dy}
     * offsets inside the 9 by 9 cell; later layers overwrite earlier ones where they overlap.
     */
    private static void renderExhaustedIcon(GuiGraphics graphics, int x, int y) {
        int[][] outline = {
                {4, 0}, {5, 0},
                {3, 1}, {5, 1},
                {2, 2}, {5, 2},
                {1, 3}, {5, 3}, {6, 3}, {7, 3},
                {0, 4}, {8, 4},
                {1, 5}, {2, 5}, {3, 5}, {7, 5},
                {3, 6}, {6, 6},
                {3, 7}, {5, 7},
                {3, 8}, {4, 8}
        };
        int[][] bright = {
                {4, 1},
                {3, 2}, {4, 2},
                {2, 3}, {3, 3},
                {1, 4}, {2, 4}
        };
        int[][] red = {
                {4, 3},
                {3, 4}, {4, 4}, {5, 4},
                {4, 5}, {5, 5},
                {4, 6}
        };
        int[][] dark = {
                {6, 4}, {7, 4},
                {6, 5},
                {5, 6},
                {4, 7}
        };

        fillPixels(graphics, x, y, outline, 0xFF000000);
        fillPixels(graphics, x, y, bright, 0xFFE64049);
        fillPixels(graphics, x, y, red, 0xFF97080F);
        fillPixels(graphics, x, y, dark, 0xFF65040C);
    }

    /**
     * Each offset becomes a one-pixel filled rectangle from (x+dx, y+dy) to one past it on both
     * axes.
     */
    private static void fillPixels(GuiGraphics graphics, int x, int y, int[][] pixels, int color) {
        for (int[] pixel : pixels) {
            graphics.m_280509_(x + pixel[0], y + pixel[1], x + pixel[0] + 1, y + pixel[1] + 1, color);
        }
    }

    /**
     * Draws the bar as rectangles with the same thresholds: a dark 9 by 9 square and an inner 7 by
     * 7 tinted differently for missing icons. Non-missing icons also get a fill from the left
     * edge, 7 pixels wide when full and 3 when half.
     */
    private static void renderFallback(GuiGraphics graphics, int right, int y, int filledHalfIcons, int missingHalfIcons) {
        for (int i = 0; i < ICONS; i++) {
            int x = right - i * ICON_SPACING - ICON_SIZE;
            int iconIndexFromLeft = ICONS - 1 - i;
            int missingHalfThreshold = iconIndexFromLeft * 2;
            int iconHalfThreshold = i * 2;
            graphics.m_280509_(x, y, x + ICON_SIZE, y + ICON_SIZE, 0xFF1F1F1F);
            if (missingHalfIcons >= missingHalfThreshold + 1) {
                graphics.m_280509_(x + 1, y + 1, x + ICON_SIZE - 1, y + ICON_SIZE - 1, 0xFF602828);
            } else {
                graphics.m_280509_(x + 1, y + 1, x + ICON_SIZE - 1, y + ICON_SIZE - 1, 0xFF3A3A3A);
            }
            if (missingHalfIcons < missingHalfThreshold + 1 && filledHalfIcons >= iconHalfThreshold + 1) {
                int fillWidth = filledHalfIcons >= iconHalfThreshold + 2 ? ICON_SIZE - 2 : 3;
                graphics.m_280509_(x + 1, y + 1, x + 1 + fillWidth, y + ICON_SIZE - 1, 0xFFE3E66A);
            }
        }
    }
}
