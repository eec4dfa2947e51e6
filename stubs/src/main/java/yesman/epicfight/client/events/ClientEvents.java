// Stand-in for Epic Fight's client events: its player render and its stamina bar.
package yesman.epicfight.client.events;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import yesman.epicfight.api.client.forgeevent.RenderEpicFightPlayerEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/**
 * A player in Epic Fight mode is rendered by Epic Fight instead of vanilla: RenderEpicFightPlayerEvent
 * first, and only if it still should render is it drawn. The stamina bar shows the local player's
 * Epic Fight stamina.
 */
public final class ClientEvents {
    /** Host: the players Epic Fight drew, in order (it draws nothing else here). */
    public static final List<Entity> RENDERED = new ArrayList<>();

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        AbstractClientPlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), AbstractClientPlayerPatch.class);
        if (patch == null || !patch.isEpicFightMode()) return;
        event.setCanceled(true);
        RenderEpicFightPlayerEvent render = new RenderEpicFightPlayerEvent(patch);
        MinecraftForge.EVENT_BUS.post(render);
        if (render.getShouldRender()) RENDERED.add(event.getEntity());
    }

    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("stamina_bar", ClientEvents::renderStaminaBar);
    }

    private static void renderStaminaBar(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        LocalPlayerPatch patch = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
        if (patch == null) return;
        int left = width / 2 + 10;
        graphics.m_280509_(left, height - 45, left + Math.round(80 * patch.getStamina() / patch.getMaxStamina()), height - 43, 0xFF2AD42A);
    }
}
