// Stand-in for the host's net.minecraft.world.item.enchantment.EnchantmentHelper: only the members that the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** getItemEnchantmentLevel */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        // Levels come from the stack's enchantment map, not from its NBT as in the game.
        return stack.m_41619_() ? 0 : stack.enchantments().getOrDefault(enchantment, 0);
    }

    /** getDamageBonus */
    public static float m_44833_(ItemStack stack, MobType mobType) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : stack.enchantments().entrySet()) {
            bonus += e.getKey().m_7335_(e.getValue(), mobType);
        }
        return bonus;
    }
}
