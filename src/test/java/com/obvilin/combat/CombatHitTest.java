package com.obvilin.combat;

import static com.obvilin.TestGame.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.api.EffectiveHitType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyPart;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** A player's sword swings and a zombie's blows resolved by the mod's hit pipeline. */
class CombatHitTest {
    static final List<ObviLinDamageEvent> HITS = new ArrayList<>();
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, HITS::add);
    }

    /** A slime type of the test's own (the stand-in has none). */
    static final EntityType<Slime> SLIME = new EntityType<>(new ResourceLocation("iron_and_blood_test", "slime"),
            new EntityDimensions(1.0F, 1.0F));

    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    /** A 20-health zombie two blocks ahead of the player (size variants off), facing the yaw. */
    static Zombie zombie(TestGame game, float yaw, Item chest) {
        boolean variants = ObviLinConfig.ENABLE_SIZE_VARIANTS.get();
        ObviLinConfig.ENABLE_SIZE_VARIANTS.set(false);
        try {
            Zombie zombie = game.zombie(0, 64, 2, yaw);
            if (chest != null) zombie.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
            return zombie;
        } finally {
            ObviLinConfig.ENABLE_SIZE_VARIANTS.set(variants);
        }
    }

    /** Damage held by the given parts (all six when none are given). */
    static double bodyDamage(LivingEntity entity, BodyPart... parts) {
        double total = 0.0;
        for (BodyPart part : parts.length == 0 ? BodyPart.values() : parts) total += data(entity).getBodyPartState(part).getDamageHp();
        return total;
    }

    /** A full-strength swing with the item at the target (pitch 0 aims at the head, 15 at the torso). */
    static ObviLinDamageEvent swing(TestGame game, ServerPlayer player, Item weapon, float pitch, LivingEntity target) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(weapon));
        player.m_146926_(pitch);
        game.tick(25);
        data(player).setStamina(data(player).getMaxStamina());
        HITS.clear();
        player.m_5706_(target);
        return HITS.isEmpty() ? null : HITS.get(HITS.size() - 1);
    }

    @Test
    void job6_swordHitDealsLethalityThroughDefenseAsHpAndStamina() {
        Zombie zombie = zombie(game, 180, null);
        ObviLinDamageEvent hit = swing(game, player, Items.f_42383_, 15, zombie);
        assertEquals(1, HITS.size());
        assertSame(player, hit.getAttacker());
        assertSame(zombie, hit.getTarget());
        assertEquals(6.0F, hit.getOriginalDamage());
        assertEquals(WeaponCategory.SWORD, hit.getWeaponCategory());
        assertEquals(4.0, hit.getLethality(), 1e-6);
        assertEquals(0.8, hit.getPenetration(), 1e-6);
        assertEquals(0.0, hit.getEffectiveDefense());
        assertEquals(EffectiveHitType.NORMAL, hit.getEffectiveHitType());
        assertEquals(4.0, hit.getHpDamage(), 1e-6);
        assertEquals(16.0F, zombie.m_21223_(), 1e-4);
        assertTrue(hit.getStaminaDamage() > 0.0);
        assertEquals(data(zombie).getMaxStamina() - hit.getStaminaDamage(), data(zombie).getStamina(), 1e-6);
    }

    @Test
    void job11_bodyPartsTakeTheHitAndADestroyedHeadKills() {
        // The zombie's blow lands on one of the player's six parts; the player loses what the parts took.
        Zombie zombie = zombie(game, 180, null);
        game.tick(5);
        zombie.m_7327_(player);
        double partDamage = bodyDamage(player);
        assertTrue(partDamage > 0.0);
        assertEquals(20.0 - partDamage, player.m_21223_(), 1e-4);
        // A sword cut to the head ruins it: the hit is made lethal although its own damage is small.
        ObviLinDamageEvent hit = swing(game, player, Items.f_42383_, 0, zombie);
        assertEquals(0.0, data(zombie).getBodyPartState(BodyPart.HEAD).getRemainingHealthHp(), 1e-9);
        assertTrue(hit.getHpDamage() >= 20.0);
        assertTrue(zombie.m_21224_());
        assertTrue(game.level.sounds.stream().anyMatch(s -> s.sound() == ObviLinSounds.BEHEADING.get()));
    }

    @Test
    void job12_nonHumanoidCreatureTakesWeakPointMultiplier() {
        Slime slime = new Slime(SLIME, game.level);
        slime.m_6034_(0, 64, 2);
        game.level.m_7967_(slime);
        ObviLinDamageEvent hit = swing(game, player, Items.f_42383_, 15, slime);
        // A single-core creature is struck either in its critical zone (1.25 x 2.5) or its core (1.0 x 0.9).
        double multiplier = hit.getHpDamage() / hit.getLethality();
        assertTrue(Math.abs(multiplier - 3.125) < 1e-6 || Math.abs(multiplier - 0.9) < 1e-6, "multiplier " + multiplier);
    }

    @Test
    void job13_excludedEntityTypeKeepsVanillaCombat() {
        EntityType<Zombie> type = new EntityType<>(new ResourceLocation("iron_and_blood_test", "excluded_zombie"),
                new EntityDimensions(0.6F, 1.95F));
        Zombie zombie = new Zombie(type, game.level);
        zombie.m_6034_(0, 64, 2);
        zombie.m_146922_(180);
        game.level.m_7967_(zombie);
        assertNull(swing(game, player, Items.f_42383_, 0, zombie));
        // Vanilla: 6 damage less 2 armour points' share.
        assertEquals(20.0F - 6.0F * (1.0F - 0.4F / 25.0F), zombie.m_21223_(), 1e-4);
        assertEquals(20.0F, zombie.m_21233_());
        // Its own blows skip the formula; the player's body still takes the plain 3 damage (at most).
        game.tick(3);
        zombie.m_7327_(player);
        assertTrue(HITS.isEmpty());
        double partDamage = bodyDamage(player);
        assertTrue(partDamage > 0.0 && partDamage <= 3.0);
        assertEquals(20.0 - partDamage, player.m_21223_(), 1e-4);
    }

    @Test
    void job20_armourContactGivesSoundsSparksAndCameraShake() {
        swing(game, player, Items.f_42383_, 15, zombie(game, 180, Items.f_42469_));
        assertTrue(game.level.sounds.stream().anyMatch(s -> s.sound() == ObviLinSounds.ARMOR_SWORD_GLANCE.get()));
        assertTrue(game.level.particles.stream().anyMatch(p -> p.options() == ObviLinParticles.ARMOR_GLANCING_SPARK.get()));
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT CombatFeedbackPacket"));
        // The zombie's blow on the unarmoured player shakes the player's camera as a received hit.
        SimpleChannel.DELIVERED.clear();
        HITS.clear();
        zombie(game, 180, null).m_7327_(player);
        assertFalse(HITS.isEmpty());
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT CombatFeedbackPacket"));
    }
}
