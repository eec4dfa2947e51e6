/*
 * Applies a stamina and body status sync to the client HUD state, then reacts when the downed flag
 * changes. Entering the downed state interrupts any running Epic Fight attack. Leaving it resets
 * the player's pose, so the prone override from the client mixins no longer applies.
 */
package com.obvilin.network;

import com.obvilin.client.ClientAttackLock;
import com.obvilin.client.ClientStaminaHudState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;

final class ClientStaminaSyncHandler {
    private ClientStaminaSyncHandler() {
    }

    static void handle(StaminaSyncPacket packet) {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return;
        }

        // The downed flag is read before and after the update so that only transitions act;
        // repeated syncs with an unchanged flag do nothing extra.
        boolean wasDowned = ClientStaminaHudState.isBodyDowned();
        ClientStaminaHudState.update(packet.stamina(), packet.maxStamina(), packet.baseMaxStamina(), packet.broken(),
                packet.recoveryDelayTicks(), packet.headTrauma(), packet.torsoTrauma(), packet.miningArmTrauma(),
                packet.maxLowerLimbTrauma(), packet.leftArmTraumaPercent(), packet.rightArmTraumaPercent(),
                packet.leftLegTraumaPercent(), packet.rightLegTraumaPercent(), packet.bodyHealth(), packet.bodyMaxHealth(),
                packet.bodyDowned());
        boolean isDowned = ClientStaminaHudState.isBodyDowned();
        if (!wasDowned && isDowned) {
            ClientAttackLock.interruptCurrentEpicFightAttack();
        } else if (wasDowned && !isDowned) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // The player is known to be non-null from the earlier check; this clears any forced
            // pose, calls m_20282_(false), passes STANDING to m_20124_, then calls m_6210_, in
            // that order.
            player.setForcedPose(null);
            player.m_20282_(false);
            player.m_20124_(Pose.STANDING);
            player.m_6210_();
        }
    }
}
