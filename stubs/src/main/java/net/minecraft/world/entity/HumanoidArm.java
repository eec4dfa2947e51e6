// Stand-in for the host's net.minecraft.world.entity.HumanoidArm: only the members that the mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
