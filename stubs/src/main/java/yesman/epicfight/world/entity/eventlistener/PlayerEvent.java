// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.PlayerEvent: an event of a player's own listener (no Forge event).
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public abstract class PlayerEvent<T extends PlayerPatch<?>> {
    private final T playerpatch;
    private boolean canceled;

    protected PlayerEvent(T playerpatch) {
        this.playerpatch = playerpatch;
    }

    public T getPlayerPatch() {
        return playerpatch;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
