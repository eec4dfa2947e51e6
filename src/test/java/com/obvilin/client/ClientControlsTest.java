/*
 * Tests the client gates on player input: the attack lock, the downed state, stamina, limb trauma
 * and the blood wipe. State is pushed the way the server pushes it: packets through
 * ObviLinNetwork.CHANNEL to the test player, or HudOverlaysTest.sync for stamina, limb trauma and
 * the downed flag. The outcome is then read by posting Forge input, movement, break-speed and
 * hand-render events, or by ticking the local player through a jump. cancelled posts an
 * interaction key event and reports whether a handler cancelled it. A LoggingOut event before each
 * test clears client state left by earlier tests.
 */
package com.obvilin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.network.AttackLockPacket;
import com.obvilin.network.BloodScreenSplashPacket;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StartBloodWipePacket;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the client player may do: attack, use, jump, sprint, mine and wipe the blood off. */
class ClientControlsTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);
    final LocalPlayer local = game.client.f_91074_;

    @BeforeEach
    void leavePreviousWorld() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
    }

    /**
     * Passes the given stamina, limb trauma and downed flag, with the other sync values fixed at
     * 20 and zeros.
     */
    void sync(double stamina, double limbs, boolean downed) {
        HudOverlaysTest.sync(player, stamina, 20, 0, 0, limbs, 0, downed);
    }

    static boolean cancelled(int button) {
        // post returns true when the event was cancelled. Button 0 is attack and button 1 is use.
        return MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button));
    }

    @Test
    void attackLockBlocksAttacks() throws InterruptedException {
        // The Epic Fight attack mixin (not applied here) asks ClientAttackLock.shouldBlockAttack;
        // the vanilla attack key goes through the interaction key event.
        assertFalse(ClientAttackLock.shouldBlockAttack());
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AttackLockPacket(100));
        // The 1-tick lock sent after the 100-tick one does not shorten it: 60 ms later, longer
        // than one tick, attacks are still blocked.
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AttackLockPacket(1));
        Thread.sleep(60);
        assertTrue(ClientAttackLock.shouldBlockAttack());
        assertTrue(cancelled(0));
        // A swing at empty air (a missed block hit) is an attack too; a swing at a block is not.
        game.client.f_91077_ = new BlockHitResult(new Vec3(0, 64, 3), true);
        assertTrue(cancelled(0));
        game.client.f_91077_ = new BlockHitResult(new Vec3(0, 64, 3), false);
        assertFalse(cancelled(0));
        game.client.f_91077_ = null;
        // With this ability flag set, the lock no longer blocks attacks.
        local.m_150110_().f_35937_ = true;
        assertFalse(ClientAttackLock.shouldBlockAttack());
        local.m_150110_().f_35937_ = false;
        // Logging out drops the 100-tick lock, so a lone 1-tick lock has run out by 60 ms.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AttackLockPacket(1));
        Thread.sleep(60);
        assertFalse(ClientAttackLock.shouldBlockAttack());
        // Zero stamina blocks attacks on its own.
        sync(0, 0, false);
        assertTrue(ClientAttackLock.shouldBlockAttack());
        // With stamina turned off, zero stamina no longer blocks attacks, but being downed still
        // does.
        ObviLinConfig.ENABLE_STAMINA.set(false);
        try {
            assertFalse(ClientAttackLock.shouldBlockAttack());
            sync(10, 0, true);
            assertTrue(ClientAttackLock.shouldBlockAttack());
        } finally {
            // Restored in finally because the config is shared with later tests.
            ObviLinConfig.ENABLE_STAMINA.set(true);
        }
    }

    /** Jumps once from the ground (the client ticks its player) and returns the upward speed. */
    double jump() {
        local.m_6862_(true);
        local.m_8119_();
        local.m_6862_(false);
        // The vertical speed right after the tick, so 0 means no jump took place.
        return local.m_20184_().f_82480_;
    }

    @Test
    void inputBlockedWhenDownedWipingOrSpentAndScaledByTrauma() {
        // 0.42 is the full jump speed with no trauma. Limb trauma 55 cuts it to 0.625 of that,
        // about 0.2625.
        assertEquals(0.42D, jump(), 1.0E-9);
        sync(10, 55, false);
        assertEquals(0.42D * 0.625D, jump(), 1.0E-9);
        PlayerEvent.BreakSpeed mining = new PlayerEvent.BreakSpeed(local, 1.0F);
        MinecraftForge.EVENT_BUS.post(mining);
        // From a base of 1.0, this evaluates to about 0.727: 43/88 is about 0.4886, to the power
        // 1.05 about 0.4714, times 0.58 about 0.2734.
        assertEquals(1.0D - 0.58D * Math.pow(43.0D / 88.0D, 1.05D), mining.getNewSpeed(), 1.0E-5);
        // Trauma alone does not cancel attacks.
        assertFalse(cancelled(0));

        // Downed: attacks (not use) cancelled without a swing, jump and sprint input dropped.
        sync(10, 0, true);
        InputEvent.InteractionKeyMappingTriggered attack = new InputEvent.InteractionKeyMappingTriggered(0);
        assertTrue(MinecraftForge.EVENT_BUS.post(attack));
        // A cancelled attack while downed plays no hand swing.
        assertFalse(attack.shouldSwingHand());
        assertFalse(cancelled(1));
        // Setting this input flag and sprinting; while downed, the movement event must clear the
        // flag and sprinting must stop.
        local.f_108618_.f_108572_ = true;
        local.m_6858_(true);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, local.f_108618_));
        assertFalse(local.f_108618_.f_108572_);
        assertFalse(local.m_20142_());
        // A downed jump gives no upward speed.
        assertEquals(0.0D, jump(), 1.0E-9);

        // Crippled legs block sprinting only; spent stamina blocks both.
        sync(10, 80, false);
        local.f_108618_.f_108572_ = true;
        local.m_6858_(true);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, local.f_108618_));
        assertTrue(local.f_108618_.f_108572_);
        assertFalse(local.m_20142_());
        sync(0, 0, false);
        // The flag is not set again here. It is still true from the trauma check, so its clearing
        // shows the effect of spent stamina alone.
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, local.f_108618_));
        assertFalse(local.f_108618_.f_108572_);

        // While wiping, both attack and use are cancelled.
        sync(10, 0, false);
        ObviLinKeyMappings.WIPE_BLOOD.press();
        ObviLinKeyMappings.WIPE_BLOOD.release();
        // A press and release within the same tick still starts a wipe, which is checked after one
        // tick.
        game.tick(1);
        assertTrue(cancelled(0));
        assertTrue(cancelled(1));
    }

    @Test
    void wipeBloodKeyStartsWipeAndClearsSplashes() {
        // One splash packet puts exactly one splash in the splash overlay.
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BloodScreenSplashPacket(4, 0.5F));
        assertEquals(1, HudOverlaysTest.render("blood_screen_splash").size());
        // Cleared so only packets from this wipe are counted.
        SimpleChannel.DELIVERED.clear();
        ObviLinKeyMappings.WIPE_BLOOD.press();
        // Pressed twice before the tick, yet only one start packet goes out.
        ObviLinKeyMappings.WIPE_BLOOD.press();
        game.tick(1);
        // One wipe: told to the server once (the wiping player is not sent its own), splashes gone, main hand hidden.
        assertEquals(List.of("TO_SERVER StartBloodWipePacket"), SimpleChannel.DELIVERED.stream()
                .filter(packet -> packet.contains("Wipe")).toList());
        assertEquals(List.of(), HudOverlaysTest.render("blood_screen_splash"));
        // The cancelled main-hand render event hides that hand during the wipe, while the off hand
        // is still drawn.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.OFF_HAND)));
        game.tick(20);
        // After 20 more ticks the wipe is over and the main hand is drawn again.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND)));

        // Another player's wipe reaches this client, which then shows that player wiping.
        ServerPlayer other = new ServerPlayer(game.level, new GameProfile(UUID.randomUUID(), "Other"));
        game.level.m_7967_(other);
        // The handler is called directly, as if the other player had sent the packet. It relays an
        // animation packet that marks the other player as wiping on this client.
        StartBloodWipePacket.handle(new StartBloodWipePacket(), () -> new NetworkEvent.Context(true, other));
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT BloodWipeAnimationPacket"));
        assertTrue(ClientBloodWipeAnimation.isActive(other));
    }
}
