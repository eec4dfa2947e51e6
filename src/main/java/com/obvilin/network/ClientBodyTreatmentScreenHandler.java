/*
 * Opens the body health screen built from the packet, but only while the client has a player;
 * packets arriving without one are dropped.
 */
package com.obvilin.network;

import com.obvilin.client.BodyHealthScreen;

import net.minecraft.client.Minecraft;

final class ClientBodyTreatmentScreenHandler {
    private ClientBodyTreatmentScreenHandler() {
    }

    static void handle(OpenBodyTreatmentScreenPacket packet) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().m_91152_(new BodyHealthScreen(packet));
        }
    }
}
