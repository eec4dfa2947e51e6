/*
 * Declares the mod's custom particle types as deferred registry entries under the iron_and_blood
 * namespace. Each of the six is a plain SimpleParticleType that carries no extra data. The entries
 * exist only once PARTICLE_TYPES has been attached to the mod event bus during startup, so calling
 * get() on any field before that fails.
 */
package com.obvilin.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ObviLinParticles {
    /**
     * Shared by all six entries, so each receives an id of the form iron_and_blood:<name>.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "iron_and_blood");

    /**
     * The supplier runs when the registry fires rather than at class load, so the registry creates
     * each type instance once.
     */
    public static final RegistryObject<SimpleParticleType> ARMOR_DEFLECT_SPARK = PARTICLE_TYPES.register(
            "armor_deflect_spark",
            () -> new SimpleParticleType(false)
    );

    public static final RegistryObject<SimpleParticleType> ARMOR_GLANCING_SPARK = PARTICLE_TYPES.register(
            "armor_glancing_spark",
            () -> new SimpleParticleType(false)
    );

    public static final RegistryObject<SimpleParticleType> BLOCK_SPARK = PARTICLE_TYPES.register(
            "block_spark",
            () -> new SimpleParticleType(false)
    );

    public static final RegistryObject<SimpleParticleType> BLOOD_SPRAY = PARTICLE_TYPES.register(
            "blood_spray",
            () -> new SimpleParticleType(false)
    );

    public static final RegistryObject<SimpleParticleType> BLOOD_POOL = PARTICLE_TYPES.register(
            "blood_pool",
            () -> new SimpleParticleType(false)
    );

    public static final RegistryObject<SimpleParticleType> BLOOD_MIST = PARTICLE_TYPES.register(
            "blood_mist",
            () -> new SimpleParticleType(false)
    );

    private ObviLinParticles() {
    }
}
