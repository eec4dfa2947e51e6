// Stand-in for the host's net.minecraftforge.common.capabilities.Capability: only the members that the mod calls.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
