// Stand-in for the host's net.minecraft.world.entity.animal.AbstractGolem: only the members that the mod calls.
package net.minecraft.world.entity.animal;

public class AbstractGolem {
}
