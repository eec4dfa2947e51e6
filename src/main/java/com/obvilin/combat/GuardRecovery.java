/*
 * Records, in an entity's persistent data, the game time until which guard recovery lasts, and
 * tells a server player how many ticks remain. applyTo only ever pushes that end time later, never
 * earlier. isActive compares the stored time with the level's current m_46467_ value and removes
 * the tag once that time is reached.
 */
package com.obvilin.combat;

import com.obvilin.network.AttackLockPacket;
import com.obvilin.network.ObviLinNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;

public final class GuardRecovery {
    public static final int NORMAL_TICKS = 10;
    public static final int PERFECT_TICKS = 16;

    private static final String RECOVERY_UNTIL_TAG = "ObviLinGuardRecoveryUntil";

    private GuardRecovery() {
    }

    public static void applyTo(LivingEntity attacker, boolean perfect) {
        // Returns without touching data when the attacker is null or the level's f_46443_ flag is
        // set.
        if (attacker == null || attacker.m_9236_().f_46443_) {
            return;
        }

        long now = attacker.m_9236_().m_46467_();
        long until = now + (perfect ? PERFECT_TICKS : NORMAL_TICKS);
        CompoundTag data = attacker.getPersistentData();
        // Taking the max keeps a longer window already running, e.g. stored 120, now 100, normal
        // hit gives 110, so 120 stays.
        long resolvedUntil = Math.max(data.m_128454_(RECOVERY_UNTIL_TAG), until);
        data.m_128356_(RECOVERY_UNTIL_TAG, resolvedUntil);

        // Clamped to 0..Integer.MAX_VALUE so the packet's int tick count cannot be negative or
        // wrap.
        int remainingTicks = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, resolvedUntil - now));
        if (attacker instanceof ServerPlayer player) {
            ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AttackLockPacket(remainingTicks, false));
        }
    }

    public static boolean isActive(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        long until = data.m_128454_(RECOVERY_UNTIL_TAG);
        // Expiry is inclusive: at exactly the stored tick recovery is over and the tag is cleared.
        if (until <= entity.m_9236_().m_46467_()) {
            data.m_128473_(RECOVERY_UNTIL_TAG);
            return false;
        }
        return true;
    }
}
