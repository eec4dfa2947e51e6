/*
 * Cuts item override selection short at the head of ItemOverrides.resolve, matched under both
 * names because remapping is off. When EpicKnightsModelCompat.shouldForceBaseModel agrees, it
 * returns the unchanged base model, so no override can swap in the blocking model.
 */
package com.obvilin.mixin.client;

import com.obvilin.client.EpicKnightsModelCompat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemOverrides.class)
public abstract class EpicKnightsItemOverridesMixin {
    @Inject(
        method = {"resolve", "m_173464_"},
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void obviLin$keepEpicFightWeaponModelStable(
        BakedModel baseModel,
        ItemStack stack,
        ClientLevel level,
        LivingEntity entity,
        int seed,
        CallbackInfoReturnable<BakedModel> callback
    ) {
        // When this is false the callback is left alone and normal override resolution continues.
        if (EpicKnightsModelCompat.shouldForceBaseModel(stack, entity)) {
            callback.setReturnValue(baseModel);
        }
    }
}
