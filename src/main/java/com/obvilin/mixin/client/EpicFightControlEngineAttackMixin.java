/*
 * Cancels Epic Fight's client attack attempt whenever the client attack lock says attacks are
 * blocked. The target is named only by string and marked pseudo with require = 0, so the mixin is
 * skipped rather than failing when that class or method is absent.
 */
package com.obvilin.mixin.client;

import com.obvilin.client.ClientAttackLock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "yesman.epicfight.client.events.engine.ControlEngine", remap = false)
public abstract class EpicFightControlEngineAttackMixin {
    @Inject(method = "maybeAttack",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void obviLin$blockLockedEpicFightAttack(CallbackInfo callback) {
        if (ClientAttackLock.shouldBlockAttack()) {
            callback.cancel();
        }
    }
}
