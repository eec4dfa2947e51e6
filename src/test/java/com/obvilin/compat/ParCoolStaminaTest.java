/*
 * Checks, with ParCool present, that its actions are paid from this mod's stamina and that
 * ParCool's own stamina value follows this mod's as a share of 2000. It also checks that a respawn
 * after death blocks actions for 100 ticks, and that ParCool's HUD line stays hidden unless the
 * config allows it. Each test gets a fresh game and a player at the origin, both created when
 * JUnit builds the test instance.
 */
package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.common.action.FastRun;
import com.alrex.parcool.common.action.PlayerActions;
import com.alrex.parcool.common.action.Roll;
import com.alrex.parcool.common.capability.IStamina;
import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** With ParCool installed: its moves are paid with this mod's stamina, its bar mirrors it and is hidden. */
class ParCoolStaminaTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @Test
    void job76_parCoolMovesCostStaminaMirrorItAndAreHeldOffAfterDeathRespawn() {
        IObviLinData data = data(player);
        game.tick(1);
        PlayerActions actions = PlayerActions.of(player);
        // A roll costs one dodge; ParCool's bar (max 2000) shows the rest.
        assertTrue(actions.start(Roll.class));
        // Exactly 80 right after the roll; the mirrored value is only compared after the next
        // tick.
        assertEquals(80.0, data.getStamina(), 1e-9);
        game.tick(1);
        // Mirror rule: stamina / max * 2000, rounded; for example 80 of a 100 maximum would show
        // 1600.
        assertEquals(Math.round(data.getStamina() / data.getMaxStamina() * 2000), IStamina.get(player).get());
        // Under 1650 shows that the roll's cost reached ParCool's value too, not only this mod's.
        assertTrue(IStamina.get(player).get() < 1650);
        // FastRun costs 9 per second while it runs, and is stopped once the next tick can't be paid.
        assertTrue(actions.start(FastRun.class));
        int ticks = 0;
        // The 1000-tick cap ends the loop even if FastRun never stops.
        for (; actions.get(FastRun.class).isDoing() && ticks < 1000; ticks++) game.tick(1);
        // About 178 ticks, or 8.9 seconds at 9 per second, spends roughly the 80 left after the
        // roll.
        assertEquals(178, ticks, 2);
        // Below 0.45, one tick's cost (9 / 20), which is why the run was stopped.
        assertTrue(data.getStamina() < 0.45, "" + data.getStamina());
        assertFalse(actions.start(Roll.class), "a roll is refused when exhausted");
        assertEquals(Math.round(data.getStamina() / data.getMaxStamina() * 2000), IStamina.get(player).get());
        // Respawned after death: no move for 100 ticks.
        ServerPlayer reborn = new ServerPlayer(game.level, player.m_36316_());
        game.level.m_7967_(reborn);
        // The death flag is true, so this counts as a respawn after death and starts the 100-tick
        // hold.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, player, true));
        actions = PlayerActions.of(reborn);
        assertFalse(actions.start(Roll.class));
        game.tick(100);
        // Still refused after exactly 100 ticks; the 101st tick lifts the hold.
        assertFalse(actions.start(Roll.class));
        game.tick(1);
        assertTrue(actions.start(Roll.class));
    }

    @Test
    void job62_parCoolStaminaBarHidden() {
        assertEquals(List.of(), TestGame.hud().stream().filter(line -> line.contains("ParCool stamina")).toList());
        // With hiding turned off, a single HUD line shows a fresh player's full 2000; the restore
        // runs in finally.
        Runnable restore = TestGame.set(ObviLinConfig.HIDE_EXTERNAL_STAMINA_HUDS, false);
        try {
            assertEquals(1, TestGame.hud().stream().filter(line -> line.contains("ParCool stamina 2000/2000")).count());
        } finally {
            restore.run();
        }
    }

}
