/*
 * Wraps each FoodData tick between NaturalRegenerationContext.beginFoodTick at its start and
 * endFoodTick at its return, so code that runs during the tick falls inside that begin/end window.
 */
package com.obvilin.mixin;

import com.obvilin.body.NaturalRegenerationContext;

import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FoodData.class)
public abstract class FoodDataNaturalRegenerationMixin {

    @Inject(method = {"tick", "m_38710_"}, at = @At("HEAD"), remap = false)
    private void obviLin$beginNaturalRegeneration(CallbackInfo callback) {
        NaturalRegenerationContext.beginFoodTick();
    }

    /**
     * Runs at each normal return; an exception thrown from tick would skip it.
     */
    @Inject(method = {"tick", "m_38710_"}, at = @At("RETURN"), remap = false)
    private void obviLin$endNaturalRegeneration(CallbackInfo callback) {
        NaturalRegenerationContext.endFoodTick();
    }
}
