/*
 * Client-side receiver for attack-lock packets: it sets the lock duration first, then interrupts
 * the current Epic Fight attack if the packet asks for it.
 */
package com.obvilin.network;

import com.obvilin.client.ClientAttackLock;

final class ClientAttackLockHandler {
    private ClientAttackLockHandler() {
    }

    static void handle(AttackLockPacket packet) {
        ClientAttackLock.lockForTicks(packet.ticks());
        if (packet.interruptCurrentAttack()) {
            ClientAttackLock.interruptCurrentEpicFightAttack();
        }
    }
}
