// Stand-in for the host's net.minecraftforge.event.entity.player.PlayerWakeUpEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerWakeUpEvent extends PlayerEvent {
    public PlayerWakeUpEvent(Player player) {
        super(player);
    }
}
