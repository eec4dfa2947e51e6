// Stand-in for the host's net.minecraftforge.common.capabilities.CapabilityToken: only the members that the mod calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously (new CapabilityToken<>(){}) so that its type argument names the capability. */
public abstract class CapabilityToken<T> {
    String getType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType p) type = p.getRawType();
        return type instanceof Class<?> c ? c.getName() : type.getTypeName();
    }
}
