/*
 * Carries a blood splash texture index and alpha to the client, which passes them to the blood
 * splash overlay on the main thread. Neither value is clamped here, so the overlay receives them
 * exactly as sent.
 */
package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record BloodScreenSplashPacket(int textureIndex, float alpha) {
    /**
     * Writes the index, then the alpha; decode reads them back in the same order.
     */
    public static void encode(BloodScreenSplashPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.textureIndex());
        buffer.writeFloat(packet.alpha());
    }

    public static BloodScreenSplashPacket decode(FriendlyByteBuf buffer) {
        return new BloodScreenSplashPacket(buffer.m_130242_(), buffer.readFloat());
    }

    public static void handle(BloodScreenSplashPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The handler reference sits inside DistExecutor's nested supplier, so it is only resolved
        // when running on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientBloodSplashHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
