/*
 * Checks how Iron & Blood's combat rules act on Epic Fight's systems. It covers: guard holding
 * charged to and limited by stamina, the Guard skill granted on both server and client, a damage
 * floor for hits landing in a mob's attack wind-up or recovery, zero-damage weapon contacts still
 * counted, and medical treatment holding the player out of Epic Fight mode for a while. Damage is
 * observed through ObviLinDamageEvent collected in HITS. Timing is driven with game.tick, reading
 * the mob's animation through its patch.
 */
package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static com.obvilin.compat.EpicFightStaminaTest.patch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyPart;
import com.obvilin.body.Wounds;
import com.obvilin.combat.GuardRecovery;
import com.obvilin.combat.ZeroPowerContact;
import com.obvilin.item.ObviLinItems;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.IObviLinData;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.EpicFightSkills;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Job 75 with Epic Fight installed: its guard, skills, attack phases, weak contacts and the medical mode switch. */
class EpicFightCombatTest {
    /**
     * Static and shared by all instances, with the listener added once in the static block. Tests
     * therefore clear it right before the action they measure.
     */
    static final List<ObviLinDamageEvent> HITS = new ArrayList<>();
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, HITS::add);
    }

    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @Test
    void guardObeysEligibilityAndCostsStaminaWithFeedback() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        Zombie zombie = game.zombie(0, 64, 2, 180);
        game.tick(2);
        ServerPlayerPatch patch = patch(player);
        // Raising the guard must succeed, and it is held for ten ticks before the zombie strikes.
        assertTrue(patch.startHolding(SkillSlots.GUARD));
        game.tick(10);
        IObviLinData stamina = data(player);
        double before = stamina.getStamina();
        // Cleared so the spark check sees only this blow's particles.
        game.level.particles.clear();
        zombie.m_7327_(player);
        // Epic Fight blocked it; Iron & Blood charged the guard, gave the block's sound and sparks, staggered the zombie.
        assertEquals(20.0F, player.m_21223_());
        assertTrue(stamina.getStamina() < before);
        assertTrue(game.level.sounds.stream().anyMatch(sound -> sound.sound() == ObviLinSounds.WEAPON_BLOCK.get()));
        assertTrue(game.level.particles.stream().anyMatch(p -> p.options() == ObviLinParticles.BLOCK_SPARK.get()));
        assertTrue(GuardRecovery.isActive(zombie));
        // Out of stamina the guard is not allowed: it is dropped, and the next blow lands.
        stamina.setStamina(0.0);
        // After twenty ticks at zero stamina the held skill is gone.
        game.tick(20);
        assertNull(patch.getHoldingSkill());
        zombie.m_7327_(player);
        assertTrue(player.m_21223_() < 20.0F);
    }

    @Test
    void everyPlayerGetsTheGuardSkill() {
        // Cleared so the tracking message checked below comes from this single tick.
        EpicFightNetworkManager.SENT.clear();
        game.tick(1);
        assertEquals(EpicFightSkills.GUARD, patch(player).getSkillCapability().getSkillContainerFor(SkillSlots.GUARD).getSkill());
        assertTrue(patch(player).getSkillCapability().hasLearned(EpicFightSkills.GUARD));
        // The player's client learned and equipped it too; the players who see it were told.
        LocalPlayerPatch client = EpicFightCapabilities.getEntityPatch(game.client.f_91074_, LocalPlayerPatch.class);
        assertTrue(client.getSkillCapability().hasLearned(EpicFightSkills.GUARD));
        assertEquals(EpicFightSkills.GUARD, client.getSkillCapability().getSkillContainerFor(SkillSlots.GUARD).getSkill());
        assertTrue(EpicFightNetworkManager.SENT.contains("TO_TRACKING SPSetRemotePlayerSkill"));
    }

    /** Ticks until the mob's attack animation is between the two times (seconds). */
    void tickUntilAttackAt(MobPatch<?> mob, float from, float to) {
        // Polls once per tick for at most 60 ticks, and fails if the elapsed time never falls in
        // the half-open range [from, to).
        for (int tick = 0; tick < 60; tick++) {
            Pair<AnimationPlayer, AssetAccessor> playing = mob.getAnimator().findFor(AssetAccessor.class);
            // A null result means no attack animation yet, so the loop keeps waiting.
            if (playing != null && playing.getFirst().getElapsedTime() >= from && playing.getFirst().getElapsedTime() < to) return;
            game.tick(1);
        }
        fail("the attack never reached " + from);
    }

    @Test
    void hitsDuringAnAttacksWindupOrRecoveryTakeALethalityFloor() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        player.m_146926_(15);
        Zombie zombie = game.zombie(0, 64, 2, 180);
        zombie.m_6710_(player);
        MobPatch<?> mob = EpicFightCapabilities.getEntityPatch(zombie, MobPatch.class);
        // The zombie's wind-up is committed from 0.36 s to its hit at 0.5 s, its recovery runs from 0.6 to
        // 0.9 s. The player's Epic Fight attack lands five ticks on, 0.2 s later in the zombie's (which ticks after it).
        tickUntilAttackAt(mob, 0.18F, 0.23F);
        HITS.clear();
        player.m_5706_(zombie);
        game.tick(5);
        // The floor must equal exactly lethality × 0.02; a lethality of 10 would give 0.2 hp.
        assertEquals(HITS.get(0).getLethality() * 0.02, HITS.get(0).getVulnerabilityFloorHp(), 1e-9);
        game.tick(13);
        // Second case: 0.48–0.53 s plus 0.2 s gives 0.68–0.73 s, inside the 0.6–0.9 s recovery,
        // where the floor is 3% of lethality.
        tickUntilAttackAt(mob, 0.48F, 0.53F);
        HITS.clear();
        player.m_5706_(zombie);
        game.tick(5);
        assertEquals(HITS.get(0).getLethality() * 0.03, HITS.get(0).getVulnerabilityFloorHp(), 1e-9);
    }

    @Test
    void weakWeaponContactsStillCount() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        // Weakness with amplifier 1 for 400 ticks, all three flags false.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 1, false, false, false));
        Zombie zombie = game.zombie(0, 64, 2, 180);
        game.tick(2);
        HITS.clear();
        // Weakness leaves the sword nothing to deal; the contact is raised to count as a hit.
        player.m_5706_(zombie);
        // Six ticks let the animation's contact happen; a hit from this player on this zombie must
        // then be in HITS.
        game.tick(6);
        assertTrue(HITS.stream().anyMatch(hit -> hit.getAttacker() == player && hit.getTarget() == zombie));
        // The zero-power contact is no longer pending, so the raised contact was settled rather
        // than left waiting.
        assertFalse(ZeroPowerContact.isPending(player));
    }

    @Test
    void medicalItemsSwitchToVanillaModeAndBack() {
        game.tick(1);
        // The predicate accepts every part, so a bleed on any part gives the bandage something to
        // treat.
        BodyPart wound = Wounds.bleed(game, player, part -> true);
        player.m_36324_().m_38705_(17);
        // After treatment Epic Fight mode must be off, and switching it back on is undone within
        // one tick. It comes back on only after the 100 ticks below.
        Wounds.treat(game, player, ObviLinItems.LINEN_BANDAGE.get(), wound, 5);
        ServerPlayerPatch patch = patch(player);
        assertFalse(patch.isEpicFightMode());
        patch.toEpicFightMode(true);
        game.tick(1);
        assertFalse(patch.isEpicFightMode());
        game.tick(100);
        assertTrue(patch.isEpicFightMode());
    }
}
