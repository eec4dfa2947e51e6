// Stand-in for the host's com.mojang.blaze3d.vertex.VertexConsumer: only the members that the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
