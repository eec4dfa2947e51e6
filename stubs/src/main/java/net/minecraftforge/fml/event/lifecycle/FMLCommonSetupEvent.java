// Stand-in for the host's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: only the members that the mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
