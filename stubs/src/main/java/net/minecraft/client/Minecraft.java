// Stand-in for the host's net.minecraft.client.Minecraft: only the members that the mod calls.
package net.minecraft.client;

public class Minecraft {
}
