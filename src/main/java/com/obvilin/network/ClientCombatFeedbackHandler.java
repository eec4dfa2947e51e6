/*
 * Turns a combat feedback packet into client effects chosen by its type. Attacks, hits taken and
 * guards each get a camera shake, guard also calls a model compat hook, and bleeding gets a fixed
 * tingle.
 */
package com.obvilin.network;

import com.obvilin.client.ClientCameraShake;
import com.obvilin.client.EpicKnightsModelCompat;

final class ClientCombatFeedbackHandler {
    private ClientCombatFeedbackHandler() {
    }

    static void handle(CombatFeedbackPacket packet) {
        // Zero or negative intensity skips every type, including BLEEDING, whose effect otherwise
        // ignores intensity.
        if (packet.intensity() <= 0.0F) {
            return;
        }

        switch (packet.type()) {
            case ATTACK -> ClientCameraShake.triggerAttack(packet.intensity(), packet.durationScale(), packet.strengthScale(),
                    packet.tempo());
            case RECEIVED -> ClientCameraShake.triggerReceived(packet.intensity(), packet.durationScale(), packet.strengthScale(),
                    packet.tempo());
            case GUARD -> {
                ClientCameraShake.triggerGuard(packet.intensity(), packet.tempo());
                EpicKnightsModelCompat.onGuardFeedback();
            }
            case BLEEDING -> ClientCameraShake.triggerBleedingTingle();
        }
    }
}
