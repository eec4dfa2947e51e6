package com.obvilin.network;

import com.obvilin.stamina.HemostasisManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent while the player holds manual pressure (start true, repeated every few ticks) and once on
 * release (start false).
 */
public record StartHemostasisPacket(boolean start) {
    public static void encode(StartHemostasisPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.start());
    }

    public static StartHemostasisPacket decode(FriendlyByteBuf buffer) {
        return new StartHemostasisPacket(buffer.readBoolean());
    }

    public static void handle(StartHemostasisPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // start re-checks every precondition and is idempotent, so the repeated requests only
            // keep a running channel alive.
            if (packet.start()) {
                HemostasisManager.start(player);
            } else {
                HemostasisManager.stop(player);
            }
        });
        context.setPacketHandled(true);
    }
}
