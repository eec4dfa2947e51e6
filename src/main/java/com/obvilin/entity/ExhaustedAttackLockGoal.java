/*
 * Prevents a mob from attacking while its stamina is exhausted, while it is broken, or while
 * GuardRecovery reports it active. A priority-0 goal that claims the MOVE and LOOK flags is
 * installed once per mob. enforce takes the mob's data and tracks lock transitions in weak per-mob
 * maps. On entering a lock, it removes goals of the class named in EPICFIGHT_ANIMATED_ATTACK_GOAL
 * and clears brain memory f_26372_, storing both so they can be put back when the lock ends. All
 * goal-list changes go through scheduleGoalMutation, and each queued task re-reads
 * LAST_ATTACK_LOCK_STATE, so a later transition overrides an earlier queued one.
 */
package com.obvilin.entity;

import com.obvilin.combat.GuardRecovery;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public final class ExhaustedAttackLockGoal extends Goal {
    private static final int PRIORITY = 0;
    private static final String EPICFIGHT_ANIMATED_ATTACK_GOAL = "yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal";
    /**
     * Weak keys let an entry disappear once the mob is otherwise unreferenced; each map is wrapped
     * as a synchronized map.
     */
    private static final Map<Mob, List<RemovedGoal>> REMOVED_EPICFIGHT_GOALS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Mob, LivingEntity> SUSPENDED_BRAIN_TARGETS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Mob, Boolean> LAST_ATTACK_LOCK_STATE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Set as soon as installation is scheduled, so repeated install calls queue only one task.
     */
    private static final Map<Mob, Boolean> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());

    private final Mob mob;

    private ExhaustedAttackLockGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public static void install(Mob mob) {
        if (Boolean.TRUE.equals(INSTALLED.get(mob))) {
            return;
        }
        INSTALLED.put(mob, true);
        scheduleGoalMutation(mob, () -> installNow(mob));
    }

    /**
     * Stamina exhaustion counts only when ENABLE_STAMINA is on, but GuardRecovery locks regardless
     * of that setting. Movement is stopped on every locked call.
     */
    public static void enforce(Mob mob, IObviLinData data) {
        boolean exhausted = ObviLinConfig.ENABLE_STAMINA.get()
                && (data.isBroken() || data.getStamina() <= 0.0D);
        boolean attackLocked = exhausted || GuardRecovery.isActive(mob);
        boolean wasAttackLocked = Boolean.TRUE.equals(LAST_ATTACK_LOCK_STATE.get(mob));
        if (attackLocked) {
            if (!wasAttackLocked) {
                LAST_ATTACK_LOCK_STATE.put(mob, true);
                scheduleGoalMutation(mob, () -> {
                    // Rechecked when the task runs, because the lock may have ended after it was
                    // queued.
                    if (Boolean.TRUE.equals(LAST_ATTACK_LOCK_STATE.get(mob))) {
                        suspendEpicFightGoals(mob);
                        suspendBrainAttackTarget(mob);
                    }
                });
            } else if (mob.f_19797_ % 10 == 0) {
                scheduleGoalMutation(mob, () -> {
                    if (Boolean.TRUE.equals(LAST_ATTACK_LOCK_STATE.get(mob))) {
                        suspendBrainAttackTarget(mob);
                    }
                });
            }
            stopAttackMovement(mob);
        } else if (wasAttackLocked || REMOVED_EPICFIGHT_GOALS.containsKey(mob) || SUSPENDED_BRAIN_TARGETS.containsKey(mob)) {
            LAST_ATTACK_LOCK_STATE.remove(mob);
            scheduleGoalMutation(mob, () -> {
                if (!Boolean.TRUE.equals(LAST_ATTACK_LOCK_STATE.get(mob))) {
                    restoreEpicFightGoals(mob);
                    restoreBrainAttackTarget(mob);
                }
            });
        } else {
            LAST_ATTACK_LOCK_STATE.remove(mob);
        }
    }

    private static void installNow(Mob mob) {
        if (!mob.m_6084_()) {
            return;
        }
        // Returns if any goal on the list is already an ExhaustedAttackLockGoal, so only one
        // instance is ever added here.
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof ExhaustedAttackLockGoal) {
                return;
            }
        }
        mob.f_21345_.m_25352_(PRIORITY, new ExhaustedAttackLockGoal(mob));
    }

    // Goal lists are changed on the server thread, outside of goal iteration
    private static void scheduleGoalMutation(Mob mob, Runnable task) {
        // With no m_7654_() result, the task runs immediately. Otherwise it is queued, and dropped
        // if m_6084_() is false by the time it runs.
        if (mob.m_9236_().m_7654_() == null) {
            task.run();
            return;
        }
        mob.m_9236_().m_7654_().execute(() -> {
            if (mob.m_6084_()) {
                task.run();
            }
        });
    }

    @Override
    public boolean m_8036_() {
        // Requires stamina enabled and a target whose m_6084_() is true. Unlike enforce,
        // GuardRecovery alone cannot activate this goal without such a target.
        LivingEntity target = mob.m_5448_();
        if (!ObviLinConfig.ENABLE_STAMINA.get() || target == null || !target.m_6084_()) {
            return false;
        }
        IObviLinData data = ObviLinCapabilities.get(mob).orElse(null);
        if (data == null) {
            return false;
        }
        // Ensures the data is initialised before its stamina is read.
        data.initializeIfNeeded(mob);
        return GuardRecovery.isActive(mob) || data.isBroken() || data.getStamina() <= 0.0D;
    }

    @Override
    public boolean m_8045_() {
        // Continues under exactly the same conditions it starts under.
        return m_8036_();
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    @Override
    public void m_8056_() {
        stopAttackMovement();
    }

    @Override
    public void m_8037_() {
        stopAttackMovement();
        LivingEntity target = mob.m_5448_();
        if (target != null) {
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }
    }

    @Override
    public void m_8041_() {
        mob.m_21561_(false);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    private void stopAttackMovement() {
        stopAttackMovement(mob);
    }

    /**
     * Shared by the goal and by enforce, so the stop also happens while the goal is not running.
     * It also interrupts any attack animation through ExternalStaminaCompat.
     */
    private static void stopAttackMovement(Mob mob) {
        mob.m_21573_().m_26573_();
        mob.m_21561_(false);
        mob.m_5810_();
        ExternalStaminaCompat.interruptMobAttackAnimation(mob);
    }

    private static void suspendEpicFightGoals(Mob mob) {
        // Iterates over a copy because m_25363_ changes the goal list inside the loop.
        List<WrappedGoal> activeGoals = new ArrayList<>(mob.f_21345_.m_148105_());
        for (WrappedGoal wrapped : activeGoals) {
            Goal goal = wrapped.m_26015_();
            if (!isEpicFightAnimatedAttackGoal(goal)) {
                continue;
            }
            // Each goal is stored once, by identity, with its priority, so repeated suspension
            // never restores a goal twice.
            List<RemovedGoal> removed = REMOVED_EPICFIGHT_GOALS.computeIfAbsent(mob, ignored -> new ArrayList<>());
            boolean alreadyStored = removed.stream().anyMatch(entry -> entry.goal() == goal);
            if (!alreadyStored) {
                removed.add(new RemovedGoal(wrapped.m_26012_(), goal));
            }
            mob.f_21345_.m_25363_(goal);
        }
    }

    private static void restoreEpicFightGoals(Mob mob) {
        // Taking the list out of the map first means each stored goal is re-added only once.
        List<RemovedGoal> removed = REMOVED_EPICFIGHT_GOALS.remove(mob);
        if (removed == null) {
            return;
        }
        for (RemovedGoal entry : removed) {
            mob.f_21345_.m_25352_(entry.priority(), entry.goal());
        }
    }

    private static boolean isEpicFightAnimatedAttackGoal(Goal goal) {
        // Walks the superclasses by name, so subclasses also match without referencing the class
        // in code.
        Class<?> type = goal.getClass();
        while (type != null) {
            if (EPICFIGHT_ANIMATED_ATTACK_GOAL.equals(type.getName())) {
                return true;
            }
            type = type.getSuperclass();
        }
        return false;
    }

    private static void suspendBrainAttackTarget(Mob mob) {
        // Mobs whose brain does not have memory f_26372_ registered are left alone.
        if (!mob.m_6274_().m_21876_(MemoryModuleType.f_26372_, MemoryStatus.REGISTERED)) {
            return;
        }
        // Once a target is stored, later calls only clear the memory again and keep the first
        // stored target.
        if (SUSPENDED_BRAIN_TARGETS.containsKey(mob)) {
            mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            return;
        }
        mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).ifPresent(target -> {
            SUSPENDED_BRAIN_TARGETS.put(mob, target);
            mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        });
    }

    private static void restoreBrainAttackTarget(Mob mob) {
        LivingEntity target = SUSPENDED_BRAIN_TARGETS.remove(mob);
        // The stored target is discarded if its m_6084_() is false or the memory is no longer
        // registered.
        if (target == null || !target.m_6084_() || !mob.m_6274_().m_21876_(
                MemoryModuleType.f_26372_,
                MemoryStatus.REGISTERED
        )) {
            return;
        }
        mob.m_6274_().m_21879_(MemoryModuleType.f_26372_, target);
        // Sets the target both in the brain memory and through m_6710_.
        mob.m_6710_(target);
    }

    private record RemovedGoal(int priority, Goal goal) {
    }
}
