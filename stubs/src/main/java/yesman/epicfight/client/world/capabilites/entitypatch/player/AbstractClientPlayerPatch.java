// Stand-in for Epic Fight's yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch: only what Iron & Blood reaches.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import net.minecraft.world.entity.player.Player;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** A player's patch on the client, with its living motion (the pose its animator shows). */
public abstract class AbstractClientPlayerPatch<T extends Player> extends PlayerPatch<T> {
    /** The living motion: RUN while sprinting, IDLE otherwise. */
    public String currentMotion = "IDLE";

    protected AbstractClientPlayerPatch(T original) {
        super(original);
    }

    /** Refreshes the living motion from the player's state. */
    public void updateMotion(boolean considerInaction) {
        currentMotion = original.m_20142_() ? "RUN" : "IDLE";
    }
}
