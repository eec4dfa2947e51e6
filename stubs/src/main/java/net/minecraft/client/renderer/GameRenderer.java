// Stand-in for the host's net.minecraft.client.renderer.GameRenderer: only the members that the mod calls.
package net.minecraft.client.renderer;

/** Target of a mixin only. */
public class GameRenderer {
}
