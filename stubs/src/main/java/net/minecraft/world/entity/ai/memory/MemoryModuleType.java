// Stand-in for the host's net.minecraft.world.entity.ai.memory.MemoryModuleType: only the members that the mod calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>();
}
