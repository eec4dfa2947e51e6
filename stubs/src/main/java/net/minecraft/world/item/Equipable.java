// Stand-in for the host's net.minecraft.world.item.Equipable: only the members that the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    /** getEquipmentSlot */
    EquipmentSlot m_40402_();

    /** get: the stack's item when it is equipable, else null. */
    static Equipable m_269088_(ItemStack stack) {
        return stack.m_41720_() instanceof Equipable equipable ? equipable : null;
    }
}
