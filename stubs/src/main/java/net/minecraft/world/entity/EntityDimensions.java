// Stand-in for the host's net.minecraft.world.entity.EntityDimensions: only the members that the mod calls.
package net.minecraft.world.entity;

public class EntityDimensions {
}
