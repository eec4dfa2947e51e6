// Stand-in for the host's net.minecraft.core.RegistryAccess: only the members that the mod calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

/** The level's view of the data-driven registries; one shared set here. */
public class RegistryAccess {
    public static final RegistryAccess SHARED = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>());
    }
}
