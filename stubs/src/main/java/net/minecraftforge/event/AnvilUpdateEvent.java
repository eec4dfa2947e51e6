// Stand-in for the host's net.minecraftforge.event.AnvilUpdateEvent: only the members that the mod calls.
package net.minecraftforge.event;

public class AnvilUpdateEvent {
}
