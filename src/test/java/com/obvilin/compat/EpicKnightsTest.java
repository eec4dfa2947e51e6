/*
 * Checks Iron & Blood's handling of Epic Knights items with Epic Fight also loaded. It covers:
 * humanoid spawns drawing rusted gear while Epic Knights' own equipping stays off, armour speed
 * set only by this mod's weight, hits and tooltips using this mod's weapon categories and stats,
 * and the Zweihander's block yielding to Epic Fight's guard. stack builds items from the
 * magistuarmory registry namespace and id names them. hitOn returns the latest damage event on a
 * target, and tooltip posts a tooltip event over given lines and returns their text.
 */
package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static com.obvilin.TestGame.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.magistuarmory.EpicKnights;
import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.config.ObviLinConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.EpicFightSkills;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Epic Knights installed (with Epic Fight): its kit on spawning mobs, its armour's slowness, this mod's stats for its items, Epic Fight's guard. */
class EpicKnightsTest {
    /**
     * Collects every damage event for the life of the class; hitOn filters by target identity, so
     * events on other entities do not affect a check.
     */
    static final List<ObviLinDamageEvent> HITS = new ArrayList<>();
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, HITS::add);
    }

    final TestGame game = new TestGame();

    static ObviLinDamageEvent hitOn(Zombie zombie) {
        // The reduce keeps its second argument, so it yields the latest matching event; with no
        // match, orElseThrow fails the test.
        return HITS.stream().filter(hit -> hit.getTarget() == zombie).reduce((first, last) -> last).orElseThrow();
    }

    static ItemStack stack(String path) {
        // Builds a one-item stack from the registry entry magistuarmory:<path>.
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("magistuarmory", path)));
    }

    static String id(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
    }

    @Test
    void job77_hostileHumanoidsSpawnInRustedKitWithShieldWhileItsOwnPassStaysOff() {
        // Both chances are forced to 1.0 so every spawn gets armour and a weapon. set returns the
        // restores that the finally block runs, so the config values do not carry into other
        // tests.
        List<Runnable> restore = List.of(set(ObviLinConfig.HUMANOID_ARMOR_CHANCE, 1.0),
                set(ObviLinConfig.HUMANOID_WEAPON_CHANCE, 1.0));
        int shields = 0;
        try {
            // Twelve spawns sample the kit pool. The offhand is optional, so shields are counted
            // rather than required on each spawn.
            for (int i = 0; i < 12; i++) {
                Zombie zombie = new Zombie(game.level);
                assertTrue(zombie.spawn(MobSpawnType.COMMAND));
                // Every layout of its pool has a chestplate; its own pass would have handed a Zweihander.
                assertTrue(id(zombie.m_6844_(EquipmentSlot.CHEST)).startsWith("magistuarmory:"));
                String weapon = id(zombie.m_6844_(EquipmentSlot.MAINHAND));
                assertTrue(weapon.equals("magistuarmory:rusted_bastardsword") || weapon.equals("magistuarmory:rusted_heavymace"), weapon);
                if (!zombie.m_6844_(EquipmentSlot.OFFHAND).m_41619_()) {
                    assertEquals("magistuarmory:corruptedroundshield", id(zombie.m_6844_(EquipmentSlot.OFFHAND)));
                    shields++;
                }
            }
        } finally {
            restore.forEach(Runnable::run);
        }
        // Epic Knights' own monster equipping stays disabled, and at least one of the twelve
        // spawns must have carried the shield.
        assertFalse(EpicKnights.GENERAL_CONFIG.equipMonsters);
        assertTrue(shields > 0);
    }

    @Test
    void job77_armourSlownessCompensatedAndHiddenSlownessRemoved() {
        ServerPlayer player = game.player(0, 64, 0);
        player.m_8061_(EquipmentSlot.CHEST, stack("jousting_chestplate"));
        player.m_8061_(EquipmentSlot.LEGS, stack("rustedchainmail_leggings"));
        player.m_21008_(InteractionHand.OFF_HAND, stack("corruptedroundshield"));
        // After three ticks the queried effect is absent from the player.
        game.tick(3);
        assertNull(player.m_21124_(MobEffects.f_19597_));
        // Only this mod's armour weight slows the wearer: Epic Knights' own penalties are undone.
        assertEquals(player.m_21051_(Attributes.f_22279_).m_22115_() * ArmorWeightResolver.movementSpeedMultiplier(player),
                player.m_21133_(Attributes.f_22279_), 1e-9);
    }

    @Test
    void job77_itsArmourAndWeaponsGetThisModsStatsAndTooltips() {
        ServerPlayer player = game.player(0, 64, 0);
        Zombie zombie = game.zombie(0, 64, 2, 180);
        player.m_21008_(InteractionHand.MAIN_HAND, stack("rusted_bastardsword"));
        // Twenty-five ticks pass before the swing, and stamina is refilled so the attack cannot be
        // refused for lack of it.
        game.tick(25);
        data(player).setStamina(data(player).getMaxStamina());
        player.m_5706_(zombie);
        // Epic Fight (installed here) lands the swing at its animation's contact.
        game.tick(10);
        // The rusted bastard sword's hit carries the HEAVY_SWORD category.
        assertEquals(WeaponCategory.HEAVY_SWORD, hitOn(zombie).getWeaponCategory());

        // Epic Knights' weight and speed lines in the input are replaced; the result is only the
        // name, Defense 4 and Weight 2.8.
        List<String> helmet = tooltip(stack("rustedchainmail_helmet"), Component.m_237113_("Rusted Chainmail Helmet"),
                Component.m_237110_("kgweight", 8), Component.m_237110_("slowmovementspeed", "-1%"));
        assertEquals(List.of("Rusted Chainmail Helmet", "Defense: 4", "Weight: 2.8"), helmet);
        // The sword's armour-piercing and two-handed lines give way to four lines, with Lethality
        // second and Weight last; the third line is not checked.
        List<String> sword = tooltip(stack("rusted_bastardsword"), Component.m_237113_("Rusted Bastard Sword"),
                Component.m_237110_("armorpiercing", "10%"), Component.m_237110_("twohandedpenalty_1"));
        assertEquals(4, sword.size(), sword.toString());
        assertTrue(sword.get(1).startsWith("Lethality: ") && sword.get(3).startsWith("Weight: "), sword.toString());
    }

    @Test
    void job77_withEpicFightItsWeaponsLeaveTheGuardToEpicFightAndTheGuardPoseIsRestored() {
        ServerPlayer player = game.player(0, 64, 0);
        // Both the server player and the client player hold the Zweihander, because the guard pose
        // checked later is on the client.
        player.m_21008_(InteractionHand.MAIN_HAND, stack("zweihander"));
        game.client.f_91074_.m_21008_(InteractionHand.MAIN_HAND, stack("zweihander"));
        game.tick(2);
        // Epic Fight mode owns the guard: the Zweihander's own block does not start.
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(player.m_6117_());

        // Epic Fight's Guard equipped and raised; on the client the use key held, the player sprinting.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // The Guard skill is placed in its slot directly, before holding starts.
        patch.getSkillCapability().getSkillContainerFor(SkillSlots.GUARD).setSkill(EpicFightSkills.GUARD);
        assertTrue(patch.startHolding(SkillSlots.GUARD));
        game.client.f_91066_.f_92095_.press();
        game.client.f_91074_.m_6858_(true);
        game.zombie(0, 64, 1, 180).m_7327_(player);
        LocalPlayerPatch local = EpicFightCapabilities.getEntityPatch(game.client.f_91074_, LocalPlayerPatch.class);
        // Eleven ticks after the guarded hit the local motion is still IDLE; the twelfth tick
        // brings it to RUN, matching the sprinting client player.
        game.tick(11);
        assertEquals("IDLE", local.currentMotion);
        // 12 ticks after the guard hit the Zweihander's guard pose is restored: Epic Fight's motion is refreshed.
        game.tick(1);
        assertEquals("RUN", local.currentMotion);
        game.client.f_91066_.f_92095_.release();
    }

    static List<String> tooltip(ItemStack stack, Component... lines) {
        // Copies the lines into a mutable list because tooltip listeners add and remove entries,
        // then posts the event with a null player.
        List<Component> tooltip = new ArrayList<>(List.of(lines));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, null, tooltip));
        return tooltip.stream().map(Component::getString).toList();
    }
}
