// Stand-in for the host's net.minecraft.world.item.enchantment.Enchantments: only the members that the mod calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
