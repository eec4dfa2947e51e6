// Stand-in for the host's net.minecraftforge.fml.event.IModBusEvent: only the members that the mod calls.
package net.minecraftforge.fml.event;

/** Marks the events fired on the mod bus. */
public interface IModBusEvent {
}
