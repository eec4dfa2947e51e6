package com.obvilin.client;

import com.obvilin.ObviLinMod;
import com.obvilin.compat.CompatManager;
import com.obvilin.compat.EpicKnightsEquipmentCompat;
import com.obvilin.compat.ExternalStaminaCompat;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the "blocking" item property for Epic Knights weapons that block,
 * when Epic Fight is also loaded, so the blocking model shows only while the
 * stack itself is in use and stamina compat does not suppress it.
 */
public final class EpicKnightsBlockingModelCompat {
    private static final ResourceLocation BLOCKING = new ResourceLocation("blocking");
    private static boolean registered;

    private EpicKnightsBlockingModelCompat() { }

    public static void ensureRegistered() {
        if (registered) {
            return;
        }
        // Marked before the loader checks, so the registry scan runs at most once even when the
        // mods are absent.
        registered = true;
        if (!CompatManager.isEpicKnightsLoaded() || !CompatManager.isEpicFightLoaded()) {
            return;
        }

        int count = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            // Only weapons whose default stack uses the BLOCK animation get the property. The
            // check uses a fresh stack, so per-stack data plays no part.
            if (!EpicKnightsEquipmentCompat.isEpicKnightsWeapon(item)
                    || new ItemStack(item).m_41780_() != UseAnim.BLOCK) {
                continue;
            }
            ItemProperties.register(item, BLOCKING, (stack, level, entity, seed) -> {
                // The entity can be null here, for example for a stack shown outside anyone's
                // hands. The suppression check receives it unchanged.
                if (ExternalStaminaCompat.shouldSuppressEpicKnightsBlockingModel(entity)) {
                    return 0.0F;
                }
                // Blocking model only while this exact stack is in use.
                return entity != null && entity.m_6117_()
                        && entity.m_21211_() == stack ? 1.0F : 0.0F;
            });
            count++;
        }
        ObviLinMod.LOGGER.info(
                "Iron & Blood installed Epic Fight-safe blocking models for {} Epic Knights weapons.",
                count);
    }
}
