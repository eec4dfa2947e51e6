/*
 * Holds the tag keys the mod looks up for items and entity types, each built once at class load by
 * item or entity, which place the lower-case name under the ObviLinMod.MOD_ID namespace in the
 * matching registry.
 */
package com.obvilin.data;

import com.obvilin.ObviLinMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * The mod's own item and entity type tags, under data/iron_and_blood/tags/. Each id is the
 * lower-case constant name.
 */
public final class ObviLinTags {
    // Weapon categories, checked by WeaponStatsResolver.resolveCategory in this order.
    public static final TagKey<Item> HEAVY_SWORD = item("heavy_sword");
    public static final TagKey<Item> PIERCING_DAGGER = item("piercing_dagger");
    public static final TagKey<Item> DAGGER = item("dagger");
    public static final TagKey<Item> ARMOR_PIERCING_POLEARM = item("armor_piercing_polearm");
    public static final TagKey<Item> HEAVY_AXE = item("heavy_axe");
    public static final TagKey<Item> SPEAR = item("spear");
    public static final TagKey<Item> THRUSTING_SWORD = item("thrusting_sword");
    public static final TagKey<Item> RAPIER = item("rapier");
    public static final TagKey<Item> HAMMER = item("hammer");
    public static final TagKey<Item> STAFF = item("staff");
    public static final TagKey<Item> BOW = item("bow");
    public static final TagKey<Item> CROSSBOW = item("crossbow");
    public static final TagKey<Item> TRIDENT = item("trident");
    public static final TagKey<Item> PICKAXE = item("pickaxe");
    public static final TagKey<Item> AXE = item("axe");
    /**
     * By the order noted above, SWORD is tested after HEAVY_SWORD, THRUSTING_SWORD and RAPIER, and
     * AXE after HEAVY_AXE.
     */
    public static final TagKey<Item> SWORD = item("sword");
    /** Weapons that give blunt impact feedback. */
    public static final TagKey<Item> BLUNT = item("blunt");

    public static final TagKey<EntityType<?>> IGNORE_NATURAL_ARMOR = entity("ignore_natural_armor");
    public static final TagKey<EntityType<?>> NATURAL_ARMOR_ENTITIES = entity("natural_armor_entities");
    public static final TagKey<EntityType<?>> LESSER_DRAGONS = entity("lesser_dragons");
    public static final TagKey<EntityType<?>> SINGLE_CORE_WEAK_POINT = entity("single_core_weak_point");
    public static final TagKey<EntityType<?>> NATURAL_ATTACK_CRUSHING_BLOW = entity("natural_attack_crushing_blow");
    public static final TagKey<EntityType<?>> NATURAL_ATTACK_HEAVY_IMPACT = entity("natural_attack_heavy_impact");
    public static final TagKey<EntityType<?>> NATURAL_ATTACK_BITE_CLAW = entity("natural_attack_bite_claw");
    public static final TagKey<EntityType<?>> NATURAL_ATTACK_LIGHT_CONTACT = entity("natural_attack_light_contact");
    public static final TagKey<EntityType<?>> NATURAL_ATTACK_UNARMED = entity("natural_attack_unarmed");
    /** Skipped by all of the mod's handling. */
    public static final TagKey<EntityType<?>> EXCLUDED_ENTITIES = entity("excluded_entities");
    public static final TagKey<EntityType<?>> SIZE_VARIANT_ENTITIES = entity("size_variant_entities");
    public static final TagKey<EntityType<?>> NO_METAL_ARMOR_PARTICLES = entity("no_metal_armor_particles");
    public static final TagKey<EntityType<?>> CAN_BLEED_ENTITIES = entity("can_bleed_entities");
    public static final TagKey<EntityType<?>> CANNOT_BLEED_ENTITIES = entity("cannot_bleed_entities");
    public static final TagKey<EntityType<?>> STAMINA_ENTITIES = entity("stamina_entities");
    public static final TagKey<EntityType<?>> NORMALIZED_HEALTH_ENTITIES = entity("normalized_health_entities");

    /**
     * Only static constants and helpers live here, so the class is never instantiated.
     */
    private ObviLinTags() {
    }

    /**
     * A key only names a tag; its members come from tag files loaded with the datapacks, so a tag
     * with no file matches no item.
     */
    private static TagKey<Item> item(String name) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(ObviLinMod.MOD_ID, name));
    }

    /**
     * Uses the same entity-type registry key as the "#" selectors in
     * BossProfileLoader.EntityOverrides.put, so a datapack can write "#" with this namespace and
     * name there to reach the same tag.
     */
    private static TagKey<EntityType<?>> entity(String name) {
        return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation(ObviLinMod.MOD_ID, name));
    }
}
