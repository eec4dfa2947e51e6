// Stand-in for the host's net.minecraft.tags.EntityTypeTags: only the members that the mod calls.
package net.minecraft.tags;

public class EntityTypeTags {
}
