/*
 * Client-bound message pairing an attacker's entity id with a server game time. Encode and decode
 * keep the id first and the long second, and handle passes the pair to
 * ClientStopAttackSoundHandler on the client's main thread.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells clients that an attacker's swing made contact at a server game time, so its swing sound
 * stops.
 */
public record StopAttackSoundPacket(int entityId, long gameTime) {
    public static void encode(StopAttackSoundPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId());
        buffer.writeLong(packet.gameTime());
    }

    public static StopAttackSoundPacket decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, so the id is read before the long, matching
        // encode.
        return new StopAttackSoundPacket(buffer.m_130242_(), buffer.readLong());
    }

    public static void handle(StopAttackSoundPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientStopAttackSoundHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
