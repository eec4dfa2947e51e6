// Stand-in for the host's net.minecraft.client.player.Input: only the members that the mod calls.
package net.minecraft.client.player;

/** The local player's movement keys for this tick. */
public class Input {
    /** jumping */
    public boolean f_108572_;
}
