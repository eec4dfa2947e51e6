package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Decides on the client whether melee attacks are held back.
 */
public final class ClientAttackLock {
    private static final long NANOS_PER_TICK = 50_000_000L;
    /**
     * Long.MIN_VALUE means no lock, since every nanoTime reading compares above it.
     */
    private static long recoveryLockUntilNanos = Long.MIN_VALUE;

    private ClientAttackLock() {
    }

    /**
     * Blocks attacks for the given number of ticks; an already longer lock is kept.
     */
    public static void lockForTicks(int ticks) {
        if (ticks <= 0) {
            return;
        }
        // 20 ticks is 20 × 50,000,000 = 1,000,000,000 ns, one second. The product is computed as a
        // long.
        long requestedLock = System.nanoTime() + ticks * NANOS_PER_TICK;
        recoveryLockUntilNanos = Math.max(recoveryLockUntilNanos, requestedLock);
    }

    public static void interruptCurrentEpicFightAttack() {
        ClientEpicFightAnimationBridge.stopCurrentAttack(Minecraft.m_91087_().f_91074_);
    }

    /**
     * Attacks are blocked during a recovery lock, while the body is downed, or when
     * stamina is enabled and synced and is broken or empty. Creative and spectator
     * players are never blocked.
     */
    public static boolean shouldBlockAttack() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || player.m_7500_() || player.m_5833_()) {
            return false;
        }
        if (System.nanoTime() < recoveryLockUntilNanos) {
            return true;
        }
        if (ClientStaminaHudState.isBodyDowned()) {
            return true;
        }
        return ObviLinConfig.ENABLE_STAMINA.get()
                && ClientStaminaHudState.hasRecentSync()
                && (ClientStaminaHudState.broken() || ClientStaminaHudState.stamina() <= 0.0);
    }

    public static boolean shouldBlockVanillaAttack() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Attacks aimed at a block are never blocked here.
        return shouldBlockAttack() && !(minecraft.f_91077_ instanceof BlockHitResult
                && minecraft.f_91077_.m_6662_() == HitResult.Type.BLOCK);
    }

    public static void tick() {
        // Resets an expired lock to the sentinel. shouldBlockAttack compares times itself, so
        // blocking does not wait on this call.
        if (recoveryLockUntilNanos != Long.MIN_VALUE && System.nanoTime() >= recoveryLockUntilNanos) {
            recoveryLockUntilNanos = Long.MIN_VALUE;
        }
    }

    public static void reset() {
        recoveryLockUntilNanos = Long.MIN_VALUE;
    }
}
