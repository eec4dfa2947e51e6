/*
 * Renders the mod's HUD overlays after the server has synced state to the client player, and
 * inspects the recorded draw calls. sync sends a StaminaSyncPacket on the mod channel, render
 * looks an overlay up by id among the registered overlays and returns the lines the graphics
 * recorded, and count tallies lines containing a fragment. Client state outlives each test, so
 * each test starts with a logging-out event. A static damage listener lets a test force the
 * bleeding level of hits.
 */
package com.obvilin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.ObviLinMod;
import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.network.AttackLockPacket;
import com.obvilin.network.BloodScreenSplashPacket;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StaminaSyncPacket;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.StandInModLoader;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The HUD overlays the mod registers, drawn with what the server synced to the client. */
class HudOverlaysTest {
    /** The bleeding level every hit triggers while this test sets one (other tests' hits are left alone). */
    static int forcedBleedingLevel = -1;
    static {
        // LOWEST priority makes it run after the other listeners, so the forced level wins; -1
        // leaves events alone. It is registered once for the class.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ObviLinDamageEvent.class, event -> {
            if (forcedBleedingLevel >= 0) event.setTriggeredBleedingLevel(forcedBleedingLevel);
        });
    }

    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @BeforeEach
    void leavePreviousWorld() {
        // Logging out clears the HUD state left by the previous test.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
    }

    /** Sends a stamina sync (base max 20) as the server does; limbs is the mining-arm and lower-limb trauma. */
    static void sync(ServerPlayer player, double stamina, double max, int delay, double head, double limbs, int leftArm,
            boolean downed) {
        // Only stamina, max, delay, head, the two limb slots, left arm and downed vary; the other
        // fields stay at false, 0 or 20.
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StaminaSyncPacket(stamina, max, 20,
                false, delay, head, 0, limbs, limbs, leftArm, 0, 0, 0, 20, 20, downed));
    }

    /** What the overlay registered under this id draws on a 427x240 HUD. */
    static List<String> render(String id) {
        GuiGraphics graphics = new GuiGraphics();
        // The overlay is drawn at 427x240 with a 0 partial tick; each recorded line names the
        // call, such as blit or fill, with its coordinates.
        StandInModLoader.guiOverlays.overlays.get(new ResourceLocation(ObviLinMod.MOD_ID, id))
                .render(new ForgeGui(), graphics, 0.0F, 427, 240);
        return graphics.drawn;
    }

    static long count(List<String> drawn, String part) {
        return drawn.stream().filter(line -> line.contains(part)).count();
    }

    @Test
    void staminaOverlayDrawsTenIconsAboveTheFoodBar() {
        List<ResourceLocation> order = StandInModLoader.guiOverlays.order;
        // The stamina overlay must come right after the vanilla food bar in the registered order.
        assertEquals(order.indexOf(new ResourceLocation("minecraft", "food_level")) + 1,
                order.indexOf(new ResourceLocation(ObviLinMod.MOD_ID, "stamina")));
        // 6.3 of 20 rounds up to seven half icons.
        sync(player, 6.3, 20, 0, 0, 0, 0, false);
        List<String> drawn = render("stamina");
        assertEquals(3, count(drawn, "iab_stamina_full"));
        assertEquals(1, count(drawn, "iab_stamina_half"));
        assertEquals(6, count(drawn, "iab_stamina_empty"));
        assertTrue(drawn.get(0).startsWith("blit 295,201 "), drawn.get(0));
        // Lost capacity (max 15 of 20) shows the three leftmost icons as drawn exhausted icons, not textures.
        sync(player, 15, 15, 0, 0, 0, 0, false);
        drawn = render("stamina");
        assertEquals(7, count(drawn, "iab_stamina_full"));
        assertEquals(0, count(drawn, "iab_stamina_empty"));
        // Each of the three lost icons takes 41 fill calls.
        assertEquals(3 * 41, count(drawn, "fill "));
        // Empty with the recovery delay running: every icon is the exhausted one.
        sync(player, 0, 20, 10, 0, 0, 0, false);
        // No blit at all: all ten icons are drawn with fills.
        assertEquals(0, count(render("stamina"), "blit"));
    }

    @Test
    void bodyDamageOverlayPicksLimbFramesByTrauma() {
        sync(player, 20, 20, 0, 0, 0, 50, false);
        List<String> drawn = render("body_damage");
        assertEquals(6, count(drawn, "flesh_and_bone_composite"));
        // Left arm trauma of 50 draws that part from a frame at v 1608 of the composite texture.
        assertEquals(1, count(drawn, "blit 306,215 4x12 iron_and_blood:textures/gui/flesh_and_bone_composite.png uv 8,1608"));
        assertEquals(1, count(drawn, "uv 12,0"));
        assertEquals(0, count(drawn, "interactive_parts"));
        // A head that changed since the last sync is highlighted with its frame.
        sync(player, 20, 20, 0, 30, 0, 50, false);
        drawn = render("body_damage");
        assertEquals(1, count(drawn, "uv 12,960"));
        assertEquals(List.of("blit 298,207 32x32 iron_and_blood:textures/gui/flesh_and_bone_interactive_parts.png uv 0,0"),
                drawn.stream().filter(line -> line.contains("interactive")).toList());
    }

    @Test
    void statusFiltersTintLowStaminaAndDarkenLowHealth() {
        // At 12 of 20 stamina nothing is drawn; at 5 of 20 a full-screen tint appears.
        sync(player, 12, 20, 0, 0, 0, 0, false);
        assertEquals(List.of(), render("status_filters"));
        sync(player, 5, 20, 0, 0, 0, 0, false);
        assertEquals(List.of("fill 0,0-427,240 #0E007AB3"), render("status_filters"));
        // Health 5 with full stamina gives a dark fill instead of the tint.
        game.client.f_91074_.m_21153_(5.0F);
        sync(player, 20, 20, 0, 0, 0, 0, false);
        assertEquals(List.of("fill 0,0-427,240 #59000000"), render("status_filters"));
        // Head trauma lowers the health the player perceives: a full-health player with a ruined head sees darkness.
        game.client.f_91074_.m_21153_(20.0F);
        sync(player, 20, 20, 0, 100, 0, 0, false);
        assertEquals(List.of("fill 0,0-427,240 #9C000000"), render("status_filters"));
    }

    @Test
    void bloodSplashPacketsShowOnScreenByBleedingLevel() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        try {
            // Thirty ticks with bleeding forced to 0 come before each counted hit.
            forcedBleedingLevel = 0;
            game.tick(30);
            forcedBleedingLevel = 1;
            player.m_5706_(game.zombie(0, 64, 1.5, 180));
            // Level 1 gives one full-screen splash at alpha 0.30; the rest of each line is
            // stripped so only the alpha is compared.
            assertEquals(List.of("alpha 0.30"), render("blood_screen_splash").stream()
                    .filter(line -> line.startsWith("blit 0,0 427x240 ")).map(line -> line.replaceAll(".* uv 0,0 ", "")).toList());
            // Logging out clears the first splash before the level 3 hit.
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
            forcedBleedingLevel = 0;
            game.tick(30);
            forcedBleedingLevel = 3;
            player.m_5706_(game.zombie(0, 64, 1.5, 180));
            // Set back to 0 so later hits add no splashes.
            forcedBleedingLevel = 0;
            assertEquals(3, count(render("blood_screen_splash"), "alpha 0.60"));
            // Held for 6 s, then faded over 4 s.
            game.tick(160);
        } finally {
            forcedBleedingLevel = -1;
        }
        assertEquals(3, count(render("blood_screen_splash"), "alpha 0.30"));
        game.tick(40);
        assertEquals(List.of(), render("blood_screen_splash"));
    }

    @Test
    void loggingOutAndCloneResetClientState() {
        // Downed state, trauma, an attack lock and a splash are set first so the reset has
        // something to clear.
        sync(player, 0, 20, 0, 0, 0, 40, true);
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AttackLockPacket(100));
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BloodScreenSplashPacket(0, 0.5F));
        assertTrue(ClientAttackLock.shouldBlockAttack());
        // Clone is posted with the same player as old and new, and it still clears the lock, body
        // sync and splash.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(game.client.f_91074_, game.client.f_91074_));
        assertFalse(ClientAttackLock.shouldBlockAttack());
        assertFalse(ClientStaminaHudState.hasBodyDamageSync());
        assertEquals(List.of(), render("blood_screen_splash"));
        // The HUD shows a full bar again until the next sync.
        assertEquals(10, count(render("stamina"), "iab_stamina_full"));
        sync(player, 0, 20, 0, 0, 0, 40, true);
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BloodScreenSplashPacket(0, 0.5F));
        // Logging out clears the same state.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(game.client.f_91074_));
        assertFalse(ClientAttackLock.shouldBlockAttack());
        assertEquals(List.of(), render("body_damage"));
        assertEquals(List.of(), render("blood_screen_splash"));
    }
}
