/*
 * Builds and recognises damage sources of the "bleeding" damage type in the "iron_and_blood"
 * namespace. source looks that type up in the level's damage-type registry on every call, and is
 * compares a source against the same key, returning false for null.
 */
package com.obvilin.combat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class BleedingDamage {
    private static final ResourceKey<DamageType> TYPE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("iron_and_blood", "bleeding")
    );

    private BleedingDamage() {
    }

    public static DamageSource source(Level level) {
        // The key must be registered in the level's data; the lookup happens per call, so nothing
        // here holds on to registry state between levels.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(TYPE));
    }

    public static boolean is(DamageSource source) {
        return source != null && source.m_276093_(TYPE);
    }
}
