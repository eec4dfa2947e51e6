/*
 * Client-side receiver that locks the attack animation of the entity with the packet's id for the
 * packet's tick count.
 */
package com.obvilin.network;

import com.obvilin.client.ClientMobAttackAnimationLock;

final class ClientMobAttackAnimationLockHandler {
    private ClientMobAttackAnimationLockHandler() {
    }

    static void handle(MobAttackAnimationLockPacket packet) {
        ClientMobAttackAnimationLock.lock(packet.entityId(), packet.ticks());
    }
}
