package com.obvilin.combat;

import static com.obvilin.combat.CombatHitTest.swing;
import static com.obvilin.combat.CombatHitTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Weapon, armour and bow wear kept in item data, its effect on a weapon, and its repair at anvil and grindstone. */
class WearTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    static double wear(ItemStack stack) {
        return (1.0 - DurabilityUtil.condition(stack)) * DurabilityUtil.syntheticMaxDurability(stack);
    }

    /**
     * ItemStack.m_41622_ as the game runs it: the mixin config lists ItemStackNativeWearMixin, whose
     * head injection (not applied here) cancels the call when DurabilityUtil absorbs it.
     */
    void hurtAndBreak(ItemStack stack, int amount) {
        JsonObject mixins = JsonParser.parseReader(new InputStreamReader(WearTest.class
                .getResourceAsStream("/iron_and_blood.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(mixins.getAsJsonArray("mixins").contains(new JsonPrimitive("ItemStackNativeWearMixin")), "the mixin is listed");
        if (!DurabilityUtil.handleNativeHurtAndBreak(stack, amount, player, broken -> { })) {
            stack.m_41622_(amount, player, broken -> { });
        }
    }

    /** The wear one torso swing of the weapon puts on it against the zombie in the given chestplate. */
    double swingWear(Item weapon, Item chest) {
        swing(game, player, weapon, 15, zombie(game, 180, chest));
        return wear(player.m_21205_());
    }

    @Test
    void job21_hitsAndShotsWearItemDataMirroredToDamageAndWearWeakensTheWeapon() {
        // Sword: 1.0 per cut in flesh (mirrored onto the vanilla damage bar); 4.0 x 1.25 when plate stops it.
        assertEquals(1.0, swingWear(Items.f_42383_, null), 1e-6);
        ItemStack sword = player.m_21205_();
        assertEquals(Math.round(wear(sword) / DurabilityUtil.syntheticMaxDurability(sword) * 250), sword.m_41773_());
        // Vanilla's own wear for that hit is absorbed; a later native call becomes wear in item data.
        int shown = sword.m_41773_();
        hurtAndBreak(sword, 1);
        assertEquals(1.0, wear(sword), 1e-6);
        assertEquals(shown, sword.m_41773_());
        hurtAndBreak(sword, 1);
        assertTrue(wear(sword) > 1.0);
        Zombie plated = zombie(game, 180, Items.f_42469_);
        swing(game, player, Items.f_42383_, 15, plated);
        assertEquals(5.0, wear(player.m_21205_()), 1e-6);
        assertTrue(DurabilityUtil.condition(plated.m_6844_(EquipmentSlot.CHEST)) < 1.0);

        // A ruined sword keeps a fifth of its lethality.
        ItemStack ruined = new ItemStack(Items.f_42383_);
        ruined.m_41721_(250);
        player.m_21008_(InteractionHand.MAIN_HAND, ruined);
        game.tick(25);
        TestGame.data(player).setStamina(TestGame.data(player).getMaxStamina());
        CombatHitTest.HITS.clear();
        player.m_5706_(zombie(game, 180, null));
        assertEquals(4.0 * 0.2, CombatHitTest.HITS.get(0).getLethality(), 1e-6);

        ItemStack bow = new ItemStack(Items.f_42411_);
        MinecraftForge.EVENT_BUS.post(new ArrowLooseEvent(player, bow, 0, true));
        assertEquals(0.0, wear(bow));
        MinecraftForge.EVENT_BUS.post(new ArrowLooseEvent(player, bow, 20, true));
        assertTrue(wear(bow) > 0.0);
    }

    @Test
    void materialSetsDamageAndContactWear() {
        // Wooden and golden shovels share attack damage; gold is the stronger material but wears faster on plate.
        ObviLinDamageEvent wood = swing(game, player, Items.f_42421_, 15, zombie(game, 180, null));
        ObviLinDamageEvent gold = swing(game, player, Items.f_42431_, 15, zombie(game, 180, null));
        assertEquals(wood.getOriginalDamage(), gold.getOriginalDamage());
        assertTrue(gold.getLethality() > wood.getLethality());
        // Plate stops a light staff: 4.0 x 1.2 x the material's contact wear.
        assertEquals(4.8 * 1.40, swingWear(Items.f_42421_, Items.f_42469_), 1e-6);
        assertEquals(4.8 * 1.60, swingWear(Items.f_42431_, Items.f_42469_), 1e-6);
    }

    @Test
    void job22_anvilAndGrindstoneRepairWornGear() {
        ItemStack worn = new ItemStack(Items.f_42383_);
        worn.m_41721_(125);
        AnvilUpdateEvent anvil = new AnvilUpdateEvent(worn, new ItemStack(Items.f_42416_), 0);
        MinecraftForge.EVENT_BUS.post(anvil);
        assertEquals(0.85, DurabilityUtil.condition(anvil.getOutput()), 1e-3);
        assertEquals(0.5, DurabilityUtil.condition(worn), 1e-3);
        assertEquals(1, anvil.getCost());
        assertEquals(1, anvil.getMaterialCost());
        AnvilUpdateEvent wrong = new AnvilUpdateEvent(worn, new ItemStack(Items.f_42398_), 0);
        MinecraftForge.EVENT_BUS.post(wrong);
        assertTrue(wrong.getOutput().m_41619_());

        // Sneak-use on a grindstone: refused at half condition, a full restore from 85%.
        BlockPos grindstone = new BlockPos(1, 64, 0);
        game.level.m_46597_(grindstone, Blocks.f_50623_.m_49966_());
        player.m_20260_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, worn);
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, grindstone)));
        ItemStack kept = anvil.getOutput();
        player.m_21008_(InteractionHand.MAIN_HAND, kept);
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, grindstone)));
        assertEquals(1.0, DurabilityUtil.condition(kept));
        assertEquals(0, kept.m_41773_());
        assertTrue(game.level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.f_11998_));
    }
}
