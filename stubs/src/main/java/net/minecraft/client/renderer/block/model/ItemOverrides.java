// Stand-in for the host's net.minecraft.client.renderer.block.model.ItemOverrides: only the members that the mod calls.
package net.minecraft.client.renderer.block.model;

/** Target of a mixin only. */
public class ItemOverrides {
}
