package com.obvilin.stamina;

import com.obvilin.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Shared steps of the stamina tests: the mod's data of an entity, and sprinting a player empty. */
final class Exertion {
    private Exertion() {
    }

    static IObviLinData data(LivingEntity entity) {
        return ObviLinCapabilities.get(entity).orElse(null);
    }

    /** Sprints until stamina runs out; returns the ticks it took. */
    static int sprintToEmpty(TestGame game, ServerPlayer player) {
        int ticks = 0;
        for (; data(player).getStamina() > 0.0 && ticks < 1000; ticks++) {
            player.m_6858_(true);
            game.tick(1);
        }
        return ticks;
    }
}
