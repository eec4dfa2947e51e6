// Stand-in for the host's net.minecraft.server.packs.resources.ResourceManagerReloadListener: only the members that the mod calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);

    @Override default void reloadNow(ResourceManager manager) { m_6213_(manager); }
}
