// Stand-in for the host's net.minecraftforge.event.entity.EntityJoinLevelEvent: only the members that the mod calls.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
