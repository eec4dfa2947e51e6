// Stand-in for the host's net.minecraft.world.entity.ai.memory.MemoryStatus: only the members that the mod calls.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT,
    VALUE_ABSENT,
    REGISTERED
}
