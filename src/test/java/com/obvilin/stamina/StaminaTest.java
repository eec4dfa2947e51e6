package com.obvilin.stamina;

import static com.obvilin.TestGame.data;
import static com.obvilin.stamina.Exertion.sprintToEmpty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.entity.ExhaustedAttackLockGoal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import org.junit.jupiter.api.Test;

/** Stamina in the living tick and in combat: recovery and broken state, defender drain, attacker cost. */
class StaminaTest {
    /** A vanilla-like shield (the stand-in's item list has none), raised by starting to use it. */
    private static final Item SHIELD = new Item(new Item.Properties()) {
        @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.SHIELD_BLOCK; }
        @Override public int m_8105_(ItemStack stack) { return 72000; }
    };

    @Test
    void livingTickRecoversStaminaAndClearsBrokenState() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        IObviLinData data = data(player);
        game.tick(1);
        assertEquals(100.0, data.getMaxStamina(), 1e-9);
        // 8 per second of sprinting: 100 stamina lasts 250 ticks, then the player is broken.
        assertEquals(250, sprintToEmpty(game, player), 2);
        assertTrue(data.isBroken());
        // Three seconds of delay without recovery, then recovery; broken clears at 20% of max.
        game.tick(55);
        assertEquals(0.0, data.getStamina());
        assertTrue(data.isBroken());
        game.tick(10);
        assertTrue(data.getStamina() > 0.0 && data.getStamina() < 20.0 && data.isBroken(), "" + data.getStamina());
        game.tick(20);
        assertTrue(data.getStamina() >= 20.0 && !data.isBroken());
        game.tick(200);
        // Conditioning from the spent stamina raised the capacity, and recovery filled it.
        assertTrue(data.getMaxStamina() > 101.0, "" + data.getMaxStamina());
        assertEquals(data.getMaxStamina(), data.getStamina(), 1e-9);
    }

    @Test
    void blockedAndTakenHitsDrainDefenderStamina() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        Zombie zombie = game.zombie(0, 64, 1.2, 180);
        zombie.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
        game.command(zombie, "obvilin debug size @s 2");
        player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(SHIELD));
        IObviLinData data = data(player);
        game.tick(1);
        player.m_6672_(InteractionHand.OFF_HAND);
        game.tick(6);
        // Each blocked hit costs stamina and no health; blocks inside the pressure window cost more.
        double[] drains = new double[3];
        int blocks = 0;
        while (!data.isBroken() && blocks < 80) {
            double before = data.getStamina();
            zombie.m_7327_(player);
            if (blocks < 3) drains[blocks] = before - data.getStamina();
            blocks++;
            game.tick(17);
        }
        assertTrue(data.isBroken(), "blocks: " + blocks + " " + data.getStamina() + " " + data(zombie).getStamina());
        assertEquals(20.0F, player.m_21223_());
        assertTrue(drains[0] >= 1.0 && drains[1] > drains[0] && drains[2] > drains[1], Arrays.toString(drains));
        // Broken: the shield is lowered and the next hit goes through to the body.
        assertFalse(player.m_6117_());
        zombie.m_7327_(player);
        assertTrue(player.m_21223_() < 20.0F);
    }

    @Test
    void attacksCostAttackerStaminaAndExhaustedMobsCannotAttack() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
        Zombie zombie = game.zombie(0, 64, 1.2, 180);
        zombie.m_6710_(player);
        IObviLinData zombieData = data(zombie);
        IObviLinData playerData = data(player);
        game.tick(2);
        // Bare fists on netherite: no health lost, but every swing costs the zombie 8 stamina and
        // hits the player's stamina less as the zombie tires.
        List<Double> drains = new ArrayList<>();
        while (!zombieData.isBroken() && drains.size() < 100) {
            double cost = zombieData.getStamina();
            double drain = playerData.getStamina();
            zombie.m_7327_(player);
            cost -= zombieData.getStamina();
            drains.add(drain - playerData.getStamina());
            if (zombieData.getStamina() > 0.0) assertEquals(8.0, cost, 1e-9);
            game.tick(2);
        }
        assertTrue(zombieData.isBroken() && drains.size() > 10);
        assertEquals(20.0F, player.m_21223_());
        double fresh = drains.subList(0, 5).stream().mapToDouble(Double::doubleValue).max().orElse(0);
        double tired = drains.subList(drains.size() - 5, drains.size()).stream().mapToDouble(Double::doubleValue).max().orElse(0);
        assertTrue(fresh > tired * 1.1, fresh + " vs " + tired);
        // Exhausted: the swing is refused before it lands, and the mob's attack lock takes over.
        double stamina = playerData.getStamina();
        zombie.m_21561_(true);
        assertFalse(zombie.m_7327_(player));
        assertEquals(stamina, playerData.getStamina());
        assertFalse(zombie.m_5912_());
        game.tick(2);
        assertTrue(zombie.f_21345_.m_148105_().stream()
                .anyMatch(goal -> goal.m_26015_() instanceof ExhaustedAttackLockGoal && goal.m_7620_()));
    }
}
