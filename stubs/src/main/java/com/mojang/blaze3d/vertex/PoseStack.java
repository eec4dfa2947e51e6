// Stand-in for the host's com.mojang.blaze3d.vertex.PoseStack: only the members that the mod calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
