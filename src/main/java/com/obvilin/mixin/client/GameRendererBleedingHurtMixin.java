/*
 * Skips the renderer's hurt camera tilt entirely whenever the camera shake state asks for vanilla
 * bleeding hurt to be suppressed.
 */
package com.obvilin.mixin.client;

import com.obvilin.client.ClientCameraShake;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererBleedingHurtMixin {
    /**
     * Cancelling at HEAD leaves the pose stack untouched for that frame; when the check is false,
     * the vanilla method runs unchanged.
     */
    @Inject(method = { "bobHurt", "m_109117_" }, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$suppressBleedingCameraTilt(PoseStack poseStack, float partialTick, CallbackInfo callback) {
        if (ClientCameraShake.shouldSuppressVanillaBleedingHurt()) {
            callback.cancel();
        }
    }
}
