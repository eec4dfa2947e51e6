// Stand-in for the host's net.minecraftforge.client.gui.overlay.ForgeGui: only the members that the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.StandInModLoader;

/** The HUD: the height already taken by the status rows right of the hotbar. */
public class ForgeGui {
    public int rightHeight = 39;

    public void setupOverlayRenderState(boolean blend, boolean depthTest) {
    }

    /**
     * Host: the HUD pass. Each overlay registered at load, bottom first, gets its Pre event and is
     * drawn unless that was cancelled; the vanilla overlays draw nothing here.
     */
    public void render(GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        RegisterGuiOverlaysEvent registered = StandInModLoader.guiOverlays;
        for (ResourceLocation id : registered.order) {
            IGuiOverlay overlay = registered.overlays.getOrDefault(id, (gui, g, tick, width, height) -> {
            });
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(new NamedGuiOverlay(id, overlay)))) {
                overlay.render(this, graphics, partialTick, screenWidth, screenHeight);
            }
        }
    }
}
