/*
 * Hooks the head of AbstractArrow's entity-hit method and, before the original code runs, passes
 * the arrow, the struck entity and the hit result's m_82450_() value to
 * BodyDamageManager.recordProjectileImpact.
 */
package com.obvilin.mixin;

import com.obvilin.body.BodyDamageManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowImpactPointMixin {

    @Inject(method = {"onHitEntity", "m_5790_"}, at = @At("HEAD"), remap = false)
    private void obviLin$captureArrowImpact(EntityHitResult hitResult, CallbackInfo callback) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        // Nothing is recorded when m_9236_().f_46443_ is true, and the HEAD injection never
        // cancels, so the hit proceeds either way.
        if (!arrow.m_9236_().f_46443_) {
            Entity target = hitResult.m_82443_();
            BodyDamageManager.recordProjectileImpact(arrow, target, hitResult.m_82450_());
        }
    }
}
