package com.obvilin.stamina;

import static com.obvilin.TestGame.data;

import com.obvilin.TestGame;
import net.minecraft.server.level.ServerPlayer;

/** Shared step of the stamina tests: sprinting a player empty. */
final class Exertion {
    private Exertion() {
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
