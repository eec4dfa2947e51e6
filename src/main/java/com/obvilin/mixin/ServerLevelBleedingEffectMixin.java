/*
 * Cancels ServerLevel.broadcastDamageEvent at its start when BleedingDamage.is matches the source,
 * so no damage event is broadcast for bleeding hits; together with the hurt-sound hook, bleeding
 * damage gets neither the broadcast nor the sound.
 */
package com.obvilin.mixin;

import com.obvilin.combat.BleedingDamage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelBleedingEffectMixin {

    @Inject(method = {"broadcastDamageEvent", "m_269196_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$suppressBleedingHurtEffect(Entity entity, DamageSource source, CallbackInfo callback) {
        if (BleedingDamage.is(source)) {
            callback.cancel();
        }
    }
}
