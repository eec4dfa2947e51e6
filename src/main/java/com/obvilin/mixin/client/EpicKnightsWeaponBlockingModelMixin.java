/*
 * Hooks the compiled lambda that magistuarmory's MedievalWeaponItem uses for its model property,
 * and returns 0 whenever ExternalStaminaCompat asks to suppress that entity's blocking model.
 * @Pseudo and require = 0 let the game load without the class or lambda, in which case nothing is
 * injected.
 */
package com.obvilin.mixin.client;

import com.obvilin.compat.ExternalStaminaCompat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.magistuarmory.item.MedievalWeaponItem", remap = false)
public abstract class EpicKnightsWeaponBlockingModelMixin {
    @Inject(
        method = "lambda$registerModelProperty$1",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private static void obviLin$keepEpicFightGuardModelStable(
        ItemStack stack,
        ClientLevel level,
        LivingEntity entity,
        int seed,
        CallbackInfoReturnable<Float> callback
    ) {
        // When suppression is off, the lambda's own result is kept; the parameter list has to
        // match the lambda's signature for the injection to apply.
        if (ExternalStaminaCompat.shouldSuppressEpicKnightsBlockingModel(
                entity)) {
            callback.setReturnValue(0.0F);
        }
    }
}
