// Stand-in for the host's net.minecraftforge.eventbus.api.SubscribeEvent: only the members that the mod calls.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
