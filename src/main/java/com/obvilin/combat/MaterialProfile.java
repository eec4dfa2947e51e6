package com.obvilin.combat;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Weapon, tool and armour material read from the item's registry id. Iron is the reference (all
 * 1.0). Durability follows the fallback scale of DurabilityUtil (netherite 5.0, diamond 1.6, gold
 * 0.15, wood 0.25, stone 0.45, bone 0.55); brittle stones and crystals keep less durability as
 * weapons than as tools. Contact wear is the weapon's wear against armour: soft metals wear
 * faster, hard ones slower.
 */
public enum MaterialProfile {
    //                damage weapon tool  armor  wear
    WOOD(0.60D, 0.25D, 0.25D, 0.25D, 1.40D),
    STONE(0.75D, 0.40D, 0.45D, 0.45D, 1.25D),
    SANDSTONE(0.70D, 0.35D, 0.40D, 0.40D, 1.30D),
    TIN(0.80D, 0.60D, 0.60D, 0.60D, 1.30D),
    COPPER(0.85D, 0.70D, 0.70D, 0.70D, 1.20D),
    BRONZE(0.95D, 0.90D, 0.90D, 0.90D, 1.05D),
    GOLD(0.70D, 0.15D, 0.15D, 0.15D, 1.60D),
    IRON(1.00D, 1.00D, 1.00D, 1.00D, 1.00D),
    STEEL(1.10D, 1.40D, 1.40D, 1.40D, 0.85D),
    BLACK_STEEL(1.15D, 1.60D, 1.60D, 1.60D, 0.80D),
    SILVER(0.90D, 0.60D, 0.60D, 0.60D, 1.25D),
    COBALT(1.15D, 1.80D, 1.80D, 1.80D, 0.80D),
    TITANIUM(1.10D, 2.00D, 2.00D, 2.00D, 0.75D),
    HEMATITE(1.05D, 1.20D, 1.20D, 1.20D, 0.90D),
    EBONY(1.10D, 1.50D, 1.50D, 1.50D, 0.85D),
    NEPTUNIUM(1.15D, 2.00D, 2.00D, 2.00D, 0.80D),
    WULFRUM(0.95D, 0.90D, 0.90D, 0.90D, 1.00D),
    IRONWOOD(1.00D, 1.20D, 1.20D, 1.20D, 0.95D),
    STEELEAF(1.10D, 1.10D, 1.10D, 1.10D, 0.95D),
    KNIGHTMETAL(1.15D, 1.80D, 1.80D, 1.80D, 0.80D),
    FIERY(1.20D, 1.60D, 1.60D, 1.60D, 0.85D),
    DIAMOND(1.20D, 1.60D, 1.60D, 1.60D, 0.75D),
    JADE(1.05D, 1.00D, 1.20D, 1.20D, 0.90D),
    NETHERITE(1.35D, 5.00D, 5.00D, 5.00D, 0.60D),
    AMETHYST(1.00D, 0.55D, 0.70D, 0.70D, 1.15D),
    CRYSTAL(1.05D, 0.65D, 0.80D, 0.80D, 1.10D),
    CRYOLITE(1.10D, 0.80D, 1.00D, 1.00D, 1.00D),
    OBSIDIAN(1.10D, 1.60D, 2.00D, 2.00D, 0.90D),
    BONE(0.75D, 0.55D, 0.55D, 0.55D, 1.20D),
    DRAGONBONE(1.30D, 3.00D, 3.00D, 3.00D, 0.70D),
    CHITIN(0.85D, 0.55D, 0.55D, 0.55D, 1.15D),
    DRAGONSTEEL(1.45D, 6.00D, 6.00D, 6.00D, 0.55D),
    CURSIUM(1.40D, 5.00D, 5.00D, 5.00D, 0.60D),
    IGNITIUM(1.40D, 5.00D, 5.00D, 5.00D, 0.60D),
    CRYSTALLIZED_BLOOD(1.20D, 1.50D, 1.50D, 1.50D, 0.85D);

    /** Longest names first, so dragonsteel, black_steel and steeleaf are tried before steel. */
    private static final MaterialProfile[] BY_NAME_LENGTH = Arrays.stream(values())
            .sorted(Comparator.comparingInt((MaterialProfile profile) -> profile.key.length()).reversed())
            .toArray(MaterialProfile[]::new);

    private final String key = name().toLowerCase(Locale.ROOT);
    private final double damageMultiplier;
    private final double weaponDurabilityMultiplier;
    private final double toolDurabilityMultiplier;
    private final double armorDurabilityMultiplier;
    private final double contactWearMultiplier;

    MaterialProfile(double damage, double weapon, double tool, double armor, double wear) {
        this.damageMultiplier = damage;
        this.weaponDurabilityMultiplier = weapon;
        this.toolDurabilityMultiplier = tool;
        this.armorDurabilityMultiplier = armor;
        this.contactWearMultiplier = wear;
    }

    /**
     * Matches the lower-case registry path (not the namespace) against each material name, longest
     * first. A name must start a word (the path start or after a non-letter), so "golden" is gold
     * but "cutting" is no tin. Null for an empty stack or an unknown material.
     */
    @Nullable
    public static MaterialProfile resolve(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String value = (id == null ? stack.m_41720_().toString() : id.m_135815_()).toLowerCase(Locale.ROOT);
        for (MaterialProfile profile : BY_NAME_LENGTH) {
            for (int at = value.indexOf(profile.key); at >= 0; at = value.indexOf(profile.key, at + 1)) {
                if (at == 0 || !Character.isLetter(value.charAt(at - 1))) {
                    return profile;
                }
            }
        }
        return null;
    }

    public double damageMultiplier() { return damageMultiplier; }

    public double weaponDurabilityMultiplier() { return weaponDurabilityMultiplier; }

    public double toolDurabilityMultiplier() { return toolDurabilityMultiplier; }

    public double armorDurabilityMultiplier() { return armorDurabilityMultiplier; }

    public double contactWearMultiplier() { return contactWearMultiplier; }
}
