/*
 * Client-bound message carrying one entity id. Encode and decode move that single int, and handle
 * runs the client-only animation handler on the main thread, and only when running on the client.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Starts the blood-wipe animation of another player, named by entity id.
 */
public record BloodWipeAnimationPacket(int entityId) {
    public static void encode(BloodWipeAnimationPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId());
    }

    public static BloodWipeAnimationPacket decode(FriendlyByteBuf buffer) {
        return new BloodWipeAnimationPacket(buffer.m_130242_());
    }

    public static void handle(BloodWipeAnimationPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the call off the network thread, and the nested supplier keeps the
        // client handler class from loading on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientBloodWipeAnimationHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
