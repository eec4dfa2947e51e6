// Stand-in for the host's net.minecraftforge.event.entity.EntityEvent: only the members that the mod calls.
package net.minecraftforge.event.entity;

public class EntityEvent {
}
