/*
 * A single overlay entry point that draws the low-stamina filter and then the low-health darkness
 * filter with the same arguments, so the darkness is painted over the stamina filter.
 */
package com.obvilin.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class ClientStatusFilterOverlay {
    private ClientStatusFilterOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        ClientLowStaminaFilterOverlay.render(gui, graphics, partialTick, screenWidth, screenHeight);
        ClientLowHealthDarknessOverlay.render(gui, graphics, partialTick, screenWidth, screenHeight);
    }
}
