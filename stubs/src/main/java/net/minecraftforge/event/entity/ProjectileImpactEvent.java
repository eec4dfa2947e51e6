// Stand-in for the host's net.minecraftforge.event.entity.ProjectileImpactEvent: only the members that the mod calls.
package net.minecraftforge.event.entity;

public class ProjectileImpactEvent {
}
