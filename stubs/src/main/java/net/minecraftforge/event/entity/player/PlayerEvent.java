// Stand-in for the host's net.minecraftforge.event.entity.player.PlayerEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
}
