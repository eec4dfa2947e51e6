// Stand-in for the host's net.minecraft.world.entity.monster.Slime: only the members that the mod calls.
package net.minecraft.world.entity.monster;

public class Slime {
}
