/*
 * Keeps per-player food bookkeeping across a span of server logic. snapshot records food level,
 * saturation and exhaustion first, and the queue methods and suppressNaturalRegenerationExhaustion
 * collect requests during the span. restoreExternalExhaustionAndApplyQueuedCost closes the span by
 * undoing food loss where configured, then charging the queued costs. All four maps are keyed by
 * player UUID and each entry is removed by the closing call, so every snapshot and queued cost is
 * applied at most once.
 */
package com.obvilin.stamina;

import com.obvilin.config.ObviLinConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;

/**
 * Restores food lost since a snapshot when direct food exhaustion is disabled or natural regeneration cost is
 * suppressed, then applies queued stamina recovery food and exhaustion costs.
 */
public final class FoodExhaustionGuard {
    /**
     * Holds one snapshot per player; a second snapshot before the closing call replaces the first.
     */
    private static final Map<UUID, FoodSnapshot> FOOD_SNAPSHOTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PENDING_FOOD_COSTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> PENDING_EXHAUSTION_COSTS = new ConcurrentHashMap<>();
    private static final Set<UUID> SUPPRESS_NATURAL_REGEN_EXHAUSTION = ConcurrentHashMap.newKeySet();

    private FoodExhaustionGuard() {
    }

    public static void snapshot(ServerPlayer player) {
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }
        FOOD_SNAPSHOTS.put(player.m_20148_(), FoodSnapshot.capture(player.m_36324_()));
    }

    public static void queueFoodCost(ServerPlayer player, int foodPoints) {
        if (foodPoints <= 0 || player.m_7500_() || player.m_5833_()) {
            return;
        }
        // Costs queued within one span add up; for example, 2 then 3 becomes 5.
        PENDING_FOOD_COSTS.merge(player.m_20148_(), foodPoints, Integer::sum);
    }

    public static void queueExhaustionCost(ServerPlayer player, float exhaustion) {
        if (!Float.isFinite(exhaustion) || exhaustion <= 0.0F || player.m_7500_() || player.m_5833_()) {
            return;
        }
        PENDING_EXHAUSTION_COSTS.merge(player.m_20148_(), exhaustion, Float::sum);
    }

    public static void suppressNaturalRegenerationExhaustion(ServerPlayer player) {
        if (player != null) {
            SUPPRESS_NATURAL_REGEN_EXHAUSTION.add(player.m_20148_());
        }
    }

    public static void restoreExternalExhaustionAndApplyQueuedCost(ServerPlayer player) {
        // Players excluded by these opening checks have every entry dropped, so nothing queued
        // earlier is applied once they pass the checks again.
        if (player.m_7500_() || player.m_5833_()) {
            FOOD_SNAPSHOTS.remove(player.m_20148_());
            PENDING_FOOD_COSTS.remove(player.m_20148_());
            PENDING_EXHAUSTION_COSTS.remove(player.m_20148_());
            SUPPRESS_NATURAL_REGEN_EXHAUSTION.remove(player.m_20148_());
            return;
        }

        FoodSnapshot snapshot = FOOD_SNAPSHOTS.remove(player.m_20148_());
        boolean suppressNaturalCost = SUPPRESS_NATURAL_REGEN_EXHAUSTION.remove(player.m_20148_());
        if (snapshot != null && (ObviLinConfig.DISABLE_DIRECT_FOOD_EXHAUSTION.get() || suppressNaturalCost)) {
            restoreFoodLoss(player.m_36324_(), snapshot);
        }

        // The restore runs before the queued costs, so setting food back to the snapshot can't
        // cancel those costs.
        Integer pendingCost = PENDING_FOOD_COSTS.remove(player.m_20148_());
        if (pendingCost != null && pendingCost > 0 && ObviLinConfig.STAMINA_RECOVERY_FOOD_COST_ENABLED.get()) {
            consumeFoodPoints(player.m_36324_(), pendingCost);
        }
        Float exhaustionCost = PENDING_EXHAUSTION_COSTS.remove(player.m_20148_());
        if (exhaustionCost != null && exhaustionCost > 0.0F) {
            player.m_36399_(exhaustionCost);
        }
    }

    /**
     * Raises food and saturation only where they dropped, so gains since the snapshot are kept,
     * while exhaustion is put back exactly. For example, snapshot 18/5.0/1.2 and current
     * 17/5.5/3.0 end as 18/5.5/1.2.
     */
    private static void restoreFoodLoss(FoodData food, FoodSnapshot snapshot) {
        if (food.m_38702_() < snapshot.foodLevel) {
            food.m_38705_(snapshot.foodLevel);
        }
        if (food.m_38722_() < snapshot.saturationLevel) {
            food.m_38717_(snapshot.saturationLevel);
        }
        if (food.m_150380_() != snapshot.exhaustionLevel) {
            food.m_150378_(snapshot.exhaustionLevel);
        }
    }

    private static void consumeFoodPoints(FoodData food, int foodPoints) {
        if (foodPoints <= 0 || food.m_38702_() <= 0) {
            return;
        }
        // Clamped at zero; for example, 4 food minus a cost of 5 gives 0.
        int nextFood = Math.max(0, food.m_38702_() - foodPoints);
        food.m_38705_(nextFood);
    }

    private record FoodSnapshot(int foodLevel, float saturationLevel, float exhaustionLevel) {
        private static FoodSnapshot capture(FoodData food) {
            return new FoodSnapshot(
                    food.m_38702_(),
                    food.m_38722_(),
                    food.m_150380_()
            );
        }
    }
}
