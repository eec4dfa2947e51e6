// Stand-in for the host's net.minecraft.tags.ItemTags: only the members that the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {
    }

    /** PLANKS */
    public static final TagKey<Item> f_13168_ = create("planks", "oak_planks", "spruce_planks", "birch_planks", "jungle_planks",
            "acacia_planks", "dark_oak_planks", "mangrove_planks", "cherry_planks", "bamboo_planks", "crimson_planks", "warped_planks");
    /** SWORDS */
    public static final TagKey<Item> f_271388_ = create("swords", "wooden_sword", "stone_sword", "golden_sword", "iron_sword", "diamond_sword", "netherite_sword");
    /** AXES */
    public static final TagKey<Item> f_271207_ = create("axes", "wooden_axe", "stone_axe", "golden_axe", "iron_axe", "diamond_axe", "netherite_axe");
    /** PICKAXES */
    public static final TagKey<Item> f_271360_ = create("pickaxes", "wooden_pickaxe", "stone_pickaxe", "golden_pickaxe", "iron_pickaxe", "diamond_pickaxe", "netherite_pickaxe");
    /** SHOVELS */
    public static final TagKey<Item> f_271138_ = create("shovels", "wooden_shovel", "stone_shovel", "golden_shovel", "iron_shovel", "diamond_shovel", "netherite_shovel");
    /** HOES */
    public static final TagKey<Item> f_271298_ = create("hoes", "wooden_hoe", "stone_hoe", "golden_hoe", "iron_hoe", "diamond_hoe", "netherite_hoe");

    /**
     * Seeds the tag with fixed ids before classpath files are read, while the game takes tag
     * contents only from loaded data packs.
     */
    private static TagKey<Item> create(String path, String... vanilla) {
        return TagKey.builtIn(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(path)), vanilla);
    }
}
