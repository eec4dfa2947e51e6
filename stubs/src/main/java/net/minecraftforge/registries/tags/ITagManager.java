// Stand-in for the host's net.minecraftforge.registries.tags.ITagManager: only the members that the mod calls.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    /** Every tag of the registry. */
    Stream<TagKey<V>> getTagNames();
}
