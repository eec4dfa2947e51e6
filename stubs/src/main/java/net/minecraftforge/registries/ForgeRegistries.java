// Stand-in for the host's net.minecraftforge.registries.ForgeRegistries: only the members that the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The game's registries, declared in the order their registry events fire. Items also answer
 * for the vanilla items, which carry their own ids.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("minecraft:sound_event", null);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("minecraft:mob_effect", null);
    /** Filled by the EntityType constructor; vanilla types exist once EntityType is initialized. */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("minecraft:entity_type", Registries.f_256939_) {
        @Override
        public EntityType<?> getValue(ResourceLocation id) {
            return EntityType.f_20501_ == null ? null : super.getValue(id);
        }

        @Override
        public boolean containsKey(ResourceLocation id) {
            return getValue(id) != null;
        }

        @Override
        public Collection<EntityType<?>> getValues() {
            return EntityType.f_20501_ == null ? null : super.getValues();
        }
    };
    /** Unknown ids give air, as in the game. */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("minecraft:item", Registries.f_256913_) {
        @Override
        public void register(ResourceLocation id, Item item) {
            super.register(id, item);
            item.setRegistryId(id);
        }

        @Override
        public ResourceLocation getKey(Item item) {
            return item.getRegistryId();
        }

        @Override
        public Item getValue(ResourceLocation id) {
            return Item.byId(id);
        }

        @Override
        public boolean containsKey(ResourceLocation id) {
            return id.equals(Item.byId(id).getRegistryId());
        }

        @Override
        public Collection<Item> getValues() {
            return withVanilla(Items.class, Item.class);
        }
    };
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>("minecraft:particle_type", null);
}
