// Stand-in for the host's net.minecraft.world.item.Item: only the members that the mod calls.
package net.minecraft.world.item;

public class Item {
}
