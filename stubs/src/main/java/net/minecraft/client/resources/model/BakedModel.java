// Stand-in for the host's net.minecraft.client.resources.model.BakedModel: only the members that the mod calls.
package net.minecraft.client.resources.model;

/** Named in a mixin handler only. */
public interface BakedModel {
}
