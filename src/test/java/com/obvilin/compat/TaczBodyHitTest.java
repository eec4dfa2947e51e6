package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** TACZ installed: its gun hits land on the body part the bullet struck. */
class TaczBodyHitTest {
    static int hits;
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, event -> hits++);
    }

    static final EntityType<IronGolem> IRON_GOLEM = new EntityType<>(new ResourceLocation("minecraft", "iron_golem"), new EntityDimensions(1.4F, 2.7F));

    final TestGame game = new TestGame();

    @Test
    void job78_headShotLandsBothDamagePartsOnTheHead() {
        ServerPlayer shooter = game.player(0, 64, -4);
        IronGolem golem = new IronGolem(IRON_GOLEM, game.level);
        golem.m_6034_(0, 64, 0);
        game.level.m_7967_(golem);
        // 1.7 above its feet: inside TACZ's head box (a 1.4 cube on the eyes at 66.295), below the
        // band where the mod's own geometry would put a projectile on the head (from 65.945).
        EntityKineticBullet bullet = new EntityKineticBullet(game.level, shooter, 4.0F);
        bullet.m_6034_(0, 65.7, -3);
        bullet.m_20334_(0, 0, 5);
        game.level.m_7967_(bullet);
        hits = 0;
        game.tick(1);

        assertFalse(bullet.m_6084_());
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data(golem).getBodyPartState(part);
            assertEquals(part == BodyPart.HEAD, state.getRemainingHealthHp() < state.getMaxHealthHp(), part.name());
        }
        assertEquals(2, hits, "both damage parts resolved");
    }
}
