// Stand-in for the host's net.minecraft.world.damagesource.DamageTypes: only the members that the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub declares a class with a private constructor, whereas the game declares DamageTypes as
 * an interface; each key still names a minecraft-namespace damage type.
 */
public class DamageTypes {
    public static final ResourceKey<DamageType> f_268450_ = key("lightning_bolt");
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    public static final ResourceKey<DamageType> f_268722_ = key("drown");
    public static final ResourceKey<DamageType> f_268441_ = key("starve");
    public static final ResourceKey<DamageType> f_268444_ = key("freeze");
    public static final ResourceKey<DamageType> f_268515_ = key("magic");
    public static final ResourceKey<DamageType> f_268530_ = key("wither");
    public static final ResourceKey<DamageType> f_268493_ = key("indirect_magic");
    public static final ResourceKey<DamageType> f_268482_ = key("dragon_breath");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");

    private DamageTypes() {
    }

    /** Key of a vanilla damage type by its path. */
    static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
