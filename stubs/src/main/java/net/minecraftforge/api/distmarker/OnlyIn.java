// Stand-in for the host's net.minecraftforge.api.distmarker.OnlyIn: only the members that the mod calls.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
}
