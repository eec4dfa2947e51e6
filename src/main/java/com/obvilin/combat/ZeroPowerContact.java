package com.obvilin.combat;

import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A completed weapon swing whose attack power is below one (weakness, a worn weapon) would deal
 * nothing and never reach the hit pipeline. It is raised to a nominal damage of one and its
 * attacker is marked pending for a few ticks; the next direct hit of that attacker then resolves
 * as a fixed contact wound (CombatCalculator.applyZeroPowerContact) and consumes the mark.
 */
public final class ZeroPowerContact {
    private static final double NOMINAL_DAMAGE = 1.0D;
    /** Long enough to cover the swing and its hurt events, which follow within the same tick or two. */
    private static final long PENDING_TICKS = 3L;
    /** Weak keys, no lock: only touched from the server thread. */
    private static final Map<LivingEntity, Long> PENDING_UNTIL = new WeakHashMap<>();

    private ZeroPowerContact() {
    }

    /** True for an armed player whose Epic Fight base damage is below one (or not a number). */
    public static boolean shouldPromoteEpicFightContact(ServerPlayer player, float baseDamage) {
        return player != null && !(baseDamage >= NOMINAL_DAMAGE) && !player.m_21205_().m_41619_()
                && ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get();
    }

    public static void mark(LivingEntity attacker) {
        if (attacker != null) {
            PENDING_UNTIL.put(attacker, attacker.m_9236_().m_46467_() + PENDING_TICKS);
        }
    }

    public static boolean isPending(LivingEntity attacker) {
        Long until = attacker == null ? null : PENDING_UNTIL.get(attacker);
        if (until == null) {
            return false;
        }
        if (until < attacker.m_9236_().m_46467_()) {
            PENDING_UNTIL.remove(attacker);
            return false;
        }
        return true;
    }

    public static void consume(@Nullable LivingEntity attacker) {
        if (attacker != null) {
            PENDING_UNTIL.remove(attacker);
        }
    }

    /** A pending attacker striking with its own body or weapon (the direct entity is the attacker). */
    public static boolean matches(@Nullable LivingEntity attacker, DamageSource source) {
        return attacker != null && source != null && source.m_7640_() == attacker && isPending(attacker);
    }

    /**
     * Attack-damage attribute floor. Runs on every query, so the common case returns at once: only
     * an armed server player with a completed swing (Epic Fight mode, or attack strength 0.9 or
     * more) and a value below one is raised to one, and that marks the contact pending.
     */
    public static double floorAttackDamageAttribute(LivingEntity entity, double originalValue) {
        if (originalValue >= NOMINAL_DAMAGE || !(entity instanceof ServerPlayer player)
                || player.m_21205_().m_41619_() || !ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()
                || !(ExternalStaminaCompat.isEpicFightMode(player) || player.m_36403_(0.5F) >= 0.9F)) {
            return originalValue;
        }
        mark(player);
        return NOMINAL_DAMAGE;
    }
}
