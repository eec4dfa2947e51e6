// Stand-in for the host's net.minecraftforge.event.entity.player.PlayerSleepInBedEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent extends PlayerEvent {
    public PlayerSleepInBedEvent(Player player) {
        super(player);
    }
}
