// Stand-in for ParCool's com.alrex.parcool.api.client.gui.ParCoolHUDEvent: only what Iron & Blood reaches.
package com.alrex.parcool.api.client.gui;

import net.minecraftforge.eventbus.api.Event;

/** ParCool's HUD events on the Forge bus. */
public abstract class ParCoolHUDEvent extends Event {
    /** Posted before ParCool draws its stamina HUD; cancelling it skips the drawing. */
    public static class RenderEvent extends ParCoolHUDEvent {
    }
}
