// Stand-in for the host's net.minecraft.core.Holder: only the members that the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** direct: a holder of a value with no key. */
    static <T> Holder<T> m_205709_(T value) {
        return new Reference<>(null, value);
    }

    /** A holder with a registry key; its value is bound when registered. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        void bind(T value) { this.value = value; }

        @Override public T m_203334_() { return value; }

        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
    }
}
