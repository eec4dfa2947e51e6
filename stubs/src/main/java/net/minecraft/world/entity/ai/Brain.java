// Stand-in for the host's net.minecraft.world.entity.ai.Brain: only the members that the mod calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** Memories of a brain-driven mob; only registered memory types can hold a value. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    /** Host side: registers a memory type, as a mob's brain provider does. */
    public void register(MemoryModuleType<?> type) {
        memories.putIfAbsent(type, Optional.empty());
    }

    public boolean m_21876_(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<?> value = memories.get(type);
        if (value == null) {
            return false;
        }
        return status == MemoryStatus.REGISTERED
                || (status == MemoryStatus.VALUE_PRESENT) == value.isPresent();
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        Optional<?> value = memories.get(type);
        return value == null ? Optional.empty() : (Optional<U>) value;
    }

    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (memories.containsKey(type)) {
            memories.put(type, Optional.ofNullable(value));
        }
    }

    public void m_21936_(MemoryModuleType<?> type) {
        if (memories.containsKey(type)) {
            memories.put(type, Optional.empty());
        }
    }
}
