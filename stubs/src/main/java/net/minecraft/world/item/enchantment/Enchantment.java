// Stand-in for the host's net.minecraft.world.item.enchantment.Enchantment: only the members that the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.MobType;

public class Enchantment {
    /** getDamageBonus: the extra melee damage at a level against a mob type; none by default. */
    public float m_7335_(int level, MobType mobType) { return 0.0F; }
}
