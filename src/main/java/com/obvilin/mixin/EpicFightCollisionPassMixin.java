/*
 * Brackets Epic Fight's per-phase collision query. EpicFightColliderHitCompat.beginCollisionPass
 * receives the attacker's patch when getCollidingEntities starts, and endCollisionPass runs when
 * it returns, so anything the compat code sees between the two calls happens inside that pass.
 * Parameters are coerced to Object so nothing here links against Epic Fight types, and @Pseudo
 * with require = 0 lets the mixin load without Epic Fight.
 */
package com.obvilin.mixin;

import com.obvilin.compat.EpicFightColliderHitCompat;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "yesman.epicfight.api.animation.types.AttackAnimation$Phase",
        remap = false)
public abstract class EpicFightCollisionPassMixin {

    @Inject(method = "getCollidingEntities", at = @At("HEAD"), remap = false,
            require = 0)
    private void obviLin$beginColliderPass(@Coerce Object livingEntityPatch,
                                             @Coerce Object attackAnimation,
                                             float previousElapsedTime,
                                             float elapsedTime,
                                             float attackSpeed,
                                             CallbackInfoReturnable<List<Entity>> callback) {
        // Runs before any original code and passes the patch object exactly as received; the other
        // arguments are only there to match the target signature.
        EpicFightColliderHitCompat.beginCollisionPass(livingEntityPatch);
    }

    /**
     * Fires at each return point of getCollidingEntities; it does not run if the method exits by
     * throwing.
     */
    @Inject(method = "getCollidingEntities", at = @At("RETURN"), remap = false,
            require = 0)
    private void obviLin$endColliderPass(@Coerce Object livingEntityPatch,
                                           @Coerce Object attackAnimation,
                                           float previousElapsedTime,
                                           float elapsedTime,
                                           float attackSpeed,
                                           CallbackInfoReturnable<List<Entity>> callback) {
        EpicFightColliderHitCompat.endCollisionPass();
    }
}
