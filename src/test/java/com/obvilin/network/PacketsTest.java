/*
 * These tests check the mod's packets in two ways. The first encodes each packet into a Netty
 * buffer and decodes it back, and the result must equal the original and leave no unread bytes.
 * The decode step also clamps lock lengths. The second test sends StaminaSyncPacket through
 * ObviLinNetwork.CHANNEL and reads the static ClientStaminaHudState, checking value clamping, the
 * downed pose, packets meant for another player and updates that arrive with no local player.
 */
package com.obvilin.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obvilin.TestGame;
import com.obvilin.body.BodyPart;
import com.obvilin.client.ClientStaminaHudState;
import com.obvilin.stamina.ObviLinCapabilities;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The mod's packets on the wire and on arrival at the client. */
class PacketsTest {
    /**
     * Encoder and decoder share one buffer; the zero-readable-bytes check catches a decoder that
     * reads fewer bytes than were written. Returning the decoded packet lets callers check clamped
     * fields, where equality with the original would not hold.
     */
    static <P> P roundTrip(P packet, BiConsumer<P, FriendlyByteBuf> encode, Function<FriendlyByteBuf, P> decode) {
        ByteBuf wire = Unpooled.buffer();
        encode.accept(packet, new FriendlyByteBuf(wire));
        P decoded = decode.apply(new FriendlyByteBuf(wire));
        assertEquals(0, wire.readableBytes(), packet.getClass().getSimpleName());
        return decoded;
    }

    static <P> void assertRoundTrip(P packet, BiConsumer<P, FriendlyByteBuf> encode, Function<FriendlyByteBuf, P> decode) {
        // Relies on each packet's equals comparing its fields.
        assertEquals(packet, roundTrip(packet, encode, decode));
    }

    @Test
    void everyPacketRoundTrips() {
        TestGame game = new TestGame();
        // Needed only because OpenBodyTreatmentScreenPacket.createStatus reads a living entity and
        // its capability data.
        Zombie zombie = game.zombie(0, 64, 0, 0);
        assertRoundTrip(new VariantSyncPacket(7, 2, 1.5, 0.3, 0.4, 0.5), VariantSyncPacket::encode, VariantSyncPacket::decode);
        assertRoundTrip(new StaminaSyncPacket(31.5, 80, 100, true, 7, 12.5, 20, 33, 44, 10, 20, 30, 100, 17.5, 20, true),
                StaminaSyncPacket::encode, StaminaSyncPacket::decode);
        assertRoundTrip(new StartHemostasisPacket(true), StartHemostasisPacket::encode, StartHemostasisPacket::decode);
        assertRoundTrip(new StopAttackSoundPacket(9, 1234567890123L), StopAttackSoundPacket::encode, StopAttackSoundPacket::decode);
        assertRoundTrip(new CombatFeedbackPacket(CombatFeedbackType.GUARD, 3.5F, 0.5F, 1.25F, 0.9F),
                CombatFeedbackPacket::encode, CombatFeedbackPacket::decode);
        assertRoundTrip(new BloodScreenSplashPacket(5, 0.34F), BloodScreenSplashPacket::encode, BloodScreenSplashPacket::decode);
        assertRoundTrip(new AttackLockPacket(40, true), AttackLockPacket::encode, AttackLockPacket::decode);
        assertRoundTrip(OpenBodyTreatmentScreenPacket.createStatus(zombie, ObviLinCapabilities.get(zombie).resolve().orElseThrow()),
                OpenBodyTreatmentScreenPacket::encode, OpenBodyTreatmentScreenPacket::decode);
        assertRoundTrip(new RequestBodyStatusScreenPacket(), RequestBodyStatusScreenPacket::encode,
                RequestBodyStatusScreenPacket::decode);
        assertRoundTrip(new SelectMedicalBodyPartPacket(InteractionHand.OFF_HAND, 12, BodyPart.LEFT_LEG),
                SelectMedicalBodyPartPacket::encode, SelectMedicalBodyPartPacket::decode);
        assertRoundTrip(new MobAttackAnimationLockPacket(3, 60), MobAttackAnimationLockPacket::encode,
                MobAttackAnimationLockPacket::decode);
        assertRoundTrip(new StartBloodWipePacket(), StartBloodWipePacket::encode, StartBloodWipePacket::decode);
        assertRoundTrip(new BloodWipeAnimationPacket(8), BloodWipeAnimationPacket::encode, BloodWipeAnimationPacket::decode);
        assertRoundTrip(new CameraShakePacket(1.5F, true, 0.8F, 1.1F), CameraShakePacket::encode, CameraShakePacket::decode);
        // Lock lengths arrive within 0..1200 ticks.
        assertEquals(1200, roundTrip(new AttackLockPacket(5000), AttackLockPacket::encode, AttackLockPacket::decode).ticks());
        // The clamp also holds at the low end: a negative length arrives as 0.
        assertEquals(0, roundTrip(new MobAttackAnimationLockPacket(3, -4), MobAttackAnimationLockPacket::encode,
                MobAttackAnimationLockPacket::decode).ticks());
    }

    /**
     * Most values are out of range on purpose: a max of 80 against a base max of 60, a trauma of
     * 150 and a body value of 25 against 20, so the HUD assertions show the client clamping them.
     */
    static void send(ServerPlayer player, double stamina, boolean downed) {
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StaminaSyncPacket(stamina, 80, 60, false, 7, 150, 20, 30, 40, 50, 0, 0, 0, 25, 20, downed));
    }

    @Test
    void staminaSyncReachesTheClientHud() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 64, 0);
        // Clears the static HUD state left by earlier tests, so the false check below can only
        // fail because of the packet for the other player.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
        // This player is built directly, not through game.player, and a sync addressed to it must
        // leave the HUD without a body-damage sync.
        ServerPlayer other = new ServerPlayer(game.level, new GameProfile(UUID.randomUUID(), "Other"));
        send(other, 30, false);
        assertFalse(ClientStaminaHudState.hasBodyDamageSync());

        send(player, 90, false);
        // Stamina within the max; the base max never below the max; trauma within 0..100; body health within its max.
        assertEquals(80, ClientStaminaHudState.stamina());
        assertEquals(80, ClientStaminaHudState.maxStamina());
        assertEquals(80, ClientStaminaHudState.baseMaxStamina());
        assertEquals(7, ClientStaminaHudState.recoveryDelayTicks());
        assertEquals(100, ClientStaminaHudState.headTrauma());
        assertEquals(30, ClientStaminaHudState.miningArmTrauma());
        assertEquals(40, ClientStaminaHudState.maxLowerLimbTrauma());
        assertEquals(50, ClientStaminaHudState.syncedLeftArmTrauma());
        assertEquals(20, ClientStaminaHudState.bodyHealth());
        assertTrue(ClientStaminaHudState.hasRecentSync());

        // Leaving the downed state stands the player up again.
        send(player, 30, true);
        assertTrue(ClientStaminaHudState.isBodyDowned());
        // The local player is put in the swimming pose, as if downed, so the next sync with downed
        // false must return it to STANDING.
        game.client.f_91074_.setForcedPose(Pose.SWIMMING);
        game.client.f_91074_.m_20124_(Pose.SWIMMING);
        send(player, 30, false);
        assertFalse(ClientStaminaHudState.isBodyDowned());
        assertEquals(Pose.STANDING, game.client.f_91074_.m_20089_());

        // Without a local player the update is dropped.
        game.client.f_91074_ = null;
        send(player, 10, false);
        // 30 is the stamina from the previous send, so the update carrying 10 changed nothing.
        assertEquals(30, ClientStaminaHudState.stamina());
    }
}
