package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Sent when the player wipes blood from their face. The server shows the wipe to the players who
 * track the sender; the sender already plays it locally.
 */
public record StartBloodWipePacket() {
    /**
     * This packet has no payload: encode writes nothing and decode reads nothing.
     */
    public static void encode(StartBloodWipePacket packet, FriendlyByteBuf buffer) {
    }

    public static StartBloodWipePacket decode(FriendlyByteBuf buffer) {
        return new StartBloodWipePacket();
    }

    public static void handle(StartBloodWipePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Dead players and spectators have no visible arm to wipe with.
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            ObviLinNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> player),
                    new BloodWipeAnimationPacket(player.m_19879_()));
        });
        context.setPacketHandled(true);
    }
}
