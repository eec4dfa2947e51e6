/*
 * Forces the local player's swim amount to its maximum while the body is downed. This pairs with
 * the downed pose override, so any code reading the swim amount treats the player as fully in the
 * swimming posture.
 */
package com.obvilin.mixin.client;

import com.obvilin.client.ClientStaminaHudState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDownedSwimAmountMixin {
    @Inject(method = { "getSwimAmount", "m_20998_" },
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void obviLin$forceDownedSwimAmount(float partialTick, CallbackInfoReturnable<Float> callback) {
        LivingEntity entity = (LivingEntity) (Object) this;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Leaves every other living entity on the normal code path, as well as a missing local
        // player or one for whom m_5833_ is true.
        if (entity != player || player == null || player.m_5833_()) {
            return;
        }
        if (ClientStaminaHudState.isBodyDowned()) {
            // 1.0 is the top of the swim amount range; partialTick is ignored because the value is
            // constant.
            callback.setReturnValue(1.0F);
        }
    }
}
