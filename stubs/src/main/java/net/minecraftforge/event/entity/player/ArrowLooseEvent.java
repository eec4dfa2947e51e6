// Stand-in for the host's net.minecraftforge.event.entity.player.ArrowLooseEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A bow is released; cancelling fires no arrow. */
public class ArrowLooseEvent extends PlayerEvent {
    private final ItemStack bow;
    private final boolean hasAmmo;
    private final int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, int charge, boolean hasAmmo) {
        super(player);
        this.bow = bow;
        this.charge = charge;
        this.hasAmmo = hasAmmo;
    }

    public ItemStack getBow() {
        return bow;
    }

    public int getCharge() {
        return charge;
    }

    public boolean hasAmmo() {
        return hasAmmo;
    }
}
