// Stand-in for the host's net.minecraft.core.Registry: only the members that the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

/** A plain map from key to element; elements may be bound later by the host. */
public class Registry<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> holders = new LinkedHashMap<>();

    /** getHolderOrThrow: the reference for the key, created on first use and bound when registered. */
    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return holders.computeIfAbsent(key, k -> new Holder.Reference<>(k, null));
    }

    /** register (host side): binds a value to its key. */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Holder.Reference<T> ref = m_246971_(key);
        ref.bind(value);
        return ref;
    }
}
