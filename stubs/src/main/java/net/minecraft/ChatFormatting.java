// Stand-in for the host's net.minecraft.ChatFormatting: only the members that the mod calls.
package net.minecraft;

public enum ChatFormatting {
}
