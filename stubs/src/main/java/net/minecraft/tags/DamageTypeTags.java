// Stand-in for the host's net.minecraft.tags.DamageTypeTags: only the members that the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    /** BYPASSES_ARMOR */
    public static final TagKey<DamageType> f_268490_ = create("bypasses_armor", "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic",
            "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic",
            "fell_out_of_world", "generic_kill", "sonic_boom", "outside_border");
    /** IS_EXPLOSION */
    public static final TagKey<DamageType> f_268415_ = create("is_explosion", "fireworks", "explosion", "player_explosion", "bad_respawn_point");
    /** IS_FIRE */
    public static final TagKey<DamageType> f_268745_ = create("is_fire", "in_fire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");

    /**
     * Seeds the tag with fixed ids, while the game takes tag contents only from loaded data packs.
     */
    private static TagKey<DamageType> create(String path, String... vanilla) {
        return TagKey.builtIn(TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(path)), vanilla);
    }
}
