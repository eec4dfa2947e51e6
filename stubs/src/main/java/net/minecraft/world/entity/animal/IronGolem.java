// Stand-in for the host's net.minecraft.world.entity.animal.IronGolem: only the members that the mod calls.
package net.minecraft.world.entity.animal;

public class IronGolem {
}
