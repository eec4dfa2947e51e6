// Stand-in for the host's net.minecraft.tags.EntityTypeTags: only the members that the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    private EntityTypeTags() {
    }

    /** SKELETONS */
    public static final TagKey<EntityType<?>> f_13120_ = TagKey.builtIn(
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("skeletons")),
            "skeleton", "stray", "wither_skeleton", "skeleton_horse");
}
