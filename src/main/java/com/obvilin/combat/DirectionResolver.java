package com.obvilin.combat;

import com.obvilin.api.DirectionType;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies where an attacker stands against the target's facing (yaw): FRONT is the front half,
 * the same half a vanilla shield covers (hits there that vanilla blocks must still cost stamina),
 * BACK beyond 120 degrees, SIDE between. Deterministic and side-effect-free, so a preview and the
 * real hit agree.
 */
public final class DirectionResolver {
    private DirectionResolver() {
    }

    /** No attacker, or one standing on the target's position, counts as FRONT. */
    public static DirectionType resolve(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == null || target == null) {
            return DirectionType.FRONT;
        }
        double dx = attacker.m_20185_() - target.m_20185_();
        double dz = attacker.m_20189_() - target.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-3D) {
            return DirectionType.FRONT;
        }
        double yaw = Math.toRadians(target.m_146908_());
        // Forward for the target's yaw; cosine of the angle between it and the attacker.
        double cos = (dx * -Math.sin(yaw) + dz * Math.cos(yaw)) / distance;
        return cos > 0.0D ? DirectionType.FRONT : cos <= -0.5D ? DirectionType.BACK : DirectionType.SIDE;
    }
}
