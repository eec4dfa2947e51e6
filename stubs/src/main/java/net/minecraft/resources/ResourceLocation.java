// Stand-in for the host's net.minecraft.resources.ResourceLocation: only the members that the mod calls.
package net.minecraft.resources;

public class ResourceLocation {
}
