// Stand-in for the host's net.minecraftforge.network.NetworkEvent: only the members that the mod calls.
package net.minecraftforge.network;

public class NetworkEvent {
}
