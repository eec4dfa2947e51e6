/*
 * Tracks a timed lock on one hand that holds a MedicalItem. begin records the hand, the item and
 * an expiry tick, and calls m_6672_ when needed. shouldSuppressRelease then reports whether the
 * lock still holds, clearing it once it expires or the held item changes.
 */
package com.obvilin.client;

import com.obvilin.item.MedicalItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ClientMedicalTreatmentLock {
    private static InteractionHand lockedHand;
    private static Item lockedItem;
    private static int expiresAtTick;

    private ClientMedicalTreatmentLock() {
    }

    public static void begin(InteractionHand hand) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || hand == null) {
            clear();
            return;
        }

        ItemStack stack = player.m_21120_(hand);
        if (!(stack.m_41720_() instanceof MedicalItem)) {
            clear();
            return;
        }

        lockedHand = hand;
        lockedItem = stack.m_41720_();
        // The expiry is the player's f_19797_ plus the stack's m_41779_(), with at least one tick.
        expiresAtTick = player.f_19797_ + Math.max(1, stack.m_41779_());

        // m_6672_ is skipped only when m_6117_ is already true for the same hand.
        if (!player.m_6117_() || player.m_7655_() != hand) {
            player.m_6672_(hand);
        }
    }

    public static boolean shouldSuppressRelease(Player player) {
        if (player == null || lockedHand == null || lockedItem == null || player.f_19797_ >= expiresAtTick) {
            clear();
            return false;
        }

        ItemStack held = player.m_21120_(lockedHand);
        // Only the item is compared, so another stack of the same item in that hand keeps the
        // lock.
        if (held.m_41619_() || held.m_41720_() != lockedItem || !(held.m_41720_() instanceof MedicalItem)) {
            clear();
            return false;
        }

        // The lock stays stored when this returns false because m_6117_ is off or m_7655_ names
        // another hand.
        return player.m_6117_() && player.m_7655_() == lockedHand;
    }

    public static void clear() {
        lockedHand = null;
        lockedItem = null;
        expiresAtTick = 0;
    }
}
