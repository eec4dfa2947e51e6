/*
 * Declares two harmful mob effects, wounded and bleeding, in the iron_and_blood namespace, each
 * created lazily as an ObviLinMobEffect that differs from the other only by its colour.
 */
package com.obvilin.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ObviLinEffects {
    /**
     * The RegistryObject fields below resolve only after this register has been registered on a
     * Forge event bus.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "iron_and_blood");

    public static final RegistryObject<MobEffect> WOUNDED = EFFECTS.register("wounded", () -> new ObviLinMobEffect(0x7a2525));
    public static final RegistryObject<MobEffect> BLEEDING = EFFECTS.register("bleeding", () -> new ObviLinMobEffect(0xa20f22));

    private ObviLinEffects() {
    }
}
