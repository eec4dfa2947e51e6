/*
 * Lets ExternalStaminaCompat veto Epic Fight's AnimatedAttackGoal, both when the goal asks to
 * start and on each tick while it runs. @Pseudo with require = 0 keeps loading from failing when
 * that class or these methods are absent.
 */
package com.obvilin.mixin;

import com.obvilin.compat.ExternalStaminaCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal", remap = false)
public abstract class EpicFightAnimatedAttackGoalMixin {

    @Inject(method = {"canUse", "m_8036_"}, at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void obviLin$blockLockedAttackStart(CallbackInfoReturnable<Boolean> callback) {
        // A veto makes canUse report false, so the goal is not started; otherwise the original
        // check runs.
        if (ExternalStaminaCompat.shouldBlockEpicFightAnimatedAttackStart(this)) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = {"tick", "m_8037_"}, at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void obviLin$blockLockedAttackTick(CallbackInfo callback) {
        // Cancelling at HEAD skips the whole original tick body for this one tick.
        if (ExternalStaminaCompat.shouldBlockEpicFightAnimatedAttackTick(this)) {
            callback.cancel();
        }
    }
}
