// Stand-in for the host's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: only the members that the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
