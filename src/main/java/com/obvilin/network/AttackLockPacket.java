/*
 * Carries a client attack-lock duration from the server, optionally asking the client to interrupt
 * an attack in progress. On receipt, the work is queued onto the main thread and only runs on a
 * physical client.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AttackLockPacket(int ticks, boolean interruptCurrentAttack) {
    public AttackLockPacket(int ticks) {
        this(ticks, false);
    }

    /**
     * The compact constructor clamps every construction, decoded ones included, to 0..1200 ticks;
     * for example, 5000 becomes 1200 and -3 becomes 0.
     */
    public AttackLockPacket {
        ticks = Math.max(0, Math.min(1200, ticks));
    }

    /**
     * Field order must match decode: ticks first, then the interrupt flag.
     */
    public static void encode(AttackLockPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.ticks());
        buffer.writeBoolean(packet.interruptCurrentAttack());
    }

    public static AttackLockPacket decode(FriendlyByteBuf buffer) {
        return new AttackLockPacket(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(AttackLockPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientAttackLockHandler.handle(packet)));
        // Marked handled immediately; the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
