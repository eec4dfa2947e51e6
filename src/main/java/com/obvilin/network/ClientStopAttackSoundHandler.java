/*
 * Client-side end of StopAttackSoundPacket, passing the entity id and server game time to the
 * attack sound controller.
 */
package com.obvilin.network;

import com.obvilin.client.ClientAttackSoundController;

final class ClientStopAttackSoundHandler {
    private ClientStopAttackSoundHandler() {
    }

    static void handle(StopAttackSoundPacket packet) {
        ClientAttackSoundController.stop(packet.entityId(), packet.gameTime());
    }
}
