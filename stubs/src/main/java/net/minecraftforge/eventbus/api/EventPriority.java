// Stand-in for the host's net.minecraftforge.eventbus.api.EventPriority: only the members that the mod calls.
package net.minecraftforge.eventbus.api;

/** Listeners run from HIGHEST to LOWEST. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
