// Stand-in for the host's net.minecraft.util.RandomSource: only the members that the mod calls.
package net.minecraft.util;

public interface RandomSource {
}
