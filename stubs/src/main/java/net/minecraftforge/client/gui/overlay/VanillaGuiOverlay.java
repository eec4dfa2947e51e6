// Stand-in for the host's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: only the members that the mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD overlays, bottom first. */
public enum VanillaGuiOverlay {
    VIGNETTE, HOTBAR, CROSSHAIR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, AIR_LEVEL, EXPERIENCE_BAR, CHAT_PANEL;

    public ResourceLocation id() {
        return new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
