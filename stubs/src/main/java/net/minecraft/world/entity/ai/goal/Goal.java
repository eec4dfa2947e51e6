// Stand-in for the host's net.minecraft.world.entity.ai.goal.Goal: only the members that the mod calls.
package net.minecraft.world.entity.ai.goal;

public class Goal {
}
