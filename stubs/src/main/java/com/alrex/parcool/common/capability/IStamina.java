// Stand-in for ParCool's com.alrex.parcool.common.capability.IStamina: only what Iron & Blood reaches.
package com.alrex.parcool.common.capability;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

/** A player's ParCool stamina. */
public interface IStamina {
    /** The player's stamina, one per player (by id, so the client's copy of the player sees the same). */
    static IStamina get(Player player) {
        return Stored.ALL.computeIfAbsent(player.m_20148_(), id -> new Stored());
    }

    int getActualMaxStamina();

    int get();

    void set(int value);

    /** Plain stamina, full at first. */
    final class Stored implements IStamina {
        private static final Map<UUID, IStamina> ALL = new ConcurrentHashMap<>();
        private int value = 2000;

        @Override
        public int getActualMaxStamina() {
            return 2000;
        }

        @Override
        public int get() {
            return value;
        }

        @Override
        public void set(int value) {
            this.value = value;
        }
    }
}
