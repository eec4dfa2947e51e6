/*
 * Lets a client ask the server for a read-only view of its own body injuries; the server answers
 * with a status snapshot sent only to that player.
 */
package com.obvilin.network;

import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 请求查看自己的全身伤势，不消耗医疗物品，也不打开治疗选择。
 */
public record RequestBodyStatusScreenPacket() {

    /**
     * Carries no fields, so nothing is written and decode just returns a fresh instance.
     */
    public static void encode(RequestBodyStatusScreenPacket packet, FriendlyByteBuf buffer) {
    }

    public static RequestBodyStatusScreenPacket decode(FriendlyByteBuf buffer) {
        return new RequestBodyStatusScreenPacket();
    }

    public static void handle(RequestBodyStatusScreenPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            context.enqueueWork(() -> {
                // Sends nothing when body damage is disabled in config or when the check on the
                // player fails, so the client gets no reply in those cases.
                if (!ObviLinConfig.ENABLE_BODY_DAMAGE.get() || !player.m_6084_()) {
                    return;
                }
                ObviLinCapabilities.get(player).ifPresent((IObviLinData data) -> ObviLinNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        OpenBodyTreatmentScreenPacket.createStatus(player, data)));
            });
        }
        context.setPacketHandled(true);
    }
}
