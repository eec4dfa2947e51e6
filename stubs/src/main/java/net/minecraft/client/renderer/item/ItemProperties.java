// Stand-in for the host's net.minecraft.client.renderer.item.ItemProperties: only the members that the mod calls.
package net.minecraft.client.renderer.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Model properties per item, as registered. */
public class ItemProperties {
    public static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new LinkedHashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, ignored -> new LinkedHashMap<>()).put(name, property);
    }
}
