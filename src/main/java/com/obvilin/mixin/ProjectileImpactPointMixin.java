/*
 * Hooks the start of Projectile's general hit method and forwards entity hits to
 * BodyDamageManager.recordProjectileImpact, passing the projectile, the struck entity and the hit
 * result's m_82450_() value.
 */
package com.obvilin.mixin;

import com.obvilin.body.BodyDamageManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 方块命中结果不进入部位系统。
 * 仅实体命中会在服务端记录精确碰撞点。
 */
@Mixin(Projectile.class)
public abstract class ProjectileImpactPointMixin {

    @Inject(method = {"onHit", "m_6532_"}, at = @At("HEAD"), remap = false)
    private void obviLin$captureExactImpact(HitResult hitResult, CallbackInfo callback) {
        Projectile projectile = (Projectile) (Object) this;
        // The pattern match filters out non-entity results and binds the narrowed hit for the
        // calls below; the injection never cancels, so the hit itself proceeds unchanged.
        if (!projectile.m_9236_().f_46443_ && hitResult instanceof EntityHitResult entityHit) {
            Entity target = entityHit.m_82443_();
            BodyDamageManager.recordProjectileImpact(projectile, target, entityHit.m_82450_());
        }
    }
}
