/*
 * Decides from the body-part state in its IObviLinData whether a player counts as downed, and
 * holds a downed entity in the swimming pose. Downed status is latched: a destroyed torso sets the
 * latch. The latch clears when the head is destroyed, when the torso state is missing, or when the
 * torso regains at least half a point of health. FORCED_PRONE records which entities this class
 * put into the pose, so releaseForcedProne only undoes poses it forced itself.
 */
package com.obvilin.body;

import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class BodyDownedManager {
    private static final double CRAWL_HORIZONTAL_MOMENTUM = 0.35D;
    private static final double MINIMUM_TORSO_HP_TO_RISE = 0.5D;
    /**
     * Weakly keyed, so an entry does not keep an entity in memory once nothing else refers to it.
     */
    private static final Set<LivingEntity> FORCED_PRONE = Collections.newSetFromMap(new WeakHashMap<>());

    private BodyDownedManager() {
    }

    /**
     * Looks up the capability itself; an entity without it yields null data, which the
     * two-argument check treats as not downed.
     */
    public static boolean isDowned(LivingEntity entity) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        IObviLinData data = ObviLinCapabilities.get(entity).orElse(null);
        return BodyDownedManager.isDowned(entity, data);
    }

    public static boolean isDowned(LivingEntity entity, IObviLinData data) {
        if (!(entity instanceof Player) || data == null || !entity.m_6084_() || !BodyDamageManager.isEligible(entity)) {
            return false;
        }
        Player player = (Player)entity;
        if (player.m_5833_()) {
            return false;
        }
        if (BodyDamageManager.isHeadDestroyed(data)) {
            data.setBodyDownedLatched(false);
            return false;
        }
        BodyPartState torso = data.getBodyPartState(BodyPart.TORSO);
        if (torso == null) {
            data.setBodyDownedLatched(false);
            return false;
        }
        if (BodyDamageManager.isTorsoDestroyed(data)) {
            data.setBodyDownedLatched(true);
        }
        if (!data.isBodyDownedLatched()) {
            return false;
        }
        // Remaining health is floored at zero. With a torso maximum of 6.0, damage of 5.6 leaves
        // 0.4 and the player stays down, while damage of 5.5 leaves 0.5 and clears the latch.
        double remainingTorsoHp = Math.max(0.0D, torso.getMaxHealthHp() - torso.getDamageHp());
        // Small tolerance so floating-point rounding does not keep the player down
        if (remainingTorsoHp >= MINIMUM_TORSO_HP_TO_RISE - 1.0E-6D) {
            data.setBodyDownedLatched(false);
            return false;
        }
        return true;
    }

    /**
     * Only adjusts the pose; tickServer runs the same check and also damps the entity's motion.
     */
    public static void maintainPose(LivingEntity entity, IObviLinData data) {
        if (BodyDownedManager.isDowned(entity, data)) {
            BodyDownedManager.forceProne(entity);
        } else {
            BodyDownedManager.releaseForcedProne(entity);
        }
    }

    public static void tickServer(LivingEntity entity, IObviLinData data) {
        if (!BodyDownedManager.isDowned(entity, data)) {
            BodyDownedManager.releaseForcedProne(entity);
            return;
        }
        BodyDownedManager.forceProne(entity);
        entity.m_6858_(false);
        Vec3 movement = entity.m_20184_();
        // A positive vertical component is dropped and a negative one kept, while the other two
        // components are scaled by 0.35: (0.4, 0.2, -0.2) becomes (0.14, 0.0, -0.07).
        double vertical = movement.f_82480_ > 0.0D ? 0.0D : movement.f_82480_;
        entity.m_20334_(movement.f_82479_ * 0.35D, vertical, movement.f_82481_ * 0.35D);
        entity.f_19812_ = true;
    }

    public static void forceProne(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        FORCED_PRONE.add(entity);
        if (!entity.m_6069_()) {
            entity.m_20282_(true);
        }
        if (entity.m_20089_() != Pose.SWIMMING) {
            entity.m_20124_(Pose.SWIMMING);
        }
    }

    public static void releaseForcedProne(LivingEntity entity) {
        // Entities not in the set are left alone; an entity leaves the set even when the checks
        // below keep its pose, so later calls will not revisit it.
        if (entity == null || !FORCED_PRONE.remove(entity)) {
            return;
        }
        if (!entity.m_20069_() && !entity.m_21255_()) {
            entity.m_20282_(false);
            if (entity.m_20089_() == Pose.SWIMMING) {
                entity.m_20124_(Pose.STANDING);
            }
            entity.m_6210_();
        }
    }
}
