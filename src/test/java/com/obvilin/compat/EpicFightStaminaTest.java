package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;

/** Job 75 with Epic Fight installed: one stamina, attack costs and locks, for players and Epic Fight mobs. */
class EpicFightStaminaTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    static ServerPlayerPatch patch(ServerPlayer player) {
        return EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
    }

    @Test
    void oneStaminaBothWays() {
        game.tick(2);
        IObviLinData stamina = data(player);
        stamina.setStamina(stamina.getMaxStamina() / 2);
        game.tick(1);
        // Epic Fight's bar (max 15) shows Iron & Blood's share.
        assertEquals(7.5F, patch(player).getStamina(), 0.2F);
        // A dodge paid in Epic Fight is charged to Iron & Blood at its own dodge cost, once.
        double before = stamina.getStamina();
        assertTrue(patch(player).useSkill(SkillSlots.DODGE));
        game.tick(2);
        assertEquals(ObviLinConfig.DODGE_STAMINA_COST.get(), before - stamina.getStamina(), 0.5);
        assertEquals(15.0F * stamina.getStamina() / stamina.getMaxStamina(), patch(player).getStamina(), 0.2F);

    }

    @Test
    void attacksCostStaminaAndAnEmptyBarLocksThem() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        Zombie zombie = game.zombie(0, 64, 2, 180);
        game.tick(2);
        IObviLinData stamina = data(player);
        double full = stamina.getStamina();
        player.m_5706_(zombie);
        double charged = stamina.getStamina();
        assertTrue(charged < full - 1.0, full + " -> " + charged);
        // The animation's hit lands and is not charged a second time.
        game.tick(12);
        assertTrue(zombie.m_21223_() < 20.0F);
        assertTrue(stamina.getStamina() >= charged - 1e-6);

        stamina.setStamina(0.0);
        float health = zombie.m_21223_();
        SimpleChannel.DELIVERED.clear();
        player.m_5706_(zombie);
        assertFalse(patch(player).isAttacking());
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT AttackLockPacket"));
        game.tick(12);
        assertEquals(health, zombie.m_21223_());
    }

    @Test
    void epicFightMobsPayOncePerAttackAndStopWhenExhausted() {
        Zombie zombie = game.zombie(0, 64, 2, 180);
        zombie.m_6710_(player);
        MobPatch<?> mob = EpicFightCapabilities.getEntityPatch(zombie, MobPatch.class);
        game.tick(1);
        assertTrue(mob.isAttacking());
        IObviLinData stamina = data(zombie);
        double before = stamina.getStamina();
        game.tick(1);
        double paid = before - stamina.getStamina();
        assertTrue(paid > 0.0);
        // The rest of the animation, its hit on the player included, costs nothing more.
        game.tick(17);
        assertTrue(player.m_21223_() < 20.0F);
        assertTrue(stamina.getStamina() >= before - paid - 1e-6, before + " " + paid + " " + stamina.getStamina());

        // Exhausted, the mob's animated attack goal is taken out and its attack stopped.
        stamina.setStamina(0.0);
        game.tick(2);
        assertFalse(mob.isAttacking());
        assertFalse(zombie.f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_)
                .anyMatch(AnimatedAttackGoal.class::isInstance));
    }
}
