// Stand-in for the host's net.minecraft.world.level.ItemLike: only the members that the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
