/*
 * Client-side receiver that starts the remote blood wipe animation for the packet's entity id.
 */
package com.obvilin.network;

import com.obvilin.client.ClientBloodWipeAnimation;

final class ClientBloodWipeAnimationHandler {
    private ClientBloodWipeAnimationHandler() {
    }

    static void handle(BloodWipeAnimationPacket packet) {
        ClientBloodWipeAnimation.startRemote(packet.entityId());
    }
}
