// Stand-in for the host's net.minecraft.client.multiplayer.ClientLevel: only the members that the mod calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
