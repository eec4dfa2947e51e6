// Stand-in for the host's net.minecraft.world.entity.EntityType: only the members that the mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** A registered entity type: its id and default size; its tags are those whose files list the id. */
public class EntityType<T extends Entity> {
    public static final EntityType<?> f_20496_ = vanilla("wither", 0.9F, 3.5F);
    public static final EntityType<?> f_20498_ = vanilla("wither_skull", 0.3125F, 0.3125F);
    public static final EntityType<?> f_20565_ = vanilla("ender_dragon", 16.0F, 8.0F);
    public static final EntityType<Ravager> f_20518_ = vanilla("ravager", 1.95F, 2.2F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", 0.6F, 1.95F);
    public static final EntityType<Player> f_20532_ = vanilla("player", 0.6F, 1.8F);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb", 0.5F, 0.5F);

    private final ResourceLocation id;
    private final EntityDimensions dimensions;

    /** Registers the type under its id in Forge's entity-type registry. */
    public EntityType(ResourceLocation id, EntityDimensions dimensions) {
        // In the game, entity types are made through a builder and registered separately, with
        // more settings. This stub's constructor takes only an id and a size and registers the
        // type itself.
        this.id = id;
        this.dimensions = dimensions;
        ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(id, this);
    }

    private static <T extends Entity> EntityType<T> vanilla(String path, float width, float height) {
        return new EntityType<>(new ResourceLocation("minecraft", path), new EntityDimensions(width, height));
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.contains(id);
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    public Component m_20676_() {
        return Component.m_237115_("entity." + id.m_135827_() + "." + id.m_135815_());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
