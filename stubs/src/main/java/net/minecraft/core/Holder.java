// Stand-in for the host's net.minecraft.core.Holder: only the members that the mod calls.
package net.minecraft.core;

public interface Holder<T> {
}
