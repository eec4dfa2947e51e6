/*
 * These tests spawn, kill and hurt mobs in a TestGame level and check what the mod changes. They
 * cover equipment added or stripped by spawn type, spawns cancelled by per-type keep shares, item
 * drops filtered for spawner mobs and scaled by a size debug command, and experience scaled by a
 * combat score. Each config change goes through TestGame.set, which returns a Runnable that puts
 * the old value back, and those restores run in finally. Drops are read from every ItemEntity in
 * the level, so a test removes leftover item entities before a kill whose drops it counts.
 */
package com.obvilin.entity;

import static com.obvilin.TestGame.data;
import static com.obvilin.TestGame.set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.config.ObviLinConfig;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

/** Spawn equipment and thinning, death drops and experience. */
class SpawnsAndDropsTest {
    /**
     * A hand-built entity type with its own id and a 1.4 by 2.7 box, passed to each IronGolem
     * these tests construct.
     */
    private static final EntityType<IronGolem> GOLEM = new EntityType<>(new ResourceLocation("tworld", "golem"), new EntityDimensions(1.4F, 2.7F));

    /**
     * JUnit's default lifecycle makes a new test-class instance per test method, so each test gets
     * its own game and level.
     */
    private final TestGame game = new TestGame();

    @Test
    void job45HostileHumanoidsEquippedOnSpawnAndSpawnerMobsStripped() {
        // Chances of 1.0 make the outcome deterministic, and a spawner share of 1.0 keeps the
        // spawner spawn so its stripping can be checked; at 0.0 spawn would return false, as the
        // next test shows.
        List<Runnable> restore = List.of(set(ObviLinConfig.HUMANOID_ARMOR_CHANCE, 1.0),
                set(ObviLinConfig.HUMANOID_WEAPON_CHANCE, 1.0), set(ObviLinConfig.SPAWNER_SPAWN_MULTIPLIER, 1.0));
        try {
            Zombie armed = new Zombie(game.level);
            armed.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
            assertTrue(armed.spawn(MobSpawnType.EVENT));
            // Every built-in layout has a chestplate; the axe the game gave is kept but worn.
            ItemStack chest = armed.m_6844_(EquipmentSlot.CHEST);
            // Two items are accepted because which built-in layout is picked is not fixed.
            assertTrue(chest.m_150930_(Items.f_42465_) || chest.m_150930_(Items.f_42469_), chest.toString());
            assertTrue(armed.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42386_));
            for (ItemStack stack : List.of(chest, armed.m_6844_(EquipmentSlot.MAINHAND))) {
                double condition = DurabilityUtil.condition(stack);
                // Both the added chest piece and the stack that was set before spawning must have
                // a DurabilityUtil condition between 0.10 and 0.90.
                assertTrue(condition >= 0.10 && condition <= 0.90, "condition " + condition);
            }

            Zombie fromSpawner = new Zombie(game.level);
            fromSpawner.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
            fromSpawner.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
            // Two slots were filled before this SPAWNER spawn, yet every slot must end empty even
            // with both equipment chances at 1.0.
            assertTrue(fromSpawner.spawn(MobSpawnType.SPAWNER));
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                assertTrue(fromSpawner.m_6844_(slot).m_41619_(), slot.name());
            }
        } finally {
            // Runs even when an assertion throws, so the changed chances and multiplier never leak
            // into other tests.
            restore.forEach(Runnable::run);
        }
    }

    @Test
    void job46SpawnKeptByChancePerSpawnTypeAndSpawnerMobsMarked() {
        // A keep share of 0.0 for night (NATURAL) and spawner spawns cancels them; the structure
        // share of 1.0 keeps every STRUCTURE spawn.
        List<Runnable> restore = List.of(set(ObviLinConfig.NIGHT_SPAWN_MULTIPLIER, 0.0),
                set(ObviLinConfig.SPAWNER_SPAWN_MULTIPLIER, 0.0), set(ObviLinConfig.STRUCTURE_SPAWN_MULTIPLIER, 1.0));
        try {
            Zombie night = new Zombie(game.level);
            assertFalse(night.spawn(MobSpawnType.NATURAL));
            // A cancelled spawn leaves the zombie out of the level's entity list.
            assertFalse(game.level.entities().contains(night));
            Zombie fromSpawner = new Zombie(game.level);
            assertFalse(fromSpawner.spawn(MobSpawnType.SPAWNER));
            assertTrue(data(fromSpawner).isSpawnedFromSpawner(), "marked even when the spawn is cancelled");
            assertTrue(new Zombie(game.level).spawn(MobSpawnType.STRUCTURE), "a keep share of 1 always keeps");
            assertTrue(new Zombie(game.level).spawn(MobSpawnType.COMMAND), "unlisted spawn types are kept");
            // Even with the night share at 0.0 the golem's NATURAL spawn goes through.
            assertTrue(new IronGolem(GOLEM, game.level).spawn(MobSpawnType.NATURAL), "only enemies are thinned");
        } finally {
            restore.forEach(Runnable::run);
        }
    }

    @Test
    void job47DropsFilteredForSpawnerMobsScaledBySizeAndGolemIngotsReplaced() {
        // The share is raised only around the spawn call, because only the spawner mark on the
        // kept zombie matters for the drop rules below.
        Runnable restore = set(ObviLinConfig.SPAWNER_SPAWN_MULTIPLIER, 1.0);
        Zombie zombie = new Zombie(game.level);
        try {
            assertTrue(zombie.spawn(MobSpawnType.SPAWNER));
        } finally {
            restore.run();
        }
        game.command(zombie, "obvilin debug size @s 2.0");
        zombie.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        zombie.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42500_, 10));
        zombie.m_21409_(EquipmentSlot.MAINHAND, 2.0F);
        zombie.m_21409_(EquipmentSlot.OFFHAND, 2.0F);
        kill(zombie);
        // The sword is gone; 10 bones × 2^2.5 ≈ 56.6 becomes 56 or 57.
        List<ItemStack> drops = drops();
        // A single stack remains because the main-hand stack of a spawner mob is filtered out.
        assertEquals(1, drops.size(), drops.toString());
        // 2^2.5 is about 5.657, so 10 bones give about 56.57, and a tolerance under 1 accepts
        // either 56 or 57.
        assertTrue(drops.get(0).m_150930_(Items.f_42500_) && Math.abs(drops.get(0).m_41613_() - 56.6) < 1, drops.toString());

        IronGolem golem = new IronGolem(GOLEM, game.level);
        game.level.m_7967_(golem);
        golem.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42416_, 3));
        golem.m_21409_(EquipmentSlot.OFFHAND, 2.0F);
        // The zombie's bones are still lying in the level; without this removal drops() would
        // count them alongside the golem's drop.
        game.level.entities().stream().filter(e -> e instanceof ItemEntity).forEach(e -> e.m_146870_());
        kill(golem);
        drops = drops();
        assertEquals(1, drops.size(), drops.toString());
        assertTrue(drops.get(0).m_150930_(Items.f_42416_), drops.toString());
        // The golem held 3 of the item, but its drop is replaced by a count between 16 and 25, and
        // no size command was applied to it.
        assertTrue(drops.get(0).m_41613_() >= 16 && drops.get(0).m_41613_() <= 25, drops.toString());

        // Killed with a Looting III sword: the level's seed draws a base of 16 and 5 of the up to 9 extra.
        ServerPlayer player = game.player(0.5, 64, 0.5);
        ItemStack sword = new ItemStack(Items.f_42383_);
        sword.enchantments().put(Enchantments.f_44982_, 3);
        player.m_8061_(EquipmentSlot.MAINHAND, sword);
        IronGolem looted = new IronGolem(GOLEM, game.level);
        game.level.m_7967_(looted);
        game.level.entities().stream().filter(e -> e instanceof ItemEntity).forEach(e -> e.m_146870_());
        // The 0.01 value with the 1.0 hit below makes the killing blow come from a source built
        // from the player, so the sword's Looting level 3 applies.
        looted.m_21153_(0.01F);
        looted.m_6469_(looted.m_269291_().m_269075_(player), 1.0F);
        assertFalse(looted.m_6084_(), "killed");
        drops = drops();
        assertEquals(1, drops.size(), drops.toString());
        // The count comes from draws on the level's seed, so extra random calls earlier in this
        // test can shift it away from 21.
        assertEquals(21, drops.get(0).m_41613_(), drops.toString());
    }

    @Test
    void job48ExperienceScaledByCombatScoreAndClamped() {
        ServerPlayer player = game.player(0.5, 64, 0.5);
        // Zombie: 5 XP. Scale 2 scores about 1.93, × 3.0 base = 5.79 → 28; scale 4 is clamped to ×6 → 30.
        assertEquals(28, experienceOf(player, 2.0));
        assertEquals(30, experienceOf(player, 4.0));
        Runnable restore = set(ObviLinConfig.USE_COMBAT_SCORE_FOR_XP, false);
        try {
            // With the combat-score flag off, the zombie's base 5 XP comes back unscaled even at
            // size 2.
            assertEquals(5, experienceOf(player, 2.0));
        } finally {
            restore.run();
        }
    }

    /**
     * Spawns a zombie 2 blocks from the player, resizes it, lets the player hit it and then kills
     * it, and returns the summed value of every ExperienceOrb in the level; the orbs are then
     * removed so the next call counts only its own.
     */
    private int experienceOf(ServerPlayer player, double scale) {
        Zombie zombie = game.zombie(0.5, 64, 2.0, 180.0F);
        game.command(zombie, "obvilin debug size @s " + scale);
        // The player-sourced hit makes the player the recent attacker, which vanilla requires
        // before a death drops experience.
        zombie.m_6469_(zombie.m_269291_().m_269075_(player), 1.0F);
        kill(zombie);
        // The orbs are only counted after these 20 ticks, which give the death time to finish.
        game.tick(20);
        int total = game.level.entities().stream().filter(e -> e instanceof ExperienceOrb)
                .mapToInt(e -> ((ExperienceOrb) e).m_20801_()).sum();
        game.level.entities().stream().filter(e -> e instanceof ExperienceOrb).forEach(e -> e.m_146870_());
        return total;
    }

    private static void kill(LivingEntity entity) {
        // Damage of Float.MAX_VALUE kills whatever the armour or size; the assertion fails the
        // test if anything stops the death.
        entity.m_6469_(entity.m_269291_().m_287172_(), Float.MAX_VALUE);
        assertFalse(entity.m_6084_(), "killed");
    }

    private List<ItemStack> drops() {
        // Collects the stack of every ItemEntity in the level, including any left from earlier
        // kills in the same test.
        return game.level.entities().stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).m_32055_()).toList();
    }
}
