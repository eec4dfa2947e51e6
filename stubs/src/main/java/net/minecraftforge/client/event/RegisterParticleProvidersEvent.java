// Stand-in for the host's net.minecraftforge.client.event.RegisterParticleProvidersEvent: only the members that the mod calls.
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent {
}
