/*
 * Adds a HEAD hook to the guard method of three Epic Fight guard skill classes so
 * ExternalStaminaCompat can, per damage event, stop those skills from handling a hit. The injector
 * applies to each of the three whose guard method fits the declared parameters, and @Pseudo with
 * require = 0 lets loading continue when Epic Fight or any of these classes is missing.
 */
package com.obvilin.mixin;

import com.obvilin.compat.ExternalStaminaCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "yesman.epicfight.skill.guard.GuardSkill",
        "yesman.epicfight.skill.guard.ParryingSkill",
        "yesman.epicfight.skill.guard.ImpactGuardSkill"
}, remap = false)
public abstract class EpicFightProjectileGuardMixin {

    /**
     * 当 Iron's Blood 判定该伤害事件应拒绝投射物格挡时，取消 Epic Fight
     * 这些格挡技能对本次伤害的处理；其他情况保持原样。
     */
    @Inject(method = "guard", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private void obviLin$requirePerfectProjectileTiming(@Coerce Object skillContainer,
                                                          @Coerce Object itemCapability,
                                                          @Coerce Object damageEvent,
                                                          float knockback,
                                                          float impact,
                                                          boolean advanced,
                                                          CallbackInfo callback) {
        // Only the damage event is consulted; the skill container, item capability, knockback,
        // impact and advanced flag take no part in the decision.
        if (ExternalStaminaCompat.shouldRejectEpicFightProjectileGuard(damageEvent)) {
            callback.cancel();
        }
    }
}
