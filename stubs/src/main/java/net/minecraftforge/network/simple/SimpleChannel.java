// Stand-in for the host's net.minecraftforge.network.simple.SimpleChannel: only the members that the mod calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
