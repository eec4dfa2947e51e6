package com.obvilin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Drives the built-in camera shake and, when present, Impactful's shake and radial blur. A radial
 * blur marks a received hit; without it the shake is attack feedback.
 */
public record CameraShakePacket(float amplitudeMultiplier, boolean radialBlur, float durationScale,
        float strengthScale) {
    public static void encode(CameraShakePacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.amplitudeMultiplier());
        buffer.writeBoolean(packet.radialBlur());
        buffer.writeFloat(packet.durationScale());
        buffer.writeFloat(packet.strengthScale());
    }

    public static CameraShakePacket decode(FriendlyByteBuf buffer) {
        return new CameraShakePacket(buffer.readFloat(), buffer.readBoolean(), buffer.readFloat(), buffer.readFloat());
    }

    public static void handle(CameraShakePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientImpactfulShakeHandler.handle(packet)));
        context.setPacketHandled(true);
    }
}
