/*
 * Stops Epic Knights' own blocking use of its weapons when Epic Fight is present and the stamina
 * compat asks for it. One method only tests the conditions, another also stops an active use, and
 * a single log line records the first suppression.
 */
package com.obvilin.compat;

import com.obvilin.ObviLinMod;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

/**
 * Stops Epic Knights' native blocking use on its weapons while Epic Fight owns the guard pose.
 */
public final class EpicKnightsGuardCompat {
    private static boolean suppressionLogged;

    private EpicKnightsGuardCompat() {
    }

    public static boolean shouldSuppressNativeUse(Player player, ItemStack stack) {
        // All six conditions must hold; the stamina compat's verdict is checked last, after the
        // cheap mod and item tests.
        return player != null
                && CompatManager.isEpicKnightsLoaded()
                && CompatManager.isEpicFightLoaded()
                && EpicKnightsEquipmentCompat.isEpicKnightsWeapon(stack)
                && stack.m_41780_() == UseAnim.BLOCK
                && ExternalStaminaCompat.shouldSuppressEpicKnightsBlockingModel(player);
    }

    public static boolean clearConflictingUseState(Player player) {
        // Nothing is cleared unless m_6117_ reports an active use, and the returned flag tells the
        // caller whether anything was stopped.
        if (player == null || !player.m_6117_()) {
            return false;
        }
        ItemStack stack = player.m_21211_();
        if (!shouldSuppressNativeUse(player, stack)) {
            return false;
        }
        // m_5810_ is called only after the active stack m_21211_ passed the suppression test.
        player.m_5810_();
        logSuppressionOnce();
        return true;
    }

    public static void logSuppressionOnce() {
        if (suppressionLogged) {
            return;
        }
        // The flag is set once per run and never reset, so later suppressions stay silent.
        suppressionLogged = true;
        ObviLinMod.LOGGER.info(
                "Iron & Blood disabled Epic Knights' native weapon-use guard while Epic Fight owns the guard pose."
        );
    }
}
