/*
 * Swings the weapon category asserted as SWORD elsewhere at zombies in each kind of chest armour
 * and checks the armour response, the penetration-to-defense ratio and the wound, then tries a
 * staff and a ravager's blow against plate. A second test turns the zombie so the same swing lands
 * from the front, side and back, and compares the scaled defense, stamina damage and hit type.
 * Every swing goes to a fresh zombie at the same spot, and events arrive through the shared
 * CombatHitTest.HITS list.
 */
package com.obvilin.combat;

import static com.obvilin.combat.CombatHitTest.swing;
import static com.obvilin.combat.CombatHitTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.api.DirectionType;
import com.obvilin.api.EffectiveHitType;
import com.obvilin.api.ObviLinDamageEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Outcomes of the hit formula: each armour response against a sword and a heavy staff, and the side a hit comes from. */
class HitOutcomeTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @Test
    void defenseAndPenetrationAgainstEachArmorResponse() {
        // The chestplates and their expected responses are parallel arrays, so each index pairs
        // one chest with one response; null means no chestplate.
        Item[] chests = {null, Items.f_42408_, Items.f_42465_, Items.f_42469_};
        ArmorResponse[] responses = {ArmorResponse.NONE, ArmorResponse.SOFT, ArmorResponse.MAIL, ArmorResponse.HARD};
        List<ObviLinDamageEvent> hits = new ArrayList<>();
        for (int i = 0; i < chests.length; i++) {
            ObviLinDamageEvent hit = swing(game, player, Items.f_42383_, 15, zombie(game, 180, chests[i]));
            assertEquals(responses[i], hit.getArmorResponse());
            // With no chestplate the effective defense is 0.0, and 0.8 / 0.0 is positive infinity
            // in double arithmetic, so the event must report an infinite ratio too; JUnit's delta
            // comparison treats two equal infinities as equal.
            assertEquals(hit.getPenetration() / hit.getEffectiveDefense(), hit.getAttackPenetrationRatio(), 1e-9);
            hits.add(hit);
        }
        // Sword against leather: its penetration meets 60% of the 3 defense and converts part of its lethality.
        assertEquals(1.8, hits.get(1).getEffectiveDefense(), 1e-9);
        // Leather lowers the wound without stopping it: less than the unarmoured hit but still
        // above zero.
        assertTrue(hits.get(0).getHpDamage() > hits.get(1).getHpDamage() && hits.get(1).getHpDamage() > 0.0);
        assertEquals(EffectiveHitType.NORMAL, hits.get(1).getEffectiveHitType());
        // Mail and plate stop a sword's weak ratio entirely.
        assertTrue(hits.get(2).getEffectiveDefense() < hits.get(3).getEffectiveDefense());
        // Indices 2 and 3 are the mail and plate hits; both are stopped with zero hp damage.
        for (ObviLinDamageEvent rigid : hits.subList(2, 4)) {
            assertEquals(0.0, rigid.getHpDamage());
            assertEquals(EffectiveHitType.DEFLECTED, rigid.getEffectiveHitType());
        }
        // A heavy blunt swing (a diamond shovel is a staff) still wounds through plate by impact.
        ObviLinDamageEvent blunt = swing(game, player, Items.f_42389_, 15, zombie(game, 180, Items.f_42469_));
        assertEquals(WeaponCategory.STAFF, blunt.getWeaponCategory());
        assertTrue(blunt.getHpDamage() > 0.0);
        assertEquals(EffectiveHitType.NORMAL, blunt.getEffectiveHitType());
        // A ravager's blow crushes through full plate by impact.
        Item[] plate = {Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // The player wears four plate pieces, slot and item paired by index.
        for (int i = 0; i < plate.length; i++) player.m_8061_(slots[i], new ItemStack(plate[i]));
        Ravager ravager = new Ravager(game.level);
        // The ravager's attribute is set to a base value of 12.0 before it enters the level.
        ravager.m_21051_(Attributes.f_22281_).m_22100_(12.0D);
        ravager.m_6034_(0, 64, 2);
        game.level.m_7967_(ravager);
        // Five ticks pass before the ravager attacks, and HITS is cleared so that its blow is the
        // first event in the list.
        game.tick(5);
        CombatHitTest.HITS.clear();
        ravager.m_7327_(player);
        ObviLinDamageEvent crush = CombatHitTest.HITS.get(0);
        assertEquals(ArmorResponse.HARD, crush.getArmorResponse());
        // Full plate still answers HARD, yet the impact wounds within 0.40 to 0.90.
        assertTrue(crush.getHpDamage() >= 0.40 && crush.getHpDamage() <= 0.90, "impact " + crush.getHpDamage());
    }

    @Test
    void directionFromAttackerPositionAgainstTargetFacing() {
        // With the zombie two blocks ahead of the player, yaw 180 faces the player, 90 presents a
        // flank and 0 turns its back.
        float[] yaws = {180, 90, 0};
        DirectionType[] directions = {DirectionType.FRONT, DirectionType.SIDE, DirectionType.BACK};
        List<ObviLinDamageEvent> hits = new ArrayList<>();
        for (int i = 0; i < yaws.length; i++) {
            // Each zombie wears the leather chestplate, so front defense is above zero and the
            // 0.85 and 0.70 factors are actually tested; with no armour every product would be 0.
            ObviLinDamageEvent hit = swing(game, player, Items.f_42383_, 15, zombie(game, yaws[i], Items.f_42408_));
            assertEquals(directions[i], hit.getDirection());
            hits.add(hit);
        }
        double front = hits.get(0).getEffectiveDefense();
        assertEquals(front * 0.85, hits.get(1).getEffectiveDefense(), 1e-9);
        // Worked factors: side defense is 85% of front and back defense 70%; stamina damage rises
        // by 15% from the side and 30% from the back.
        assertEquals(front * 0.70, hits.get(2).getEffectiveDefense(), 1e-9);
        // A flank or back hit shakes stamina more.
        assertEquals(hits.get(0).getStaminaDamage() * 1.15, hits.get(1).getStaminaDamage(), 1e-9);
        assertEquals(hits.get(0).getStaminaDamage() * 1.30, hits.get(2).getStaminaDamage(), 1e-9);
        // Back defense is lowest, so the back hit wounds more than the frontal one.
        assertTrue(hits.get(2).getHpDamage() > hits.get(0).getHpDamage());
        assertEquals(EffectiveHitType.NORMAL, hits.get(1).getEffectiveHitType());
        // Only the back hit changes the hit type; the side hit stays NORMAL, though it is still
        // flagged as a side attack.
        assertEquals(EffectiveHitType.BACK_ATTACK, hits.get(2).getEffectiveHitType());
        assertTrue(hits.get(2).isBackAttack() && hits.get(1).isSideAttack());
    }
}
