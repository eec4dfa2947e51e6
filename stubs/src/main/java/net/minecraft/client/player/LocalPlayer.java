// Stand-in for the host's net.minecraft.client.player.LocalPlayer: only the members that the mod calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
