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

    /** Host: fires the event for every registry, in order, on each mod's bus. */
    public static void fireAll(java.util.List<net.minecraftforge.eventbus.api.IEventBus> buses) {
        for (ForgeRegistry<?> registry : ForgeRegistry.ALL.toArray(new ForgeRegistry<?>[0])) {
            for (net.minecraftforge.eventbus.api.IEventBus bus : buses) bus.post(new RegisterEvent(registry));
        }
    }
}
