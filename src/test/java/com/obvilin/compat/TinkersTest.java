/*
 * Checks that this mod leaves alone the mobs that Tinkers' Emergence already armed while still
 * equipping the rest. It also checks that a Tinkers' Construct tool projectile counts as a hit
 * with the weapon its thrower held. A static listener collects every ObviLinDamageEvent into HITS,
 * which the projectile test clears before ticking.
 */
package com.obvilin.compat;

import static com.obvilin.TestGame.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.config.ObviLinConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;
import slimeknights.tconstruct.library.entity.ToolProjectile;

/** Tinkers' Emergence installed (it arms some spawning mobs); a Tinkers' Construct projectile. */
class TinkersTest {
    static final List<ObviLinDamageEvent> HITS = new ArrayList<>();
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, HITS::add);
    }

    final TestGame game = new TestGame();

    @Test
    void job80_equipmentOnlyForMobsTinkersEmergenceLeftAlone() {
        // Both chances are set to 1.0, so every zombie this mod equips gets both armour and a
        // weapon; the old values come back in finally.
        List<Runnable> restore = List.of(set(ObviLinConfig.HUMANOID_ARMOR_CHANCE, 1.0),
                set(ObviLinConfig.HUMANOID_WEAPON_CHANCE, 1.0));
        int applied = 0;
        try {
            for (int i = 0; i < 8; i++) {
                Zombie zombie = new Zombie(game.level);
                assertTrue(zombie.spawn(MobSpawnType.COMMAND));
                // Emergence marks the mobs it armed with this tag.
                boolean byEmergence = zombie.m_19880_().contains("tconstruct_emergence_applied");
                // Every layout of this mod's pool has a chestplate.
                assertEquals(byEmergence, zombie.m_6844_(EquipmentSlot.CHEST).m_41619_());
                // A main-hand item is present either way, from Emergence or from this mod.
                assertFalse(zombie.m_6844_(EquipmentSlot.MAINHAND).m_41619_());
                applied += byEmergence ? 1 : 0;
            }
        } finally {
            restore.forEach(Runnable::run);
        }
        // Across 8 spawns, at least one but not all must come from Emergence, so both paths are
        // exercised.
        assertTrue(applied > 0 && applied < 8, "applied " + applied);
    }

    @Test
    void tinkersProjectileHitsWithTheWeaponItsThrowerHeld() {
        ServerPlayer player = game.player(0, 64, 0);
        Zombie zombie = game.zombie(0, 64, 3, 180);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        // The projectile is created while the player holds the item, and the hand is emptied on
        // the next line, so the SWORD category below can only come from what the projectile kept
        // at creation.
        game.level.m_7967_(new ToolProjectile(game.level, player, 4.0F));
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Cleared after setup, so only hits from the ticks below are counted.
        HITS.clear();
        game.tick(3);
        assertEquals(1, HITS.size());
        assertEquals(zombie, HITS.get(0).getTarget());
        assertEquals(WeaponCategory.SWORD, HITS.get(0).getWeaponCategory());
    }
}
