// Stand-in for the host's net.minecraft.client.resources.model.BakedModel: only the members that the mod calls.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
