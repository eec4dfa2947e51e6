/*
 * Replaces LivingEntity.isBlocking in two cases. Entities that GuardEligibility.canGuard rejects
 * always report false. Entities using a stack that NativeWeaponGuard marks active report true only
 * once the use has lasted GUARD_RAISE_TICKS. Everything else falls through to the original method.
 */
package com.obvilin.mixin;

import com.obvilin.combat.GuardEligibility;
import com.obvilin.combat.NativeWeaponGuard;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityWeaponGuardMixin {

    /**
     * Compared against m_21252_() with >=, so a value of 4 still reports not blocking and 5 or
     * more reports blocking.
     */
    private static final int GUARD_RAISE_TICKS = 5;

    @Inject(method = {"isBlocking", "m_21254_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$recognizeNativeWeaponGuard(CallbackInfoReturnable<Boolean> callback) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (!GuardEligibility.canGuard(entity)) {
            // Entities that may not guard never count as blocking.
            callback.setReturnValue(false);
            return;
        }
        ItemStack using = entity.m_21211_();

        // 未在使用物品或未激活武器格挡时，保持原版语义。
        if (!entity.m_6117_() || !NativeWeaponGuard.isActive(using)) {
            return;
        }

        // 举起武器满 GUARD_RAISE_TICKS 后才算处于格挡状态。
        callback.setReturnValue(entity.m_21252_() >= GUARD_RAISE_TICKS);
    }
}
