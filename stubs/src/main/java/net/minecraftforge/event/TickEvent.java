// Stand-in for the host's net.minecraftforge.event.TickEvent: only the members that the mod calls.
package net.minecraftforge.event;

public class TickEvent {
}
