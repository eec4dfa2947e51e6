/*
 * Tells the client to lock a given entity's attack animation for a number of ticks. The
 * constructor clamps ticks to 0..1200 on both sides, so a decoded value such as 2000 becomes 1200
 * before the handler sees it. The entity id passes through unchanged.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MobAttackAnimationLockPacket(int entityId, int ticks) {
    public MobAttackAnimationLockPacket {
        ticks = Math.max(0, Math.min(1200, ticks));
    }

    /**
     * Entity id first, then ticks; decode reads both back in this order.
     */
    public static void encode(MobAttackAnimationLockPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId());
        buffer.m_130130_(packet.ticks());
    }

    public static MobAttackAnimationLockPacket decode(FriendlyByteBuf buffer) {
        return new MobAttackAnimationLockPacket(buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(MobAttackAnimationLockPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientMobAttackAnimationLockHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
