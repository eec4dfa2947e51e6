// Stand-in for the host's net.minecraftforge.client.gui.overlay.ForgeGui: only the members that the mod calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
