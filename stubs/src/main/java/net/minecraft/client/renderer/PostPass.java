// Stand-in for the host's net.minecraft.client.renderer.PostPass: only the members that the mod calls.
package net.minecraft.client.renderer;

public class PostPass {
}
