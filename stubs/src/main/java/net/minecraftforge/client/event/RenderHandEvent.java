// Stand-in for the host's net.minecraftforge.client.event.RenderHandEvent: only the members that the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

/** Posted before a first-person hand renders; cancelling hides it. */
public class RenderHandEvent extends Event {
    private final InteractionHand hand;

    public RenderHandEvent(InteractionHand hand) {
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }
}
