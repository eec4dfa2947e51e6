// Stand-in for Epic Knights' jousting armour item (reached by Iron & Blood only through its class name).
package com.magistuarmory.item.armor;

import net.minecraft.world.entity.EquipmentSlot;

/** Jousting armour: heavy, so its wearer is also slowed (see EpicKnights). */
public class JoustingItem extends MedievalArmorItem {
    public JoustingItem(EquipmentSlot slot, double armor, double speedPenalty, Properties properties) {
        super(slot, armor, speedPenalty, properties);
    }
}
