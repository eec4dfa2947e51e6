// Stand-in for the host's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: only the members that the mod calls.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
}
