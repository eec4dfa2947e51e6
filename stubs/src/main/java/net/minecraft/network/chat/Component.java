// Stand-in for the host's net.minecraft.network.chat.Component: only the members that the mod calls.
package net.minecraft.network.chat;

public interface Component {
}
