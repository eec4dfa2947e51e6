package com.obvilin.mixin;

import com.obvilin.combat.DurabilityUtil;

import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class ItemStackNativeWearMixin {

    /**
     * Vanilla wear is cancelled whenever DurabilityUtil absorbs it, either as wear kept in item
     * data or as a skip set by suppressNextNativeWear; otherwise vanilla runs unchanged.
     */
    @Inject(method = {"hurtAndBreak", "m_41622_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void obviLin$handleNativeWear(int amount, LivingEntity entity, Consumer<LivingEntity> onBroken,
                                          CallbackInfo callback) {
        ItemStack stack = (ItemStack) (Object) this;
        if (DurabilityUtil.handleNativeHurtAndBreak(stack, amount, entity, onBroken)) {
            callback.cancel();
        }
    }
}
