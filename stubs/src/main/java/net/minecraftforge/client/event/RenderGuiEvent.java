// Stand-in for the host's net.minecraftforge.client.event.RenderGuiEvent: only the members that the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Named in a mixin handler only. */
public abstract class RenderGuiEvent extends Event {
    public static class Pre extends RenderGuiEvent {
    }
}
