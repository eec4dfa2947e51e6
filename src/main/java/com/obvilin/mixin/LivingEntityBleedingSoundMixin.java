/*
 * Cancels LivingEntity's hurt sound at its start whenever BleedingDamage.is recognises the damage
 * source, so bleeding hits are silent while every other source plays its sound as usual.
 */
package com.obvilin.mixin;

import com.obvilin.combat.BleedingDamage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityBleedingSoundMixin {

    @Inject(method = {"playHurtSound", "m_6677_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$suppressBleedingHurtSound(DamageSource source, CallbackInfo callback) {
        if (BleedingDamage.is(source)) {
            callback.cancel();
        }
    }
}
