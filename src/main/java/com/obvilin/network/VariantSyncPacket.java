/*
 * Client-bound size-variant message. One entity id, the tier ordinal and four doubles travel in a
 * fixed order. On arrival, ClientVariantSyncHandler writes them into the entity's data on the
 * client's main thread and rebuilds its hitbox.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Mirrors an entity's size variant to the clients that see it, so render scale and hitbox match
 * the server.
 */
public record VariantSyncPacket(int entityId, int sizeTierOrdinal, double sizeScale, double constitutionRoll,
        double strengthRoll, double agilityRoll) {
    /**
     * Field order must match decode.
     */
    public static void encode(VariantSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId());
        // The tier travels as a bare ordinal, so both sides must share the same tier order for the
        // number to name the same tier.
        buffer.m_130130_(packet.sizeTierOrdinal());
        buffer.writeDouble(packet.sizeScale());
        buffer.writeDouble(packet.constitutionRoll());
        buffer.writeDouble(packet.strengthRoll());
        buffer.writeDouble(packet.agilityRoll());
    }

    public static VariantSyncPacket decode(FriendlyByteBuf buffer) {
        // The two int reads fill entityId and then sizeTierOrdinal, and the doubles fill the
        // remaining fields in encode's order. Swapping any pair would silently exchange values.
        return new VariantSyncPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(VariantSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientVariantSyncHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
