/*
 * Copies the server's stamina, trauma and body-health values into a packet for the client. handle
 * queues the client handler on the main thread and runs it only on the client dist. encode and
 * decode share one fixed field order.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 把服务端体力状态同步到客户端。
 */
public record StaminaSyncPacket(
        double stamina,
        double maxStamina,
        double baseMaxStamina,
        boolean broken,
        int recoveryDelayTicks,
        double headTrauma,
        double torsoTrauma,
        double miningArmTrauma,
        double maxLowerLimbTrauma,
        int leftArmTraumaPercent,
        int rightArmTraumaPercent,
        int leftLegTraumaPercent,
        int rightLegTraumaPercent,
        double bodyHealth,
        double bodyMaxHealth,
        boolean bodyDowned) {

    /**
     * The order of writes is the wire format and must match the argument order read in decode.
     */
    public static void encode(StaminaSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.stamina);
        buffer.writeDouble(packet.maxStamina);
        buffer.writeDouble(packet.baseMaxStamina);
        buffer.writeBoolean(packet.broken);
        buffer.m_130130_(packet.recoveryDelayTicks);
        buffer.writeDouble(packet.headTrauma);
        buffer.writeDouble(packet.torsoTrauma);
        buffer.writeDouble(packet.miningArmTrauma);
        buffer.writeDouble(packet.maxLowerLimbTrauma);
        // Each of the four limb percentages is sent as one byte and read back unsigned, so only 0
        // to 255 survive the round trip; for example, 300 arrives as 44 and -1 as 255.
        buffer.writeByte(packet.leftArmTraumaPercent);
        buffer.writeByte(packet.rightArmTraumaPercent);
        buffer.writeByte(packet.leftLegTraumaPercent);
        buffer.writeByte(packet.rightLegTraumaPercent);
        buffer.writeDouble(packet.bodyHealth);
        buffer.writeDouble(packet.bodyMaxHealth);
        buffer.writeBoolean(packet.bodyDowned);
    }

    public static StaminaSyncPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates these arguments left to right, which is what keeps the reads in step with
        // the write order in encode.
        return new StaminaSyncPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readBoolean(),
                buffer.m_130242_(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readUnsignedByte(), buffer.readUnsignedByte(), buffer.readUnsignedByte(),
                buffer.readUnsignedByte(), buffer.readDouble(), buffer.readDouble(), buffer.readBoolean());
    }

    public static void handle(StaminaSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientStaminaSyncHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
