// Stand-in for the host's net.minecraft.world.entity.player.Player: only the members that the mod calls.
package net.minecraft.world.entity.player;

public class Player {
}
