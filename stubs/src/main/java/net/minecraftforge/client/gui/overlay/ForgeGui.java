// Stand-in for the host's net.minecraftforge.client.gui.overlay.ForgeGui: only the members that the mod calls.
package net.minecraftforge.client.gui.overlay;

/** The HUD: the height already taken by the status rows right of the hotbar. */
public class ForgeGui {
    public int rightHeight = 39;

    public void setupOverlayRenderState(boolean blend, boolean depthTest) {
    }
}
