/*
 * Client-side receiver that passes a blood splash packet's texture index and alpha straight to the
 * overlay.
 */
package com.obvilin.network;

import com.obvilin.client.ClientBloodSplashOverlay;

final class ClientBloodSplashHandler {
    private ClientBloodSplashHandler() {
    }

    static void handle(BloodScreenSplashPacket packet) {
        ClientBloodSplashOverlay.applySplash(packet.textureIndex(), packet.alpha());
    }
}
