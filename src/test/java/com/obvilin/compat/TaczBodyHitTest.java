package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.config.ObviLinConfig;
import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** TACZ installed: its gun hits land on the body part the bullet struck. */
class TaczBodyHitTest {
    static int hits;
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, event -> hits++);
    }

    final TestGame game = new TestGame();

    @Test
    void job78_headShotLandsBothDamagePartsOnTheHead() {
        ServerPlayer shooter = game.player(0, 64, -4);
        Runnable restore = TestGame.set(ObviLinConfig.ENABLE_SIZE_VARIANTS, false);
        Zombie zombie;
        try {
            zombie = game.zombie(0, 64, 0, 180);
        } finally {
            restore.run();
        }
        // Level with the bottom of TACZ's head box (a 0.6 cube on the eyes at 65.66), below the band
        // where the mod's own geometry would put a projectile on the head.
        EntityKineticBullet bullet = new EntityKineticBullet(game.level, shooter, 4.0F);
        bullet.m_6034_(0, 65.37, -3);
        bullet.m_20334_(0, 0, 5);
        game.level.m_7967_(bullet);
        hits = 0;
        game.tick(1);

        assertFalse(bullet.m_6084_());
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data(zombie).getBodyPartState(part);
            assertEquals(part == BodyPart.HEAD, state.getRemainingHealthHp() < state.getMaxHealthHp(), part.name());
        }
        assertEquals(2, hits, "both damage parts resolved");
    }
}
