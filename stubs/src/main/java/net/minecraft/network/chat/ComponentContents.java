// Stand-in for the host's net.minecraft.network.chat.ComponentContents: only the members that the mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text these contents render to (host side). */
    String text();
}
