// Stand-in for the host's net.minecraftforge.client.ConfigScreenHandler: only the members that the mod calls.
package net.minecraftforge.client;

public class ConfigScreenHandler {
}
