// Stand-in for the host's net.minecraftforge.registries.RegisterEvent: only the members that the mod calls.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Fired on the mod bus once per registry; DeferredRegisters of that registry add their entries. */
public class RegisterEvent extends Event implements IModBusEvent {
    final ForgeRegistry<?> registry;

    RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
    }

    /** Host: fires the event for every registry, in order, on the given (mod) bus. */
    public static void fireAll(net.minecraftforge.eventbus.api.IEventBus bus) {
        for (ForgeRegistry<?> registry : ForgeRegistry.ALL.toArray(new ForgeRegistry<?>[0])) bus.post(new RegisterEvent(registry));
    }
}
