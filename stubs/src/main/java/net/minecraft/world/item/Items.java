// Stand-in for the host's net.minecraft.world.item.Items: only the members that the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The vanilla items that the mod names, with their vanilla ids, durability and modifiers. */
public final class Items {
    private static final String ATTACK_DAMAGE_UUID = "CB3F55D3-645C-4F38-A497-9C13A33DB5CF";
    private static final String ATTACK_SPEED_UUID = "FA233E1C-4180-4865-B01B-BCCE9785ACA3";

    private Items() {
    }

    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** SANDSTONE */
    public static final Item f_41856_ = register("sandstone", new Item(new Item.Properties()));
    /** OBSIDIAN */
    public static final Item f_41999_ = register("obsidian", new Item(new Item.Properties()));
    /** BONE_BLOCK */
    public static final Item f_42262_ = register("bone_block", new Item(new Item.Properties()));
    /** SCUTE */
    public static final Item f_42355_ = register("scute", new Item(new Item.Properties()));
    /** STICK */
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    /** STRING */
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /** GOLD_INGOT */
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /** NETHERITE_INGOT */
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    /** REDSTONE */
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    /** LEATHER */
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    /** BONE */
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    /** COBBLESTONE */
    public static final Item f_42594_ = register("cobblestone", new Item(new Item.Properties()));
    /** EMERALD */
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    /** QUARTZ */
    public static final Item f_42692_ = register("quartz", new Item(new Item.Properties()));
    /** PRISMARINE_SHARD */
    public static final Item f_42695_ = register("prismarine_shard", new Item(new Item.Properties()));
    /** IRON_NUGGET */
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    /** AMETHYST_SHARD */
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    /** COPPER_INGOT */
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    /** TURTLE_HELMET */
    public static final Item f_42354_ = armor("turtle_helmet", EquipmentSlot.HEAD, 275, 2, 0);
    /** LEATHER_HELMET */
    public static final Item f_42407_ = armor("leather_helmet", EquipmentSlot.HEAD, 55, 1, 0);
    /** LEATHER_CHESTPLATE */
    public static final Item f_42408_ = armor("leather_chestplate", EquipmentSlot.CHEST, 80, 3, 0);
    /** LEATHER_LEGGINGS */
    public static final Item f_42462_ = armor("leather_leggings", EquipmentSlot.LEGS, 75, 2, 0);
    /** LEATHER_BOOTS */
    public static final Item f_42463_ = armor("leather_boots", EquipmentSlot.FEET, 65, 1, 0);
    /** CHAINMAIL_HELMET */
    public static final Item f_42464_ = armor("chainmail_helmet", EquipmentSlot.HEAD, 165, 2, 0);
    /** CHAINMAIL_CHESTPLATE */
    public static final Item f_42465_ = armor("chainmail_chestplate", EquipmentSlot.CHEST, 240, 5, 0);
    /** CHAINMAIL_LEGGINGS */
    public static final Item f_42466_ = armor("chainmail_leggings", EquipmentSlot.LEGS, 225, 4, 0);
    /** CHAINMAIL_BOOTS */
    public static final Item f_42467_ = armor("chainmail_boots", EquipmentSlot.FEET, 195, 1, 0);
    /** IRON_HELMET */
    public static final Item f_42468_ = armor("iron_helmet", EquipmentSlot.HEAD, 165, 2, 0);
    /** IRON_CHESTPLATE */
    public static final Item f_42469_ = armor("iron_chestplate", EquipmentSlot.CHEST, 240, 6, 0);
    /** IRON_LEGGINGS */
    public static final Item f_42470_ = armor("iron_leggings", EquipmentSlot.LEGS, 225, 5, 0);
    /** IRON_BOOTS */
    public static final Item f_42471_ = armor("iron_boots", EquipmentSlot.FEET, 195, 2, 0);
    /** DIAMOND_HELMET */
    public static final Item f_42472_ = armor("diamond_helmet", EquipmentSlot.HEAD, 363, 3, 2);
    /** DIAMOND_CHESTPLATE */
    public static final Item f_42473_ = armor("diamond_chestplate", EquipmentSlot.CHEST, 528, 8, 2);
    /** DIAMOND_LEGGINGS */
    public static final Item f_42474_ = armor("diamond_leggings", EquipmentSlot.LEGS, 495, 6, 2);
    /** DIAMOND_BOOTS */
    public static final Item f_42475_ = armor("diamond_boots", EquipmentSlot.FEET, 429, 3, 2);
    /** GOLDEN_HELMET */
    public static final Item f_42476_ = armor("golden_helmet", EquipmentSlot.HEAD, 77, 2, 0);
    /** GOLDEN_CHESTPLATE */
    public static final Item f_42477_ = armor("golden_chestplate", EquipmentSlot.CHEST, 112, 5, 0);
    /** GOLDEN_LEGGINGS */
    public static final Item f_42478_ = armor("golden_leggings", EquipmentSlot.LEGS, 105, 3, 0);
    /** GOLDEN_BOOTS */
    public static final Item f_42479_ = armor("golden_boots", EquipmentSlot.FEET, 91, 1, 0);
    /** NETHERITE_HELMET */
    public static final Item f_42480_ = armor("netherite_helmet", EquipmentSlot.HEAD, 407, 3, 3);
    /** NETHERITE_CHESTPLATE */
    public static final Item f_42481_ = armor("netherite_chestplate", EquipmentSlot.CHEST, 592, 8, 3);
    /** NETHERITE_LEGGINGS */
    public static final Item f_42482_ = armor("netherite_leggings", EquipmentSlot.LEGS, 555, 6, 3);
    /** NETHERITE_BOOTS */
    public static final Item f_42483_ = armor("netherite_boots", EquipmentSlot.FEET, 481, 3, 3);
    /** IRON_SWORD */
    public static final Item f_42383_ = weapon("iron_sword", 250, 5.0, -2.4);
    /** IRON_AXE */
    public static final Item f_42386_ = weapon("iron_axe", 250, 8.0, -3.1);
    /** WOODEN_SHOVEL */
    public static final Item f_42421_ = weapon("wooden_shovel", 59, 1.5, -3.0);
    /** STONE_SHOVEL */
    public static final Item f_42426_ = weapon("stone_shovel", 131, 2.5, -3.0);
    /** IRON_SHOVEL */
    public static final Item f_42384_ = weapon("iron_shovel", 250, 3.5, -3.0);
    /** GOLDEN_SHOVEL */
    public static final Item f_42431_ = weapon("golden_shovel", 32, 1.5, -3.0);
    /** DIAMOND_SHOVEL */
    public static final Item f_42389_ = weapon("diamond_shovel", 1561, 4.5, -3.0);
    /** NETHERITE_SHOVEL */
    public static final Item f_42394_ = weapon("netherite_shovel", 2031, 5.5, -3.0);
    /** WOODEN_HOE */
    public static final Item f_42424_ = weapon("wooden_hoe", 59, 0.0, -3.0);
    /** STONE_HOE */
    public static final Item f_42429_ = weapon("stone_hoe", 131, -1.0, -2.0);
    /** IRON_HOE */
    public static final Item f_42387_ = weapon("iron_hoe", 250, -2.0, -1.0);
    /** GOLDEN_HOE */
    public static final Item f_42434_ = weapon("golden_hoe", 32, 0.0, -3.0);
    /** DIAMOND_HOE */
    public static final Item f_42392_ = weapon("diamond_hoe", 1561, -3.0, 0.0);
    /** NETHERITE_HOE */
    public static final Item f_42397_ = weapon("netherite_hoe", 2031, -4.0, 0.0);
    /** BOW */
    public static final Item f_42411_ = register("bow", drawn(new Item.Properties().m_41503_(384), 72000));
    /** CROSSBOW */
    public static final Item f_42717_ = register("crossbow", drawn(new Item.Properties().m_41503_(465), 28));
    /** TRIDENT */
    public static final Item f_42713_ = weapon("trident", 250, 8.0, -2.9);

