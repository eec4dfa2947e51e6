// Stand-in for the host's net.minecraftforge.fml.event.config.ModConfigEvent: only the members that the mod calls.
package net.minecraftforge.fml.event.config;

public class ModConfigEvent {
}
