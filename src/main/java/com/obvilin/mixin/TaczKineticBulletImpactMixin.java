/*
 * Hooks TACZ's kinetic bullet entity-hit method and, for hits on living entities, passes the
 * bullet, the target, the hit's m_82450_() value, a headshot flag read by reflection and the
 * constant 2 to BodyDamageManager.recordCompositeProjectileImpact. The bullet is cast to
 * Projectile, so the target class must extend it at runtime. @Pseudo, require = 0 and the coerced
 * first parameter let the mixin load without TACZ.
 */
package com.obvilin.mixin;

import com.obvilin.body.BodyDamageManager;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在服务端记录 TACZ EntityKineticBullet 命中活体实体时的精确碰撞点。
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.entity.EntityKineticBullet", remap = false)
public abstract class TaczKineticBulletImpactMixin {

    @Inject(
            method = "onHitEntity(Lcom/tacz/guns/util/TacHitResult;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At("HEAD"), remap = false, require = 0)
    private void obviLin$captureTaczImpact(@Coerce Object rawHitResult,
                                             Vec3 segmentStart,
                                             Vec3 segmentEnd,
                                             CallbackInfo callback) {
        Projectile projectile = (Projectile) (Object) this;
        // All three checks must pass: m_9236_().f_46443_ is false, the coerced result is an
        // EntityHitResult, and its entity is a LivingEntity; segmentStart and segmentEnd are
        // unused.
        if (!projectile.m_9236_().f_46443_
                && rawHitResult instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity target) {
            // Pass along TACZ's own headshot flag with the impact point.
            BodyDamageManager.recordCompositeProjectileImpact(
                    projectile, target, entityHit.m_82450_(),
                    obviLin$isConfirmedHeadShot(rawHitResult), 2);
        }
    }

    /**
     * Looks up a public isHeadshot method on the runtime class. A missing or inaccessible method,
     * one that throws, a null return or any non-Boolean result all yield false, so only a Boolean
     * true gives true.
     */
    private static boolean obviLin$isConfirmedHeadShot(Object hitResult) {
        try {
            Object result = hitResult.getClass().getMethod("isHeadshot").invoke(hitResult);
            return result instanceof Boolean headShot && headShot;
        } catch (NoSuchMethodException | IllegalAccessException
                 | InvocationTargetException ignored) {
            return false;
        }
    }
}
