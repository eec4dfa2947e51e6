/*
 * Checks the client-side effects Iron & Blood applies alongside Epic Fight. These are: the
 * player's render hidden after a blood wipe, the local attack animation stopped when a stamina
 * sync marks the player downed, Epic Fight's stamina HUD hidden, armour tooltip lines replaced,
 * and clash sounds kept from the client. Each test has its own TestGame with a server player at
 * the origin, and local() reads the Epic Fight patch of the client's player.
 */
package com.obvilin.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obvilin.TestGame;
import com.obvilin.client.ObviLinKeyMappings;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StaminaSyncPacket;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.events.ClientEvents;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Job 75's client side and the Epic Fight parts of jobs 19, 60 and 62, with Epic Fight installed. */
class EpicFightClientTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    /**
     * Looked up on every call rather than stored, so it returns whatever patch the client player
     * carries at that moment.
     */
    LocalPlayerPatch local() {
        return EpicFightCapabilities.getEntityPatch(game.client.f_91074_, LocalPlayerPatch.class);
    }

    @Test
    void bloodWipeHidesTheEpicFightPlayerRender() {
        // A render posted before any wipe is recorded once in RENDERED.
        game.tick(1);
        ClientEvents.RENDERED.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(game.client.f_91074_, new PoseStack()));
        assertEquals(List.of(game.client.f_91074_), ClientEvents.RENDERED);
        // After the wipe key and one tick, a second render event adds nothing, so the list stays
        // at a single entry.
        ObviLinKeyMappings.WIPE_BLOOD.press();
        game.tick(1);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(game.client.f_91074_, new PoseStack()));
        assertEquals(1, ClientEvents.RENDERED.size());
    }

    /**
     * Sends that player's client a stamina sync packet with fixed values; only the last flag,
     * whether the player is downed, differs between calls.
     */
    static void sync(ServerPlayer player, boolean downed) {
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StaminaSyncPacket(20, 20, 20, false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 20, downed));
    }

    @Test
    void goingDownStopsTheLocalAttackAnimation() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        Zombie zombie = game.zombie(0, 64, 2, 180);
        game.tick(2);
        // A sync that is not downed comes before the attack so the local animation can start; the
        // downed sync afterwards must remove it.
        sync(player, false);
        player.m_5706_(zombie);
        assertNotNull(local().getAnimator().findFor(AssetAccessor.class));
        sync(player, true);
        assertNull(local().getAnimator().findFor(AssetAccessor.class));
    }

    @Test
    void epicFightStaminaBarHidden() {
        // By default no HUD line ends in that colour. With the config switched off one appears,
        // and the finally block restores true because the config value outlives this test.
        assertFalse(TestGame.hud().stream().anyMatch(line -> line.endsWith("#FF2AD42A")));
        ObviLinConfig.HIDE_EXTERNAL_STAMINA_HUDS.set(false);
        try {
            assertTrue(TestGame.hud().stream().anyMatch(line -> line.endsWith("#FF2AD42A")));
        } finally {
            ObviLinConfig.HIDE_EXTERNAL_STAMINA_HUDS.set(true);
        }
    }

    @Test
    void epicFightArmorTooltipLinesDropped() {
        List<Component> tooltip = new ArrayList<>(List.of(Component.m_237113_("Iron Chestplate")));
        // The event is posted with a null player over a list holding only the item name. The
        // result must be exactly name, Defense and Weight, so any other armour lines are gone.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(Items.f_42469_), null, tooltip));
        List<String> lines = tooltip.stream().map(Component::getString).toList();
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(1).startsWith("Defense: ") && lines.get(2).startsWith("Weight: "), lines.toString());
    }

    @Test
    void clashSoundMuted() {
        Zombie zombie = game.zombie(0, 64, 2, 180);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        game.tick(2);
        // The guard is held before the blow lands, so the player keeps 20 health.
        EpicFightStaminaTest.patch(player).startHolding(SkillSlots.GUARD);
        // Cleared so that only sounds from this blow are checked.
        game.client.m_91106_().played.clear();
        zombie.m_7327_(player);
        assertEquals(20.0F, player.m_21223_());
        // The level still records the clash sound, but no sound in the epicfight namespace reaches
        // the client's played list.
        assertTrue(game.level.sounds.stream().anyMatch(sound -> sound.sound().toString().equals("epicfight:entity.hit.clash")));
        assertEquals(List.of(), game.client.m_91106_().played.stream().map(sound -> sound.m_7904_().toString())
                .filter(id -> id.startsWith("epicfight:")).toList());
    }
}
