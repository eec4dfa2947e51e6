// Stand-in for Epic Knights' medieval shield item (reached by Iron & Blood only through its class name).
package com.magistuarmory.item;

import net.minecraft.world.item.Item;

/** A heavy shield held in a hand. */
public class MedievalShieldItem extends Item {
    public MedievalShieldItem(Properties properties) {
        super(properties);
    }
}
