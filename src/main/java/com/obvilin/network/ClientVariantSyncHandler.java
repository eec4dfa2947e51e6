package com.obvilin.network;

import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class ClientVariantSyncHandler {
    private ClientVariantSyncHandler() {
    }

    /**
     * An id with no living entity in the client level is dropped; the server sends the variant
     * again when the player starts tracking the entity.
     */
    static void handle(VariantSyncPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(packet.entityId());
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        ObviLinCapabilities.get(living).ifPresent((IObviLinData data) -> {
            data.setVariant(packet.sizeTierOrdinal(), packet.sizeScale(), packet.constitutionRoll(),
                    packet.strengthRoll(), packet.agilityRoll());
            // The hitbox is rebuilt from the new scale at once rather than on the next pose change.
            living.m_6210_();
        });
    }
}
