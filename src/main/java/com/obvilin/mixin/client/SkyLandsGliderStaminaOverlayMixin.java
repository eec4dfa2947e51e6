/*
 * Hides a third-party glider stamina overlay when ExternalStaminaCompat asks for external stamina
 * HUDs to be hidden. The target is named only by string, and require = 0 lets loading continue if
 * that class or its eventHandler method does not exist.
 */
package com.obvilin.mixin.client;

import com.obvilin.compat.ExternalStaminaCompat;

import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mcreator.flyingstuff.client.screens.GliderStaminaOverlay", remap = false)
public abstract class SkyLandsGliderStaminaOverlayMixin {
    @Inject(method = "eventHandler",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void obviLin$hideGliderStaminaHud(RenderGuiEvent.Pre event, CallbackInfo callback) {
        if (ExternalStaminaCompat.shouldHideExternalStaminaHud()) {
            callback.cancel();
        }
    }
}
