// Stand-in for the host's net.minecraft.client.gui.screens.Screen: only the members that the mod calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
