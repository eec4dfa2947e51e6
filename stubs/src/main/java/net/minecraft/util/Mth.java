// Stand-in for the host's net.minecraft.util.Mth: only the members that the mod calls.
package net.minecraft.util;

public class Mth {
}
