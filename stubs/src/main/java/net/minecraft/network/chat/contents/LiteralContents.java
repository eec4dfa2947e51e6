// Stand-in for the host's net.minecraft.network.chat.contents.LiteralContents: only the members that the mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
}
