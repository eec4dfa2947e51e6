// Stand-in for the host's net.minecraftforge.event.RegisterCommandsEvent: only the members that the mod calls.
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
