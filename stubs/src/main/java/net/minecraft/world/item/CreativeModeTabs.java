// Stand-in for the host's net.minecraft.world.item.CreativeModeTabs: only the members that the mod calls.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
