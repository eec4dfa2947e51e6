package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.common.action.PlayerActions;
import com.alrex.parcool.common.action.Roll;
import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import tictim.paraglider.api.stamina.Stamina;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** With Paraglider (and Epic Fight × Paraglider, and ParCool) installed: its wheel shares this mod's stamina and is hidden. */
class ParagliderStaminaTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @Test
    void job76_paragliderWheelMirrorsStaminaAndItsDrainsAreTakenFromIt() {
        IObviLinData data = data(player);
        Stamina wheel = Stamina.get(player);
        // Sprinting spends this mod's stamina; the wheel (max 1000) shows the same share.
        for (int tick = 0; tick < 50; tick++) {
            player.m_6858_(true);
            game.tick(1);
        }
        player.m_6858_(false);
        assertTrue(data.getStamina() < 90.0, "" + data.getStamina());
        assertEquals(Math.round(data.getStamina() / data.getMaxStamina() * 1000), wheel.stamina());
        // Epic Fight's roll (4 of its 15) is paid from the wheel, and this mod charges its dodge (20) through it.
        game.tick(60);
        double rested = data.getStamina();
        int wheelBefore = wheel.stamina();
        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(player);
        assertTrue(patch.useSkill(SkillSlots.DODGE));
        assertEquals(wheelBefore - 267, wheel.stamina());
        assertEquals(15.0F, patch.getStamina());
        game.tick(1);
        assertEquals(rested - 20.0, data.getStamina(), 0.5);
        // Mirrored too, what Paraglider spends itself (a tenth of its wheel) comes off this mod's stamina,
        game.tick(1);
        double before = data.getStamina();
        wheel.spend(100);
        game.tick(1);
        assertEquals(before - data.getMaxStamina() / 10, data.getStamina(), 0.1);
        // and so does a ParCool roll, which pays from the wheel while Paraglider is installed.
        before = data.getStamina();
        assertTrue(PlayerActions.of(player).start(Roll.class));
        game.tick(1);
        assertEquals(before - data.getMaxStamina() / 10, data.getStamina(), 0.1);
    }

    @Test
    void job62_paragliderStaminaWheelHidden() {
        assertEquals(List.of(), TestGame.hud().stream().filter(line -> line.contains("Paraglider stamina")).toList());
        Runnable restore = TestGame.set(ObviLinConfig.HIDE_EXTERNAL_STAMINA_HUDS, false);
        try {
            assertEquals(1, TestGame.hud().stream().filter(line -> line.contains("Paraglider stamina 1000/1000")).count());
        } finally {
            restore.run();
        }
    }

}
