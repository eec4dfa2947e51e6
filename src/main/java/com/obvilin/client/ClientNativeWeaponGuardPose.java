/*
 * A non-instantiable holder for a static hand-render hook whose body does nothing with the event.
 */
package com.obvilin.client;

import net.minecraftforge.client.event.RenderHandEvent;

public final class ClientNativeWeaponGuardPose {
    private ClientNativeWeaponGuardPose() {
    }

    public static void apply(RenderHandEvent event) {
    }
}
