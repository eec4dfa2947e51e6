/*
 * Client-bound combat feedback message. Encode writes the type and then four floats, and decode
 * reads them back in that order. On arrival, handle queues ClientCombatFeedbackHandler on the main
 * thread, and it runs only when the receiving side is a client.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Camera feedback for one combat event. The sender already floors durationScale at 0.05 and
 * strengthScale at 0; nothing is clamped here.
 */
public record CombatFeedbackPacket(CombatFeedbackType type, float intensity, float durationScale, float strengthScale,
        float tempo) {
    public static void encode(CombatFeedbackPacket packet, FriendlyByteBuf buffer) {
        // Decode rebuilds the type through CombatFeedbackType.class, so the sender and receiver
        // need the same enum.
        buffer.m_130068_(packet.type());
        buffer.writeFloat(packet.intensity());
        buffer.writeFloat(packet.durationScale());
        buffer.writeFloat(packet.strengthScale());
        buffer.writeFloat(packet.tempo());
    }

    public static CombatFeedbackPacket decode(FriendlyByteBuf buffer) {
        // Constructor arguments are evaluated left to right, so the four reads land in intensity,
        // durationScale, strengthScale and tempo exactly as encode wrote them.
        return new CombatFeedbackPacket(buffer.m_130066_(CombatFeedbackType.class), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.readFloat());
    }

    public static void handle(CombatFeedbackPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientCombatFeedbackHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
