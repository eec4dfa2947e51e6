/*
 * Sends camera-shake feedback from the server to one player as a CameraShakePacket on the mod's
 * network channel. The public methods all lead into one private overload. The shorter forms
 * default the duration and strength scales to 1.0, and only shakeAndBlurPlayer sets the
 * radial-blur flag.
 */
package com.obvilin.compat;

import com.obvilin.network.CameraShakePacket;
import com.obvilin.network.ObviLinNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-safe wrapper around the packet-driven integration.
 */
public final class ImpactfulCompat {
    private ImpactfulCompat() {
    }

    public static void shakePlayer(ServerPlayer player, float amplitudeMultiplier) {
        sendFeedback(player, amplitudeMultiplier, false);
    }

    public static void shakePlayer(ServerPlayer player, float amplitudeMultiplier, float durationScale, float strengthScale) {
        sendFeedback(player, amplitudeMultiplier, false, durationScale, strengthScale);
    }

    public static void shakeAndBlurPlayer(ServerPlayer player, float amplitudeMultiplier) {
        sendFeedback(player, amplitudeMultiplier, true);
    }

    private static void sendFeedback(ServerPlayer player, float amplitudeMultiplier, boolean radialBlur) {
        sendFeedback(player, amplitudeMultiplier, radialBlur, 1.0F, 1.0F);
    }

    private static void sendFeedback(
            ServerPlayer player,
            float amplitudeMultiplier,
            boolean radialBlur,
            float durationScale,
            float strengthScale) {
        // A null player or a zero or negative amplitude sends nothing, so callers may pass a
        // computed amplitude without checking it first.
        if (player == null || amplitudeMultiplier <= 0.0F) {
            return;
        }

        ObviLinNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new CameraShakePacket(amplitudeMultiplier, radialBlur, durationScale, strengthScale));
    }
}
