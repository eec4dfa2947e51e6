/*
 * These tests cover the stamina a player spends on sprinting, jumping, drawing a bow and loading
 * or firing a crossbow. They also check that the server and the client refuse these actions once
 * stamina is empty, and that every player tick syncs the HUD. Other tests check that hunger is
 * paid from stamina recovery and that the living tick sets speed and step modifiers. Each test
 * builds its own TestGame and ticks once before the measured actions; Exertion.sprintToEmpty
 * drains a player by sprinting.
 */
package com.obvilin.stamina;

import static com.obvilin.TestGame.data;
import static com.obvilin.stamina.Exertion.sprintToEmpty;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.client.ClientStaminaHudState;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeMod;
import org.junit.jupiter.api.Test;

/** Stamina of a player's own actions: sprint, jump, bow and crossbow, HUD sync, hunger, movement speed. */
class ActionStaminaTest {
    @Test
    void sprintAndJumpCostStaminaAndAreRefusedWhenEmpty() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        IObviLinData data = data(player);
        game.tick(1);
        player.m_6858_(true);
        game.tick(10);
        // Sprinting costs 8 per second, which is 0.4 per tick, so 10 ticks take 100 down to 96.
        assertEquals(96.0, data.getStamina(), 1e-6);
        player.m_6858_(false);
        player.m_6862_(true);
        game.tick(1);
        player.m_6862_(false);
        // One jump costs 8: 96 becomes 88.
        assertEquals(88.0, data.getStamina(), 1e-6);
        // A lift of 0.42 shows the jump went through in full while stamina remained.
        assertEquals(0.42, player.m_20184_().f_82480_, 1e-9);
        sprintToEmpty(game, player);
        // Empty: the server stops the sprint and takes the lift out of a jump.
        player.m_6858_(true);
        game.tick(1);
        assertFalse(player.m_20142_());
        player.m_6862_(true);
        game.tick(1);
        player.m_6862_(false);
        // Exactly zero: the empty-stamina jump gets no lift at all.
        assertEquals(0.0, player.m_20184_().f_82480_);
        // The client, told by the stamina sync, refuses its own sprint and jump input too.
        var local = game.client.f_91074_;
        local.m_6858_(true);
        local.f_108618_.f_108572_ = true;
        game.tick(1);
        assertFalse(local.m_20142_());
        // The flag set on the local player's input object is cleared after one tick, so the client
        // drops the jump before it is sent.
        assertFalse(local.f_108618_.f_108572_);
    }

    @Test
    void bowDrawAndCrossbowCostStaminaAndAreRefusedWhenExhausted() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        IObviLinData data = data(player);
        game.tick(1);
        // Drawing a bow costs 10 per second.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
        player.useItem(InteractionHand.MAIN_HAND);
        game.tick(20);
        assertTrue(player.m_6117_());
        // 20 ticks of drawing is one second at 10 per second, so 100 becomes 90 while the bow is
        // still in use.
        assertEquals(90.0, data.getStamina(), 1e-6);
        player.m_21253_();
        // Loading a crossbow costs 16 over its 25 charge ticks; firing a loaded one costs 2.
        ItemStack crossbow = new ItemStack(Items.f_42717_);
        player.m_21008_(InteractionHand.MAIN_HAND, crossbow);
        player.useItem(InteractionHand.MAIN_HAND);
        game.tick(10);
        // Loading costs 16 spread over 25 ticks; after 10 ticks that is 6.4, leaving 83.6.
        assertEquals(90.0 - 16.0 * 10 / 25, data.getStamina(), 1e-6);
        player.m_21253_();
        // Setting the Charged tag makes the crossbow count as loaded without finishing a charge,
        // so the next use is a shot.
        crossbow.m_41784_().m_128379_("Charged", true);
        double before = data.getStamina();
        assertTrue(player.useItem(InteractionHand.MAIN_HAND) != InteractionResult.FAIL);
        assertEquals(before - 2.0, data.getStamina(), 1e-6);
        player.m_5810_();
        // Exhausted: the loaded crossbow refuses to fire and the bow draw is let go.
        sprintToEmpty(game, player);
        // The same charged crossbow is still in the hand; once stamina is empty its use returns
        // FAIL.
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
        player.useItem(InteractionHand.MAIN_HAND);
        game.tick(1);
        // After one tick the bow draw has been stopped, but the item is not taken away.
        assertFalse(player.m_6117_());
        assertTrue(player.m_21205_().m_150930_(Items.f_42411_), "the refused bow stays in the hand");
    }

    @Test
    void everyPlayerTickSyncsStaminaToTheClientHud() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        Zombie zombie = game.zombie(0, 64, 1.2, 180);
        zombie.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        IObviLinData data = data(player);
        game.tick(1);
        sprintToEmpty(game, player);
        game.tick(1);
        assertTrue(ClientStaminaHudState.broken());
        assertTrue(ClientStaminaHudState.recoveryDelayTicks() > 0);
        player.m_36324_().m_38705_(17);
        // The zombie strikes at most 10 times, 25 ticks apart, until body health falls to 19 or
        // below, so the HUD has body damage to mirror.
        for (int hit = 0; hit < 10 && BodyDamageManager.entityHealthFromBody(data) > 19.0; hit++) {
            zombie.m_7327_(player);
            game.tick(25);
        }
        game.tick(30);
        assertTrue(BodyDamageManager.entityHealthFromBody(data) <= 19.0);
        // The HUD must agree with the server data after the last tick: stamina within 0.05, the
        // other values almost exactly.
        assertEquals(data.getStamina(), ClientStaminaHudState.stamina(), 0.05);
        assertEquals(data.getMaxStamina(), ClientStaminaHudState.maxStamina(), 1e-9);
        assertEquals(BodyDamageManager.entityHealthFromBody(data), ClientStaminaHudState.bodyHealth(), 1e-6);
        assertEquals(data.getBodyPartState(BodyPart.TORSO).getTrauma(), ClientStaminaHudState.torsoTrauma(), 1e-6);
    }

    @Test
    void hungerIsPaidByStaminaRecoveryInsteadOfExhaustion() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        // Exhaustion added during the tick (here vanilla's own regeneration after a fall) is undone.
        player.m_6469_(new DamageSource(game.level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268671_)), 4.0F);
        float hurt = player.m_21223_();
        game.tick(100);
        assertTrue(player.m_21223_() > hurt, "regenerated");
        assertEquals(5.0F, player.m_36324_().m_38722_());
        assertEquals(0.0F, player.m_36324_().m_150380_());
        // Recovering 320 stamina costs one food point.
        int cycles = 0;
        // Each cycle drains stamina and then gives 200 ticks of recovery; the limit of 6 ends the
        // loop if the food value never drops.
        while (player.m_36324_().m_38702_() == 20 && cycles < 6) {
            sprintToEmpty(game, player);
            game.tick(200);
            cycles++;
        }
        assertEquals(19, player.m_36324_().m_38702_());
        // With about 100 recovered per cycle, three cycles stay under 320 and the fourth crosses
        // it, which is why 4 cycles are expected.
        assertEquals(4, cycles);
    }

    @Test
    void livingTickSetsArmourWeightEmptyStaminaAndStepModifiers() {
        TestGame game = new TestGame();
        ServerPlayer bare = game.player(0, 64, 0);
        ServerPlayer armoured = game.player(4, 64, 0);
        armoured.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
        armoured.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
        game.tick(1);
        double speed = bare.m_21051_(Attributes.f_22279_).m_22135_();
        // 0.1 is vanilla's base walking speed, unchanged for a player wearing no armour.
        assertEquals(0.1, speed, 1e-9);
        // The armoured player's two pieces lower its speed below the bare player's.
        assertTrue(armoured.m_21051_(Attributes.f_22279_).m_22135_() < speed);
        assertEquals(0.5, bare.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get()).m_22135_(), 1e-9);
        sprintToEmpty(game, bare);
        game.tick(1);
        // Empty stamina halves the speed from 0.1 to 0.05.
        assertEquals(0.05, bare.m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
    }
}
