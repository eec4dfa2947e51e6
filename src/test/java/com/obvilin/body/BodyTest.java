package com.obvilin.body;

import static com.obvilin.body.Wounds.bleed;
import static com.obvilin.TestGame.data;
import static com.obvilin.body.Wounds.part;
import static com.obvilin.body.Wounds.source;
import static com.obvilin.body.Wounds.treat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.client.ClientStaminaHudState;
import com.obvilin.effect.ObviLinEffects;
import com.obvilin.item.ObviLinItems;
import com.obvilin.stamina.IObviLinData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import org.junit.jupiter.api.Test;

/** The body in the living tick: preparation, reconciliation, recovery, status effects, downed state, heals, sleep. */
class BodyTest {
    private static final EntityType<Slime> SLIME = new EntityType<>(new ResourceLocation("slime"), new EntityDimensions(1.0F, 1.0F));

    private static double legDamage(ServerPlayer player) {
        return part(player, BodyPart.LEFT_LEG).getDamageHp() + part(player, BodyPart.RIGHT_LEG).getDamageHp();
    }

    @Test
    void livingTickPreparesBodyReconcilesHealthAndRunsRecoveryAndTourniquet() {
        TestGame game = new TestGame();
        Zombie zombie = game.zombie(3, 64, 3, 0);
        assertEquals(Math.round(zombie.m_21233_()), BodyDamageManager.totalBodyMaxHealthHp(data(zombie)), 1e-6);
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        // Health set from outside is put back to what the body holds.
        player.m_21153_(5.0F);
        game.tick(1);
        assertEquals(20.0F, player.m_21223_());
        // A light fall wound heals by itself: 0.1 HP per leg on every 6000th tick (watched just
        // before vanilla's own regeneration would first fire, which the mod's mixin stops in game).
        game.tick((int) (5995 - game.level.m_46467_()));
        player.m_6469_(source(game, DamageTypes.f_268671_), 2.0F);
        double legDamage = legDamage(player);
        game.tick(4);
        assertEquals(legDamage, legDamage(player), 1e-9);
        game.tick(1);
        double healed = legDamage - legDamage(player);
        assertTrue(legDamage > 0.0 && healed > 0.09 && healed < 0.21, "healed " + healed);
        // A tourniquet stops the limb's bleeding but costs it 1 HP after 4800 ticks (other wounds
        // treated with the kit, and no food for vanilla regeneration).
        BodyPart limb = bleed(game, player, BodyPart::isTourniquetEligible);
        for (BodyPart other : BodyPart.values()) {
            if (other != limb && part(player, other).getLocalBleeding() > 0.001) {
                treat(game, player, ObviLinItems.CHIRURGEONS_KIT.get(), other, 55);
                player.m_21253_();
            }
        }
        treat(game, player, ObviLinItems.LEATHER_TOURNIQUET.get(), limb, 75);
        assertEquals(DressingType.TOURNIQUET, part(player, limb).getDressing().getDressingType());
        player.m_36324_().m_38705_(17);
        double damage = part(player, limb).getDamageHp();
        game.tick(4810);
        assertTrue(player.m_6084_());
        assertEquals(Math.min(damage + 1.0, part(player, limb).getMaxHealthHp()), part(player, limb).getDamageHp(), 1e-6);
    }

    @Test
    void hitsAndThresholdsKeepStatusEffectsInStep() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        // A hard fall wrecks both legs: leg trauma shows as the mod's slowness, wounds as wounded.
        player.m_6469_(source(game, DamageTypes.f_268671_), 7.0F);
        game.tick(20);
        assertTrue(player.m_21124_(MobEffects.f_19597_).m_19564_() >= 1);
        assertTrue(player.m_21023_(ObviLinEffects.WOUNDED.get()));
        assertFalse(player.m_21023_(MobEffects.f_19599_));
        // A creature outside the body model is wounded from its health alone: at 10%, level 3
        // with slowness 2 and weakness 1.
        Slime slime = new Slime(SLIME, game.level);
        slime.m_6034_(5, 64, 5);
        game.level.m_7967_(slime);
        slime.m_6710_(player);
        slime.m_21153_(slime.m_21233_() * 0.1F);
        game.tick(20);
        assertEquals(2, slime.m_21124_(ObviLinEffects.WOUNDED.get()).m_19564_());
        assertEquals(2, slime.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(1, slime.m_21124_(MobEffects.f_19613_).m_19564_());
    }

    @Test
    void destroyedTorsoDownsThePlayerUntilItRecovers() {
        TestGame game = new TestGame();
        ServerPlayer attacker = game.player(0, 64, -1.5);
        ServerPlayer victim = game.player(0, 64, 0);
        victim.m_36324_().m_38705_(17); // no vanilla regeneration between the swings
        attacker.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        attacker.m_146926_(20.0F);
        game.tick(15);
        for (int swing = 0; swing < 12 && !BodyDamageManager.isTorsoDestroyed(data(victim)); swing++) {
            attacker.m_5706_(victim);
            game.tick(15);
        }
        assertTrue(BodyDamageManager.isTorsoDestroyed(data(victim)) && victim.m_6084_());
        // Downed: crawling, no sprint, no jump; the client is told as well.
        assertEquals(Pose.SWIMMING, victim.m_20089_());
        victim.m_6858_(true);
        victim.m_6862_(true);
        game.tick(1);
        victim.m_6862_(false);
        assertFalse(victim.m_20142_());
        assertTrue(victim.m_20184_().f_82480_ <= 0.0);
        assertTrue(ClientStaminaHudState.isBodyDowned());
        // Healing goes to the torso first; half a point of torso health lets the player rise.
        victim.m_5634_(4.0F);
        game.tick(1);
        assertEquals(Pose.STANDING, victim.m_20089_());
        assertFalse(BodyDownedManager.isDowned(victim));
    }

    @Test
    void healsAreScaledAndPlacedOntoInjuredParts() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        player.m_6469_(source(game, DamageTypes.f_268671_), 4.0F);
        float health = player.m_21223_();
        double legs = legDamage(player);
        // An outside heal keeps 30% and lands on the injured legs (no torso damage to take it first).
        player.m_5634_(4.0F);
        assertEquals(health + 1.2F, player.m_21223_(), 1e-4);
        assertEquals(legs - 1.2, legDamage(player), 1e-6);
    }

    @Test
    void wakingInDaylightAfterSleepRestoresBodyHealth() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        // Hungry enough that vanilla regeneration (cancelled by the mod's mixin in game) is slow.
        player.m_36324_().m_38705_(18);
        player.m_36324_().m_38717_(0.0F);
        player.m_6469_(source(game, DamageTypes.f_268530_), 4.0F);
        IObviLinData data = data(player);
        double shock = data.getSystemicShockHp();
        assertTrue(shock > 1.0);
        // Too short a sleep does nothing.
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(player));
        game.tick(60);
        shock = data.getSystemicShockHp();
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(player));
        assertEquals(shock, data.getSystemicShockHp());
        // A full sleep ending in daylight restores two recovery pulses, 0.2 HP.
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(player));
        game.tick(100);
        shock = data.getSystemicShockHp();
        float health = player.m_21223_();
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(player));
        assertEquals(shock - 0.2, data.getSystemicShockHp(), 1e-6);
        assertTrue(player.m_21223_() > health);
        // Waking at night restores nothing.
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(player));
        game.tick(100);
        game.level.m_8615_(13000);
        shock = data.getSystemicShockHp();
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(player));
        assertEquals(shock, data.getSystemicShockHp());
    }
}
