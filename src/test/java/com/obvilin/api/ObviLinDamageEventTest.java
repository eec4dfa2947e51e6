package com.obvilin.api;

import static com.obvilin.TestGame.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.body.BodyPart;
import com.obvilin.combat.ZeroPowerContact;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.event.CommonForgeEvents;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.stamina.IObviLinData;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** The public API: listeners of ObviLinDamageEvent reshape a hit; the static hooks other combat mods call. */
class ObviLinDamageEventTest {
    static final List<ObviLinDamageEvent> HITS = new ArrayList<>();
    static Consumer<ObviLinDamageEvent> listener = event -> { };
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, event -> {
            HITS.add(event);
            listener.accept(event);
        });
    }

    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    /** A 20-health zombie (no size variant) two blocks ahead, facing the player. */
    Zombie zombie() {
        boolean variants = ObviLinConfig.ENABLE_SIZE_VARIANTS.get();
        ObviLinConfig.ENABLE_SIZE_VARIANTS.set(false);
        try {
            return game.zombie(0, 64, 2, 180);
        } finally {
            ObviLinConfig.ENABLE_SIZE_VARIANTS.set(variants);
        }
    }

    /** A full-strength sword cut at the zombie's torso, with the listener in place. */
    Zombie cut(Consumer<ObviLinDamageEvent> edit) {
        Zombie zombie = zombie();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        player.m_146926_(15);
        game.tick(25);
        data(player).setStamina(data(player).getMaxStamina());
        listener = edit;
        try {
            player.m_5706_(zombie);
        } finally {
            listener = event -> { };
        }
        return zombie;
    }

    @Test
    void job73_listenersChangeHpStaminaFloorLevelsAndHitType() {
        Zombie spared = cut(event -> {
            event.setHpDamage(0.0);
            event.setStaminaDamage(-2.5);
        });
        assertEquals(0.0, HITS.get(HITS.size() - 1).getStaminaDamage());
        assertEquals(20.0F, spared.m_21223_());
        assertEquals(data(spared).getMaxStamina(), data(spared).getStamina(), 1e-9);

        assertEquals(13.0F, cut(event -> event.setHpDamage(7.0)).m_21223_(), 1e-4);

        // The floor keeps the whole hit on the struck part (the torso) instead of spreading it.
        double spread = data(cut(event -> { })).getBodyPartState(BodyPart.TORSO).getDamageHp();
        double floored = data(cut(event -> event.setVulnerabilityFloorHp(4.0))).getBodyPartState(BodyPart.TORSO).getDamageHp();
        assertTrue(spread < 3.0 && floored > spread + 1.0, spread + " -> " + floored);

        game.level.particles.clear();
        cut(event -> { });
        assertFalse(game.level.particles.stream().anyMatch(p -> p.options() == ObviLinParticles.BLOOD_MIST.get()));
        cut(event -> event.setTriggeredBleedingLevel(5));
        assertEquals(3, HITS.get(HITS.size() - 1).getTriggeredBleedingLevel());
        assertTrue(game.level.particles.stream().anyMatch(p -> p.options() == ObviLinParticles.BLOOD_MIST.get()));

        // A hit re-typed as guarded is kept off the body: the HP is taken whole, no part is hurt.
        Zombie guarded = cut(event -> event.setEffectiveHitType(EffectiveHitType.GUARDED));
        assertEquals(16.0F, guarded.m_21223_(), 1e-4);
        assertEquals(0.0, data(guarded).getBodyPartState(BodyPart.TORSO).getDamageHp());
    }

    @Test
    void job74_staticHooksForExternalGuards() {
        Zombie zombie = zombie();
        DamageSource blow = zombie.m_269291_().m_269333_(zombie);
        game.tick(1);
        IObviLinData stamina = data(player);

        // Guard stamina for a blow another combat system stopped: stamina only, at least half a percent.
        double before = stamina.getStamina();
        SimpleChannel.DELIVERED.clear();
        assertTrue(CommonForgeEvents.applyExternalEpicFightGuardStamina(zombie, player, blow, 3.0F));
        assertTrue(before - stamina.getStamina() >= stamina.getMaxStamina() * 0.005 - 1e-9);
        assertEquals(20.0F, player.m_21223_());
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT StaminaSyncPacket"));

        // A pending zero-power contact resolves once as a guarded hit.
        HITS.clear();
        assertFalse(CommonForgeEvents.processExternalZeroPowerGuardContact(zombie, player, blow));
        ZeroPowerContact.mark(zombie);
        assertTrue(CommonForgeEvents.processExternalZeroPowerGuardContact(zombie, player, blow));
        assertEquals(BlockType.GUARD, HITS.get(0).getBlockType());
        assertEquals(EffectiveHitType.GUARDED, HITS.get(0).getEffectiveHitType());
        assertEquals(0.0, HITS.get(0).getHpDamage());
        assertFalse(CommonForgeEvents.processExternalZeroPowerGuardContact(zombie, player, blow));

        // Block feedback: sparks and a guard shake for the defender, once per tick.
        game.tick(1);
        game.level.particles.clear();
        SimpleChannel.DELIVERED.clear();
        CommonForgeEvents.playExternalBlockFeedback(zombie, player, blow, true);
        long sparks = game.level.particles.stream().filter(p -> p.options() == ObviLinParticles.BLOCK_SPARK.get()).count();
        CommonForgeEvents.playExternalBlockFeedback(zombie, player, blow, true);
        assertTrue(sparks > 0);
        assertEquals(sparks, game.level.particles.size());
        assertEquals(List.of("TO_CLIENT CombatFeedbackPacket"), SimpleChannel.DELIVERED);
        float volume = CommonForgeEvents.resolveExternalBlockSoundVolume(blow);
        assertTrue(volume >= 0.7F && volume <= 1.85F, "volume " + volume);

        // Out of stamina the defender cannot guard, so nothing is charged.
        stamina.setStamina(0.0);
        stamina.setBroken(true);
        assertFalse(CommonForgeEvents.applyExternalEpicFightGuardStamina(zombie, player, blow, 3.0F));
        assertFalse(CommonForgeEvents.isWithinPerfectProjectileGuardWindow(player));
    }
}
