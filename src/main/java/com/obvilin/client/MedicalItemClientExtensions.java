package com.obvilin.client;

import com.obvilin.item.MedicalItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client look of treating with a medical item. The BOW use animation already brings the item to
 * the centre of the view and both arms forward in third person, so the item's extensions keep
 * Forge's defaults; the first-person part lives in renderFirstPersonHand.
 */
public final class MedicalItemClientExtensions {
    private static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
    };

    private MedicalItemClientExtensions() {
    }

    public static IClientItemExtensions create() {
        return EXTENSIONS;
    }

    /**
     * While the local player treats a wound, the other hand is busy with the dressing too, so its
     * first-person render is cancelled instead of clipping through the treated item.
     */
    public static void renderFirstPersonHand(RenderHandEvent event) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || !player.m_6117_() || event.getHand() == player.m_7655_()) {
            return;
        }
        if (player.m_21120_(player.m_7655_()).m_41720_() instanceof MedicalItem) {
            event.setCanceled(true);
        }
    }
}
