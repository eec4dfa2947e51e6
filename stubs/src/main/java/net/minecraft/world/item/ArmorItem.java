// Stand-in for the host's net.minecraft.world.item.ArmorItem: only the members that the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** An item worn in one armour slot. */
public class ArmorItem extends Item implements Equipable {
    private final EquipmentSlot slot;

    public ArmorItem(EquipmentSlot slot, Properties properties) {
        super(properties);
        this.slot = slot;
    }

    @Override public EquipmentSlot m_40402_() { return slot; }
}
