/*
 * Lets weapons without shield behaviour block through the normal item-use mechanism, remembering
 * which ItemStack objects were started as guards. canGuard filters by config, weapon category and
 * the item's own use behaviour, and canStartGuard adds player-side checks. startGuard marks the
 * stack, then starts using the hand, and keeps the mark only if that exact stack is now in use.
 * isWeaponGuarding is the check made while guarding, and stopGuard drops the mark.
 */
package com.obvilin.combat;

import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.common.ToolActions;

public final class NativeWeaponGuard {
    /**
     * Weak keys let entries vanish once a stack is no longer referenced elsewhere; the wrapper
     * synchronizes each single map call.
     */
    private static final Map<ItemStack, Boolean> ACTIVE_GUARDS = Collections.synchronizedMap(new WeakHashMap<>());

    private NativeWeaponGuard() {
    }

    public static boolean canGuard(ItemStack stack) {
        if (!isGuardEligibleWeapon(stack)) {
            return false;
        }
        // Items that already shield-block, have a use animation or a positive use duration are
        // left to their own use instead of a weapon guard.
        if (stack.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return false;
        }
        if (stack.m_41720_().m_6164_(stack) != UseAnim.NONE) {
            return false;
        }
        return stack.m_41720_().m_8105_(stack) <= 0;
    }

    public static boolean isGuardEligibleWeapon(ItemStack stack) {
        if (!ObviLinConfig.ENABLE_WEAPON_GUARDING.get() || stack.m_41619_()) {
            return false;
        }

        return WeaponStatsResolver.resolveCategory(stack).supportsWeaponGuard();
    }

    public static boolean canStartGuard(Player player, ItemStack stack) {
        return canGuard(stack)
            && GuardEligibility.canGuard(player)
            && !player.m_6117_()
            && !player.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK)
            && ExternalStaminaCompat.shouldUseNativeWeaponGuard(player);
    }

    public static boolean startGuard(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!canStartGuard(player, stack)) {
            return false;
        }

        // If, after m_6672_, the player is not using this very stack (reference comparison), the
        // mark is removed so a failed start leaves no entry.
        ACTIVE_GUARDS.put(stack, Boolean.TRUE);
        player.m_6672_(hand);
        if (player.m_6117_() && player.m_21211_() == stack) {
            return true;
        }

        ACTIVE_GUARDS.remove(stack);
        return false;
    }

    public static boolean isActive(ItemStack stack) {
        // Empty stacks never count as active, whatever the map holds.
        return !stack.m_41619_() && Boolean.TRUE.equals(ACTIVE_GUARDS.get(stack));
    }

    /**
     * Requires the entity to be using this same stack object, plus either a startGuard mark or a
     * BLOCK use animation on the stack.
     */
    public static boolean isWeaponGuarding(LivingEntity entity, ItemStack stack) {
        return entity != null
            && GuardEligibility.canGuard(entity)
            && isGuardEligibleWeapon(stack)
            && !stack.canPerformAction(ToolActions.SHIELD_BLOCK)
            && entity.m_6117_()
            && entity.m_21211_() == stack
            && (isActive(stack) || stack.m_41780_() == UseAnim.BLOCK);
    }

    /**
     * Empty stacks are skipped, matching isActive.
     */
    public static void stopGuard(ItemStack stack) {
        if (!stack.m_41619_()) {
            ACTIVE_GUARDS.remove(stack);
        }
    }
}
