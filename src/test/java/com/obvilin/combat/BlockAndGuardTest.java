/*
 * Exercises blocking in a TestGame world: a zombie or the player holds SHIELD, one side swings or
 * attacks, and the assertions read the ObviLinDamageEvent collected in CombatHitTest.HITS together
 * with the combat data from TestGame.data. JUnit makes a fresh instance per test, so each test
 * gets its own game and player. CombatHitTest.zombie places the zombie two blocks ahead, and swing
 * strikes after 25 ticks at full stamina. HITS and ObviLinConfig are static and shared with other
 * tests, so HITS is cleared before each action under test and switched config values are restored
 * in finally blocks.
 */
package com.obvilin.combat;

import static com.obvilin.combat.CombatHitTest.HITS;
import static com.obvilin.TestGame.data;
import static com.obvilin.combat.CombatHitTest.swing;
import static com.obvilin.combat.CombatHitTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.api.BlockType;
import com.obvilin.api.EffectiveHitType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Shield blocks, their stamina and wear, arrows against a raised shield, and the attacker's lock after a block. */
class BlockAndGuardTest {
    /** A shield as the game's: raised with a right click, held up to an hour. */
    static final Item SHIELD = new Item(new Item.Properties().m_41503_(336)) {
        // Answers yes only to the shield-block tool action, so any check made through
        // canPerformAction sees this item as a shield and as nothing else.
        @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.SHIELD_BLOCK; }
        @Override public int m_8105_(ItemStack stack) { return 72000; }
        @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BLOCK; }
        @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }
    };

    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    /**
     * Yaw 180 turns the zombie toward the player at the origin and yaw 0 turns its back; the
     * shield goes in the main hand and is raised with the same call the item's use method makes
     * for the player.
     */
    Zombie shieldedZombie(float yaw) {
        Zombie zombie = zombie(game, yaw, null);
        zombie.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SHIELD));
        zombie.m_6672_(InteractionHand.MAIN_HAND);
        return zombie;
    }

    @Test
    void job7_frontalShieldBlockResolvedByTheModAndBadAttackersCancelled() {
        Zombie zombie = shieldedZombie(180);
        ObviLinDamageEvent hit = swing(game, player, Items.f_42383_, 15, zombie);
        assertEquals(BlockType.SHIELD, hit.getBlockType());
        assertEquals(EffectiveHitType.SHIELD_BLOCKED, hit.getEffectiveHitType());
        assertEquals(0.0, hit.getHpDamage());
        assertEquals(20.0F, zombie.m_21223_());
        // Stamina was full before the swing, so what remains must be exactly the maximum less the
        // event's stamina damage.
        assertEquals(data(zombie).getMaxStamina() - hit.getStaminaDamage(), data(zombie).getStamina(), 1e-6);
        assertTrue(DurabilityUtil.condition(zombie.m_21211_()) < 1.0, "shield worn");
        assertTrue(game.level.sounds.stream().anyMatch(s -> s.sound() == ObviLinSounds.WEAPON_BLOCK.get()));
        assertTrue(game.level.particles.stream().anyMatch(p -> p.options() == ObviLinParticles.BLOCK_SPARK.get()));
        // A shield does not cover the back.
        Zombie turned = shieldedZombie(0);
        // Struck from behind, the same swing lands as unblocked and costs the zombie 4 of its 20
        // health, the sword's plain torso damage in open flesh.
        assertEquals(BlockType.NONE, swing(game, player, Items.f_42383_, 15, turned).getBlockType());
        assertEquals(16.0F, turned.m_21223_(), 1e-4);

        // A mob out of stamina loses its attack and breaks.
        Zombie tired = zombie(game, 180, null);
        // The zombie's combat data is initialised first, then drained to zero stamina.
        data(tired).initializeIfNeeded(tired);
        data(tired).setStamina(0.0);
        // HITS is emptied so that an empty list afterwards proves the attack posted no event at
        // all; the player's unchanged health shows no vanilla damage got through either.
        HITS.clear();
        tired.m_7327_(player);
        assertTrue(HITS.isEmpty());
        assertEquals(20.0F, player.m_21223_());
        assertTrue(data(tired).isBroken());

        // A downed player (torso ruined) cannot attack.
        BodyPartState torso = data(player).getBodyPartState(BodyPart.TORSO);
        // Damage equal to the torso's maximum leaves it with nothing remaining.
        torso.setDamageHp(torso.getMaxHealthHp());
        // The zombie lowers its shield first, so a missing hit can only come from the downed
        // player, not from a block.
        zombie.m_5810_();
        HITS.clear();
        player.m_5706_(zombie);
        assertTrue(HITS.isEmpty());
        assertEquals(20.0F, zombie.m_21223_());
    }

    @Test
    void job8_shieldStopsArrowsOnlyWhenFreshlyRaisedCostsStaminaAndNeedsStamina() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SHIELD));
        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        Zombie archer = zombie(game, 180, null);
        // AbstractArrow is abstract, so an empty anonymous subclass with a type of its own stands
        // in for an arrow.
        AbstractArrow arrow = new AbstractArrow(new EntityType<>(new ResourceLocation("arrow"), new EntityDimensions(0.5F, 0.5F)), game.level) {};
        arrow.m_5602_(archer);
        arrow.m_6034_(0, 65, 1);
        // After 5 ticks the shield is freshly raised and stops the arrow; after 10 more, 15 in
        // all, the same arrow is no longer blocked and health drops.
        game.tick(5);
        HITS.clear();
        player.m_6469_(player.m_269291_().m_269418_(arrow, archer), 4.0F);
        assertEquals(BlockType.SHIELD, HITS.get(0).getBlockType());
        assertEquals(20.0F, player.m_21223_());
        game.tick(10);
        HITS.clear();
        player.m_6469_(player.m_269291_().m_269418_(arrow, archer), 4.0F);
        assertEquals(BlockType.NONE, HITS.get(0).getBlockType());
        assertTrue(player.m_21223_() < 20.0F);

        // Without the mod's hit formula a vanilla shield block still costs stamina.
        ObviLinConfig.ENABLE_LETHALITY_PENETRATION.set(false);
        try {
            // By now the shield has been up for 5 + 10 + 25 = 40 ticks, yet with the formula off
            // the zombie's blow still leaves health untouched.
            game.tick(25);
            double stamina = data(player).getStamina();
            float health = player.m_21223_();
            archer.m_7327_(player);
            assertEquals(health, player.m_21223_());
            // The drop must be at least 1% of maximum stamina; the 1e-9 slack absorbs
            // floating-point rounding.
            assertTrue(stamina - data(player).getStamina() >= data(player).getMaxStamina() * 0.01 - 1e-9);
        } finally {
            ObviLinConfig.ENABLE_LETHALITY_PENETRATION.set(true);
        }

        // Out of stamina the shield cannot be raised.
        player.m_5810_();
        data(player).setStamina(0.0);
        data(player).setBroken(true);
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND));
        assertFalse(player.m_6117_());
    }

    /** Whether the player's swing lands on the (no longer blocking) zombie this many ticks after its shield met the player. */
    boolean landsAfterBlock(int raisedTicks, int waitTicks) {
        Zombie zombie = shieldedZombie(180);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        game.tick(raisedTicks);
        // The delivered-packet log is cleared so the check below sees only this swing's packets.
        SimpleChannel.DELIVERED.clear();
        player.m_5706_(zombie);
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT AttackLockPacket"));
        assertTrue(data(player).hasCounterExposedFirstHit());
        // A shield up for 12 ticks or fewer counts as a perfect block; 8 qualifies, 25 does not.
        assertEquals(raisedTicks <= 12, data(player).isPerfectCounterExposed());
        zombie.m_5810_();
        // The shield is lowered before waiting, so whether the second swing lands depends only on
        // the player's lock.
        game.tick(waitTicks);
        player.m_5706_(zombie);
        return zombie.m_21223_() < 20.0F;
    }

    @Test
    void job10_blockLocksTheAttackerTenTicksOrSixteenAfterAPerfectBlock() {
        // Worked timings: a plain block (25 ticks up) locks for 10 ticks, so a swing 12 ticks
        // later lands; a perfect block (8 ticks up) locks for 16, so 12 ticks fails and 17 lands.
        assertTrue(landsAfterBlock(25, 12));
        assertFalse(landsAfterBlock(8, 12));
        // The perfect-guard sound is checked after the perfect block of the second call.
        assertTrue(game.level.sounds.stream().anyMatch(s -> s.sound() == ObviLinSounds.PERFECT_GUARD.get()));
        assertTrue(landsAfterBlock(8, 17));
        // Armour that stops the hit exposes the attacker to a counter but does not lock it.
        SimpleChannel.DELIVERED.clear();
        // The chestplate stops the swing outright (DEFLECTED); that exposes the player to a
        // counter, but no lock packet is sent.
        ObviLinDamageEvent deflected = swing(game, player, Items.f_42383_, 15, zombie(game, 180, Items.f_42469_));
        assertEquals(EffectiveHitType.DEFLECTED, deflected.getEffectiveHitType());
        assertTrue(data(player).hasCounterExposedFirstHit());
        assertFalse(SimpleChannel.DELIVERED.contains("TO_CLIENT AttackLockPacket"));
    }

    @Test
    void job10_perfectBlockExposesTheAttackerToTheDefendersChargedCounter() {
        // Four armour pieces, so any wound below can only come from the exposure floor.
        Zombie zombie = zombie(game, 180, Items.f_42469_);
        zombie.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        zombie.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        zombie.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(SHIELD));
        player.m_146926_(15);
        // 25 ticks charge the player's swing fully; the shield is then raised in the off hand and
        // held 8 ticks, under the 12-tick limit, so the zombie's blow meets a perfect block.
        game.tick(25);
        player.useItem(InteractionHand.OFF_HAND);
        game.tick(8);
        zombie.m_7327_(player);
        assertTrue(data(zombie).isPerfectCounterExposedBy(player));
        // The player lowers the shield before countering.
        player.m_5810_();

        // A fully charged counter: armour stops the sword, the 5% floor of its lethality 4 gets through.
        HITS.clear();
        player.m_5706_(zombie);
        // The last event posted is the one the counter produced.
        ObviLinDamageEvent hit = HITS.get(HITS.size() - 1);
        assertEquals(EffectiveHitType.EXPOSED_TARGET, hit.getEffectiveHitType());
        // 0.2 is 5% of the sword's lethality of 4.
        assertEquals(0.2, hit.getVulnerabilityFloorHp(), 1e-3);
        assertTrue(zombie.m_21223_() < 20.0F, "the floor wounds through the armour");
        assertFalse(data(zombie).isPerfectCounterExposedBy(player), "the exposure is consumed");
    }
}
