package com.obvilin.client;

import net.minecraft.client.KeyMapping;

/**
 * The mod's key bindings, registered in ClientModBusEvents.
 */
public final class ObviLinKeyMappings {
    /**
     * Wipes the blood off the player's screen. Defaults to B (GLFW key code 66), which vanilla
     * leaves unbound.
     */
    public static final KeyMapping WIPE_BLOOD =
            new KeyMapping("key.iron_and_blood.wipe_blood", 66, "key.categories.iron_and_blood");

    private ObviLinKeyMappings() {
    }
}
