/*
 * Checks that, with Epic Fight and Paraglider both bridged to this mod's stamina, one Epic Fight
 * dodge is charged once. The drop over two ticks must equal the configured dodge cost within 0.5,
 * where a double charge would show about twice that.
 */
package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Epic Fight and Paraglider installed without Epic Fight × Paraglider: both bridges run on one stamina. */
class TwoStaminaModsTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @Test
    void anEpicFightRollIsChargedOnce() {
        game.tick(2);
        IObviLinData stamina = data(player);
        double before = stamina.getStamina();
        assertTrue(EpicFightCapabilities.getPlayerPatch(player).useSkill(SkillSlots.DODGE));
        game.tick(2);
        assertEquals(ObviLinConfig.DODGE_STAMINA_COST.get(), before - stamina.getStamina(), 0.5);
    }
}
