/*
 * Runs a server player through wounds and their care using the shared Wounds helpers. bleed wounds
 * the player with a sword-carrying zombie until a wanted part bleeds. treat holds a full stack of
 * a medical item, checks that the body screen opened, sends the chosen part and keeps ticking.
 * lastMessage and bloodPools read back the outcome. Each test builds its own TestGame and ticks
 * once before acting, then checks body data, effects, chat messages, particles, sounds and the
 * packet log in SimpleChannel.DELIVERED. The packet log is shared, so a test either clears it
 * before the window it inspects or only checks that an entry is present.
 */
package com.obvilin.body;

import static com.obvilin.body.Wounds.bleed;
import static com.obvilin.body.Wounds.bloodPools;
import static com.obvilin.TestGame.data;
import static com.obvilin.body.Wounds.lastMessage;
import static com.obvilin.body.Wounds.part;
import static com.obvilin.body.Wounds.source;
import static com.obvilin.body.Wounds.treat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.client.BodyHealthScreen;
import com.obvilin.client.InventoryBodyStatusButton;
import com.obvilin.effect.ObviLinEffects;
import com.obvilin.item.ObviLinItems;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;
import java.util.List;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Wounds and their care: bleeding, medical items, the body status screen, hemostasis, beheading. */
class WoundCareTest {
    @Test
    void bleedingDrainsHealthOverTimeWithEffectAndBloodPools() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        // Any part is accepted, so bleed returns at the first part whose local bleeding passes
        // 1.0. It throws if 20 hits go by without one, or if the player dies first.
        bleed(game, player, part -> true);
        IObviLinData data = data(player);
        assertTrue(data.getBleedingLevel() > 0);
        // bleed already ticked 25 times after each hit, so the mist from the wounding is on record
        // before the 20 ticks that follow.
        assertTrue(game.level.particles.stream().anyMatch(p -> p.options() == ObviLinParticles.BLOOD_MIST.get()));
        game.tick(20);
        assertTrue(player.m_21023_(ObviLinEffects.BLEEDING.get()));
        player.m_36324_().m_38705_(17);
        // Baselines are taken after the effect check, so the 440-tick window below measures only
        // the bleeding pulses.
        double health = BodyDamageManager.entityHealthFromBody(data);
        double lost = data.getSystemicBloodLossHp();
        int pools = bloodPools(game);
        // Cleared so the contains check below can only match feedback sent during the 440 ticks.
        SimpleChannel.DELIVERED.clear();
        // Level 1 loses 0.1 HP every 40 ticks; every tenth pulse leaves a pool on the ground.
        game.tick(440);
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT CombatFeedbackPacket"), "the pulses' bleeding feedback");
        // 440 ticks hold 11 intervals of 40, so level 1 loses about 1.1 HP. The lower bound of 0.5
        // leaves room for where the first pulse falls in the window.
        assertTrue(data.getSystemicBloodLossHp() > lost + 0.5, "" + data.getSystemicBloodLossHp());
        assertTrue(BodyDamageManager.entityHealthFromBody(data) < health);
        // Eleven pulses in a row always include one that is a multiple of ten, so at least one new
        // pool must appear.
        assertTrue(bloodPools(game) > pools);
    }

    @Test
    void medicalItemsOpenTheBodyScreenAndTreatThePickedPart() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        // Nothing bleeds: the tourniquet has no limb to go on, and no screen opens.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ObviLinItems.LEATHER_TOURNIQUET.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("No limb needs a tourniquet", lastMessage(player));
        // No screen is open on the client.
        assertEquals(null, game.client.f_91080_);
        BodyPart wound = bleed(game, player, part -> true);
        player.m_36324_().m_38705_(17);
        // A bandage on the picked part: applied when the use ends, one bandage spent.
        treat(game, player, ObviLinItems.LINEN_BANDAGE.get(), wound, 5);
        // treat only ticked 5 times, so the use is still running here. The 100 ticks that follow
        // let it finish and apply the dressing.
        assertTrue(player.m_6117_());
        game.tick(100);
        assertEquals(DressingType.LINEN_BANDAGE, part(player, wound).getDressing().getDressingType());
        assertTrue(lastMessage(player).startsWith("Applied Linen Bandage to your "), lastMessage(player));
        // treat started from a full stack, so a count of 15 means exactly one bandage was spent.
        assertEquals(15, player.m_21205_().m_41613_());
        // The kit stabilizes the part after 50 ticks of use, then heals 0.1 HP every 6 ticks.
        double damage = part(player, wound).getDamageHp();
        // 81 ticks cover the 50 ticks of stabilizing plus enough time for six 0.1 HP heals, which
        // is the 0.6 drop checked below.
        treat(game, player, ObviLinItems.CHIRURGEONS_KIT.get(), wound, 81);
        assertEquals(DressingType.TREATED, part(player, wound).getDressing().getDressingType());
        assertEquals(damage - 0.6, part(player, wound).getDamageHp(), 1e-6);
        assertEquals(1, player.m_21205_().m_41773_());
        // Getting hurt ends the treatment.
        player.m_6469_(source(game, DamageTypes.f_268671_), 1.0F);
        assertFalse(player.m_6117_());
    }

    @Test
    void sneakRightClickTakesOffTheWorstDressing() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        // While sneaking, using the bandage means removal. With no dressing anywhere, the only
        // result is the message.
        player.m_20260_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ObviLinItems.LINEN_BANDAGE.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("No dressing to remove", lastMessage(player));
        player.m_20260_(false);
        BodyPart wound = bleed(game, player, part -> true);
        // 105 ticks let the bandage use run to the end, like the 5 plus 100 ticks in the previous
        // test.
        treat(game, player, ObviLinItems.LINEN_BANDAGE.get(), wound, 105);
        assertEquals(DressingType.LINEN_BANDAGE, part(player, wound).getDressing().getDressingType());
        player.m_20260_(true);
        // Removal happens on the use call itself, with no ticks in between, and opens no screen.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(DressingType.NONE, part(player, wound).getDressing().getDressingType());
        assertTrue(lastMessage(player).startsWith("Removed the dressing from your "), lastMessage(player));
        assertEquals(null, game.client.f_91080_);
    }

    @Test
    void inventoryBodyButtonOpensTheStatusScreen() {
        TestGame game = new TestGame();
        game.player(0, 64, 0);
        game.tick(1);
        game.client.m_91152_(new InventoryScreen(game.client.f_91074_));
        // The button is searched for among the inventory screen's children. orElseThrow fails the
        // test if none is there.
        InventoryBodyStatusButton button = (InventoryBodyStatusButton) game.client.f_91080_.m_6702_().stream()
                .filter(child -> child instanceof InventoryBodyStatusButton).findFirst().orElseThrow();
        // Clicked one pixel inside its top-left corner, with button 0.
        button.m_6375_(button.m_252754_() + 1, button.m_252907_() + 1, 0);
        // One tick lets the request reach the server and the reply open the screen, as the two
        // logged packets confirm.
        game.tick(1);
        assertTrue(game.client.f_91080_ instanceof BodyHealthScreen);
        assertTrue(SimpleChannel.DELIVERED.containsAll(List.of("TO_SERVER RequestBodyStatusScreenPacket", "TO_CLIENT OpenBodyTreatmentScreenPacket")));
    }

    @Test
    void sneakingUseWithEmptyHandsPressesTheWoundClosed() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        game.tick(1);
        bleed(game, player, part -> true);
        IObviLinData data = data(player);
        int level = data.getBleedingLevel();
        double stamina = data.getStamina();
        // The client holds use while sneaking, empty-handed and aiming at nothing.
        player.m_20260_(true);
        game.client.f_91074_.m_20260_(true);
        // A block hit built with true counts as a miss, so the client is aiming at nothing.
        game.client.f_91077_ = new BlockHitResult(new Vec3(0, 0, 0), true);
        game.client.f_91066_.f_92095_.press();
        // Two ticks let the held key reach the server and start the channeling.
        game.tick(2);
        assertTrue(HemostasisManager.isChanneling(player));
        game.tick(20);
        assertTrue(data.getStamina() < stamina);
        // Letting go ends the pressure; holding it for the level's full time takes a level off.
        game.client.f_91066_.f_92095_.release();
        game.tick(2);
        assertFalse(HemostasisManager.isChanneling(player));
        // Let go before the full time, so the level stays the same.
        assertEquals(level, data.getBleedingLevel());
        game.client.f_91066_.f_92095_.press();
        // The full times are 60, 100 and 200 ticks for levels 1, 2 and 3. The two extra ticks
        // cover the key reaching the server, as with the first press.
        game.tick(level == 1 ? 62 : level == 2 ? 102 : 202);
        assertTrue(data.getBleedingLevel() < level);
    }

    @Test
    void deathByHeadBlowPlaysBeheadingAndLeavesABloodPool() {
        TestGame game = new TestGame();
        // The attacker stands 1.2 blocks in front of the victim. The zombie is a separate entity
        // whose death later has nothing to do with the head.
        ServerPlayer attacker = game.player(0, 64, -1.2);
        attacker.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        ServerPlayer victim = game.player(0, 64, 0);
        Zombie zombie = game.zombie(3, 64, 3, 0);
        // 15 ticks pass before the swing so that it lands as a full swing.
        game.tick(15);
        // A full swing at eye height takes the head.
        attacker.m_5706_(victim);
        assertFalse(victim.m_6084_());
        assertTrue(BodyDamageManager.isHeadDestroyed(data(victim)));
        assertEquals(1, beheadings(game));
        // The body leaves a growing pool of blood.
        int pools = bloodPools(game);
        game.tick(40);
        assertTrue(bloodPools(game) > pools);
        // Any other death is silent.
        zombie.m_6469_(zombie.m_269291_().m_287172_(), Float.MAX_VALUE);
        assertFalse(zombie.m_6084_());
        assertEquals(1, beheadings(game));
    }

    /**
     * Counts BEHEADING sounds the test level has recorded. The count builds up over the whole
     * game, so checks compare it with a fixed total.
     */
    private static long beheadings(TestGame game) {
        return game.level.sounds.stream().filter(sound -> sound.sound() == ObviLinSounds.BEHEADING.get()).count();
    }
}
