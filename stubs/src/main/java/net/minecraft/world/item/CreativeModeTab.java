// Stand-in for the host's net.minecraft.world.item.CreativeModeTab: only the members that the mod calls.
package net.minecraft.world.item;

public class CreativeModeTab {
}
