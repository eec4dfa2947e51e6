// Stand-in for the host's net.minecraft.client.renderer.texture.TextureManager: only the members that the mod calls.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
