// Stand-in for the host's net.minecraftforge.common.ForgeConfigSpec: only the members that the mod calls.
package net.minecraftforge.common;

public class ForgeConfigSpec {
}
