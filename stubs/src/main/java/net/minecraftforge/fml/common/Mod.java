// Stand-in for the host's net.minecraftforge.fml.common.Mod: only the members that the mod calls.
package net.minecraftforge.fml.common;

public @interface Mod {
}
