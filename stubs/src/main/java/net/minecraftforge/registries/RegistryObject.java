// Stand-in for the host's net.minecraftforge.registries.RegistryObject: only the members that the mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** A registry entry by id, filled when its registry event fires. */
public final class RegistryObject<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /** Host: an entry that exists from the start (Forge's own entries). */
    public static <T> RegistryObject<T> present(ResourceLocation id, T value) {
        RegistryObject<T> object = new RegistryObject<>(id);
        object.value = value;
        return object;
    }

    void fill(T filled) {
        value = filled;
    }

    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
