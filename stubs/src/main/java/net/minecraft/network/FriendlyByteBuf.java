// Stand-in for the host's net.minecraft.network.FriendlyByteBuf: only the members that the mod calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
