/*
 * Drops client-side damage event handling for any damage source that BleedingDamage recognises,
 * and leaves every other source to run as usual.
 */
package com.obvilin.mixin.client;

import com.obvilin.combat.BleedingDamage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityBleedingEffectMixin {
    /**
     * Cancelled at HEAD before any of LivingEntity's own handling runs, so none of the method's
     * work happens for bleeding sources.
     */
    @Inject(method = { "handleDamageEvent", "m_269138_" },
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void obviLin$suppressBleedingDamageEvent(DamageSource source, CallbackInfo callback) {
        if (BleedingDamage.is(source)) {
            callback.cancel();
        }
    }
}
