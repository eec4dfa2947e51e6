/*
 * Sends the player and armoured zombies damage that does not come from a weapon swing and checks
 * where the mod routes it: a fall onto the legs, unattributed damage across the body, bleeding
 * into systemic blood loss, and blasts and spells only partly against armour defense. Damage
 * sources are built by id from the level's damage-type registry. A separate test captures
 * System.err to check the combat and slow-processing debug logs, restoring the stream and the
 * config switches afterwards.
 */
package com.obvilin.combat;

import static com.obvilin.TestGame.data;
import static com.obvilin.combat.CombatHitTest.swing;
import static com.obvilin.combat.CombatHitTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.body.BodyPart;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.sound.ObviLinSounds;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Damage outside the weapon formula (falls, unattributed, bleeding, kill, blasts, spells) and the debug log. */
class DamageRoutingTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    /**
     * Resolves a damage type by its id from the level's registry and wraps it in a DamageSource;
     * an id without a namespace falls in the default one, so "test:spell_magic" is the only entry
     * from another namespace.
     */
    DamageSource source(String type) {
        return new DamageSource(game.level.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(type))));
    }

    /**
     * With no parts given, the shared helper sums all six.
     */
    double bodyDamage(BodyPart... parts) {
        return CombatHitTest.bodyDamage(player, parts);
    }

    /**
     * Fills the EquipmentSlot entries at ordinals 2 to 5 from the array in order, so the item list
     * and the slot order must stay aligned; the zombie faces the player, so hits come from the
     * front.
     */
    Zombie netherite() {
        Zombie zombie = zombie(game, 180, null);
        Item[] set = {Items.f_42483_, Items.f_42482_, Items.f_42481_, Items.f_42480_};
        for (int i = 0; i < 4; i++) zombie.m_8061_(EquipmentSlot.values()[i + 2], new ItemStack(set[i]));
        return zombie;
    }

    @Test
    void job14_environmentalAndUnattributedDamageIsSpreadOverTheBody() {
        // A 6-point fall lands on the legs with 0.6 + 0.006 x 6 of its energy.
        player.m_6469_(source("fall"), 6.0F);
        // The legs take 3.8 in total, health falls by exactly that amount, and head and torso stay
        // untouched.
        assertEquals(3.8, bodyDamage(BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG), 1e-6);
        assertEquals(20.0F - 3.8F, player.m_21223_(), 1e-4);
        assertEquals(0.0, bodyDamage(BodyPart.HEAD, BodyPart.TORSO));
        // Hits are spaced 11 ticks apart so that each lands after the cooldown following the
        // previous hurt and is taken in full.
        game.tick(11);
        double before = bodyDamage();
        float health = player.m_21223_();
        player.m_6469_(source("generic"), 2.0F);
        // Unattributed damage is spread over the parts: their total rises by the full 2 points and
        // health drops by the same 2.
        assertEquals(2.0, bodyDamage() - before, 1e-6);
        assertEquals(health - 2.0F, player.m_21223_(), 1e-4);
        game.tick(11);
        before = bodyDamage();
        double bloodLoss = data(player).getSystemicBloodLossHp();
        player.m_6469_(BleedingDamage.source(game.level), 1.0F);
        // Bleeding goes only into systemic blood loss; the parts' total stays where it was.
        assertEquals(bloodLoss + 1.0, data(player).getSystemicBloodLossHp(), 1e-6);
        assertEquals(before, bodyDamage(), 1e-6);
        game.tick(11);
        player.m_6469_(player.m_269291_().m_287172_(), 1.0F);
        // Even 1 point from this last source leaves the player dead.
        assertTrue(player.m_21224_());
    }

    @Test
    void job15_explosionsMeetAThirdOfDefenseAndMagicPartlyBypassesIt() {
        // Netherite (defense about 22) meets a 20-point blast that vanilla armour already cut to 5.6: at 30%
        // of the defense about 4.1 gets through (at full defense it would be about 1).
        Zombie plated = netherite();
        plated.m_6469_(source("explosion"), 20.0F);
        // A fresh zombie starts at 20 health, so health lost equals damage taken.
        float blast = 20.0F - plated.m_21223_();
        assertTrue(blast > 3.7F && blast < 4.6F, "blast " + blast);
        assertTrue(game.level.sounds.stream().anyMatch(s -> s.sound() == ObviLinSounds.ARMOR_STRIKE.get()));
        // A spell: half of it passes netherite whole, the other half meets its defense.
        Zombie netherite = netherite();
        netherite.m_6469_(source("test:spell_magic"), 10.0F);
        float lost = 20.0F - netherite.m_21223_();
        // Worked bounds: half of the 10 points, 5, bypasses defense, so the loss exceeds 4.9; the
        // half that meets defense is only partly cut, which keeps the total under 7.5.
        assertTrue(lost > 4.9F && lost < 7.5F, "lost " + lost);
    }

    @Test
    void job23_debugSwitchesLogHitsAndSlowEntityProcessing() {
        // System.err is kept aside and replaced by an auto-flushing stream into a buffer, so every
        // log line written during the swing can be read back.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        ObviLinConfig.DEBUG_COMBAT_LOG.set(true);
        ObviLinConfig.DEBUG_SLOW_ENTITY_PROCESSING.set(true);
        double threshold = ObviLinConfig.SLOW_ENTITY_PROCESSING_THRESHOLD_MS.get();
        // A threshold of 0 ms makes any entity's processing time count as slow, so the
        // slow-processing log is sure to fire.
        ObviLinConfig.SLOW_ENTITY_PROCESSING_THRESHOLD_MS.set(0.0);
        try {
            swing(game, player, Items.f_42383_, 15, zombie(game, 180, null));
        } finally {
            System.setErr(err);
            ObviLinConfig.DEBUG_COMBAT_LOG.set(false);
            ObviLinConfig.DEBUG_SLOW_ENTITY_PROCESSING.set(false);
            ObviLinConfig.SLOW_ENTITY_PROCESSING_THRESHOLD_MS.set(threshold);
        }
        // The player's swing must be logged; nothing in this swing may be logged as environmental
        // damage.
        assertTrue(log.toString().contains("ObviLin hit: Player -> "), log.toString());
        assertTrue(log.toString().contains("subsystem=health_override"));
        assertFalse(log.toString().contains("ObviLin hit: environment"));
    }
}
