// Stand-in for Epic Fight's yesman.epicfight.api.client.forgeevent.RenderEpicFightPlayerEvent: only what Iron & Blood reaches.
package yesman.epicfight.api.client.forgeevent;

import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

/** Posted on the Forge bus before Epic Fight renders a player; listeners may keep it from rendering. */
public class RenderEpicFightPlayerEvent extends Event {
    private final AbstractClientPlayerPatch<?> playerpatch;
    private boolean shouldRender = true;

    public RenderEpicFightPlayerEvent(AbstractClientPlayerPatch<?> playerpatch) {
        this.playerpatch = playerpatch;
    }

    public AbstractClientPlayerPatch<?> getPlayerPatch() {
        return playerpatch;
    }

    public boolean getShouldRender() {
        return shouldRender;
    }

    public void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }
}
