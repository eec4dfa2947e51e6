// Stand-in for the host's net.minecraftforge.eventbus.api.GenericEvent: only the members that the mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** An event with a type argument; a listener declared for Foo<X> only gets events whose generic type is X. */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Type getGenericType() {
        return type;
    }
}
