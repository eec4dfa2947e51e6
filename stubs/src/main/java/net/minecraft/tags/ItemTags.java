// Stand-in for the host's net.minecraft.tags.ItemTags: only the members that the mod calls.
package net.minecraft.tags;

public class ItemTags {
}
