/*
 * Overrides two ItemStack queries while NativeWeaponGuard.isActive reports the stack as guarding:
 * the use duration becomes 72,000 ticks and the use animation becomes BLOCK. For any other stack
 * both queries fall through to the original methods.
 */
package com.obvilin.mixin;

import com.obvilin.combat.NativeWeaponGuard;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackWeaponGuardMixin {

    @Inject(method = {"getUseDuration", "m_41779_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$getWeaponGuardDuration(CallbackInfoReturnable<Integer> callback) {
        ItemStack stack = (ItemStack) (Object) this;
        // Weapon guard is held like a shield, so report a long use duration.
        if (NativeWeaponGuard.isActive(stack)) {
            // At 20 ticks per second, 72,000 ticks is one hour, so the use does not time out while
            // the guard is held.
            callback.setReturnValue(72_000);
        }
    }

    @Inject(method = {"getUseAnimation", "m_41780_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$getWeaponGuardAnimation(CallbackInfoReturnable<UseAnim> callback) {
        ItemStack stack = (ItemStack) (Object) this;
        if (NativeWeaponGuard.isActive(stack)) {
            callback.setReturnValue(UseAnim.BLOCK);
        }
    }
}
