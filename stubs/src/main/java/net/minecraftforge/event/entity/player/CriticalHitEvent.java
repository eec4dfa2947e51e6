// Stand-in for the host's net.minecraftforge.event.entity.player.CriticalHitEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.player;

public class CriticalHitEvent {
}
