/*
 * Raises the value LivingEntity.getAttributeValue returns for Attributes.f_22281_ to the floor
 * ZeroPowerContact.floorAttackDamageAttribute computes for that entity, and passes other
 * attributes through untouched. require = 1 makes the mixin fail to apply if neither listed method
 * is found.
 */
package com.obvilin.mixin;

import com.obvilin.combat.ZeroPowerContact;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityWeaknessDamageFloorMixin {

    @Inject(method = {
            "getAttributeValue(Lnet/minecraft/world/entity/ai/attributes/Attribute;)D",
            "m_21133_(Lnet/minecraft/world/entity/ai/attributes/Attribute;)D"
    }, at = @At("RETURN"), cancellable = true, remap = false, require = 1)
    private void obviLin$floorCompletedWeakWeaponAttack(Attribute attribute,
                                                          CallbackInfoReturnable<Double> callback) {
        if (attribute != Attributes.f_22281_ || !((Object) this instanceof LivingEntity entity)) {
            return;
        }

        double originalValue = callback.getReturnValueD();
        double flooredValue = ZeroPowerContact.floorAttackDamageAttribute(entity, originalValue);
        // The floor can only raise the result: an original 0.0 with a floor of 1.0 returns 1.0,
        // while a floor of 0.5 against an original 2.0 leaves 2.0.
        if (flooredValue > originalValue) {
            callback.setReturnValue(flooredValue);
        }
    }
}
