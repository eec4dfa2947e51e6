/*
 * Holds a timed lock per entity id and, while it lasts, passes that entity to
 * ClientEpicFightAnimationBridge.stopCurrentAttack. lock records the level's m_46467_ value at
 * which the lock ends. tick drops expired entries and repeats the call for every remaining entity
 * each client tick, and beforeRender repeats it for one entity just before it is rendered. All
 * entries are tied to trackedLevel and are cleared when the level object changes or no level
 * exists.
 */
package com.obvilin.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ClientMobAttackAnimationLock {
    /**
     * Maps an entity id to the m_46467_ value at which its lock ends; an entry whose value is at
     * or below the current time is expired.
     */
    private static final Map<Integer, Long> LOCKED_UNTIL = new HashMap<>();
    private static ClientLevel trackedLevel;

    private ClientMobAttackAnimationLock() {
    }

    public static void lock(int entityId, int ticks) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || ticks <= 0) {
            return;
        }

        resetForLevel(level);
        long until = level.m_46467_() + ticks;
        // Merging with max means a shorter lock never cuts an existing longer one. Example: a lock
        // until 110 followed by lock(id, 5) at time 100 keeps 110.
        LOCKED_UNTIL.merge(entityId, until, Math::max);
        // The stop also runs at once rather than waiting for the next tick.
        stopEntityAttack(level.m_6815_(entityId));
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            LOCKED_UNTIL.clear();
            trackedLevel = null;
            return;
        }

        resetForLevel(level);
        long now = level.m_46467_();
        Iterator<Map.Entry<Integer, Long>> iterator = LOCKED_UNTIL.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Long> entry = iterator.next();
            // Example: lock(id, 10) at time 100 stores 110, so the entry is removed on the first
            // tick where the time is 110 or later.
            if (entry.getValue() <= now) {
                iterator.remove();
                continue;
            }
            stopEntityAttack(level.m_6815_(entry.getKey()));
        }
    }

    public static void beforeRender(LivingEntity entity) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || entity == null) {
            return;
        }

        resetForLevel(level);
        Long until = LOCKED_UNTIL.get(entity.m_19879_());
        if (until == null) {
            return;
        }

        if (until <= level.m_46467_()) {
            LOCKED_UNTIL.remove(entity.m_19879_());
            return;
        }

        ClientEpicFightAnimationBridge.stopCurrentAttack(entity);
    }

    private static void stopEntityAttack(Entity entity) {
        // If m_6815_ finds no entity, the null fails the instanceof check and nothing happens.
        if (entity instanceof LivingEntity living) {
            ClientEpicFightAnimationBridge.stopCurrentAttack(living);
        }
    }

    // Entity ids are only valid within one level, so locks are dropped on level change.
    private static void resetForLevel(ClientLevel level) {
        if (trackedLevel != level) {
            LOCKED_UNTIL.clear();
            trackedLevel = level;
        }
    }
}
