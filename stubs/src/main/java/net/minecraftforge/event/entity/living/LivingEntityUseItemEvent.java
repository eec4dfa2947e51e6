// Stand-in for the host's net.minecraftforge.event.entity.living.LivingEntityUseItemEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent {
}