    private static Item register(String path, Item item) {
        item.setRegistryId(new ResourceLocation(path));
        return item;
    }

    /** A bow or crossbow: a right click starts drawing, held for up to the use duration. */
    private static Item drawn(Item.Properties properties, int useDuration) {
        // Unlike the game's bow and crossbow, this item keeps the plain use animation NONE and
        // fires nothing on release, since it overrides only use and use duration.
        return new Item(properties) {
            @Override
            public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
                // Drawing starts even with no ammunition in the inventory, whereas the game's bow
                // fails then unless the player is in creative mode, and a charged crossbow shoots
                // instead of drawing.
                player.m_6672_(hand);
                return InteractionResultHolder.m_19096_(player.m_21120_(hand));
            }

            // The crossbow's fixed 28 ignores Quick Charge, which in the game shortens the charge
            // by five ticks per level.
            @Override
            public int m_8105_(ItemStack stack) { return useDuration; }
        };
    }

    private static Item weapon(String path, int durability, double damage, double speed) {
        // These are plain items, so canPerformAction stays false for the axe, shovel and hoe
        // actions that the game's tools allow, and the trident gets no throwing use.
        return register(path, new Item(new Item.Properties().m_41503_(durability))
                .withModifier(EquipmentSlot.MAINHAND, Attributes.f_22281_, ATTACK_DAMAGE_UUID, "Weapon modifier", damage)
                .withModifier(EquipmentSlot.MAINHAND, Attributes.f_22283_, ATTACK_SPEED_UUID, "Weapon modifier", speed));
    }

    private static Item armor(String path, EquipmentSlot slot, int durability, int defense, int toughness) {
        String uuid = switch (slot) {
            case FEET -> "845DB27C-C624-495F-8C9F-6020A9A58B6B";
            case LEGS -> "D8499B04-0E66-4726-AB29-64469D734E0D";
            case CHEST -> "9F3D476D-C118-4544-8365-64846904B48E";
            default -> "2AD3F246-FEE1-4E67-B886-69FD380BB150";
        };
        Item item = new ArmorItem(slot, new Item.Properties().m_41503_(durability))
                .withModifier(slot, Attributes.f_22284_, uuid, "Armor modifier", defense);
        // Toughness is added only when it is positive, whereas the game's armor always carries a
        // toughness modifier, even a zero one, and the netherite pieces here lack the game's
        // knockback resistance modifier.
        return register(path, toughness > 0 ? item.withModifier(slot, Attributes.f_22285_, uuid, "Armor toughness", toughness) : item);
    }
}
