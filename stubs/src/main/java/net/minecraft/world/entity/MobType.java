// Stand-in for the host's net.minecraft.world.entity.MobType: only the members that the mod calls.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType();
    public static final MobType f_21641_ = new MobType();
}
