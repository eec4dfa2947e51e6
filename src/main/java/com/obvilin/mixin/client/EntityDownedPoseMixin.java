/*
 * Makes the local player lie prone while the client-side stamina state reports the body as downed.
 * It does this by hooking two Entity queries at their start and overriding their results. Both
 * hooks share one check, so the pose and the swimming flag always switch together. Other entities,
 * and a local player for whom m_5833_ is true, keep their normal values.
 */
package com.obvilin.mixin.client;

import com.obvilin.client.ClientStaminaHudState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityDownedPoseMixin {
    /**
     * Runs before the method body; setting a return value cancels the rest, so the caller sees
     * SWIMMING instead of the entity's stored pose.
     */
    @Inject(method = { "getPose", "m_20089_" }, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$forceDownedPose(CallbackInfoReturnable<Pose> callback) {
        if (obviLin$isLocalPlayerDowned()) {
            callback.setReturnValue(Pose.SWIMMING);
        }
    }

    @Inject(method = { "isSwimming", "m_6069_" }, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$forceDownedSwimming(CallbackInfoReturnable<Boolean> callback) {
        if (obviLin$isLocalPlayerDowned()) {
            callback.setReturnValue(true);
        }
    }

    private boolean obviLin$isLocalPlayerDowned() {
        // The mixin is merged into Entity, so this cast through Object yields the real entity
        // being queried.
        Entity entity = (Entity) (Object) this;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The identity test comes first, so non-player entities return false at once; if there is
        // no local player, entity == player is already false.
        return entity == player && player != null && !player.m_5833_()
                && ClientStaminaHudState.isBodyDowned();
    }
}
