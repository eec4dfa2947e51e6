// Stand-in for the host's net.minecraftforge.eventbus.api.Event: only the members that the mod calls.
package net.minecraftforge.eventbus.api;

public class Event {
}
