// Stand-in for the host's net.minecraft.server.packs.resources.PreparableReloadListener: only the members that the mod calls.
package net.minecraft.server.packs.resources;

/** Something reloaded with the resources or data packs. */
public interface PreparableReloadListener {
    /** Host side: runs the whole reload at once against the manager. */
    default void reloadNow(ResourceManager manager) {
    }
}
