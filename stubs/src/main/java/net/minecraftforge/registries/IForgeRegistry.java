// Stand-in for the host's net.minecraftforge.registries.IForgeRegistry: only the members that the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;
import org.jetbrains.annotations.Nullable;

public interface IForgeRegistry<V> {
    ResourceLocation getKey(V value);

    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    Collection<V> getValues();

    /** The registry's tags, or null for a registry without tags. */
    @Nullable
    ITagManager<V> tags();
}
