// Stand-in for the host's net.minecraftforge.client.gui.overlay.NamedGuiOverlay: only the members that the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
