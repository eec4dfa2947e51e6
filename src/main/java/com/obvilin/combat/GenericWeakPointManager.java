/*
 * Picks a weak-point region and damage multiplier for hits on non-player targets that
 * BodyDamageManager does not handle itself. Single-core creatures, found by tag or class name,
 * roll a repeatable value to choose between a boosted critical zone and a slightly reduced core.
 * Other targets map the BodyDamageManager hit part to a region, then divide the multiplier by the
 * weighted average over the expected hit distribution and multiply by the expected humanoid
 * fatality acceleration.
 */
package com.obvilin.combat;

import com.obvilin.api.DirectionType;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ObviLinTags;

import java.util.Locale;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class GenericWeakPointManager {
    /**
     * The single-core critical chance is kept between 0.20 and 0.35 before a falling attack
     * doubles it. The critical multiplier is raised by 2.5 and the core multiplier lowered by 0.9
     * for those creatures.
     */
    private static final double SINGLE_CORE_MIN_CRITICAL_CHANCE = 0.20D;
    private static final double SINGLE_CORE_MAX_CRITICAL_CHANCE = 0.35D;
    private static final double SINGLE_CORE_CRITICAL_MULTIPLIER = 2.50D;
    private static final double SINGLE_CORE_CORE_MULTIPLIER = 0.90D;

    public record WeakPointHit(WeakPointRegion region, BodyPart armorProxy, double damageMultiplier) {
    }

    private GenericWeakPointManager() {
    }

    /**
     * Excludes players and any target that BodyDamageManager.isEligible accepts, so the two
     * systems never both apply.
     */
    public static boolean isEligible(LivingEntity target) {
        return target != null
                && ObviLinConfig.ENABLE_GENERIC_WEAK_POINTS.get()
                && !(target instanceof Player)
                && !BodyDamageManager.isEligible(target);
    }

    public static WeakPointHit resolve(
            LivingEntity target,
            LivingEntity attacker,
            Entity directEntity,
            DirectionType direction,
            WeaponCategory category,
            boolean fallingAttack
    ) {
        BodyPart proxy = BodyDamageManager.resolveHitPart(target, attacker, directEntity, direction, category);
        BodyDamageManager.HitDistribution expected = BodyDamageManager.expectedWeaponHitDistribution(direction, category);
        boolean singleCore = isSingleCoreCreature(target);
        // Targets that are not single-core never roll, so their chance stays 0.
        double singleCoreCriticalChance = singleCore ? singleCoreCriticalChance(expected, fallingAttack) : 0.0D;
        WeakPointRegion region = singleCore
                ? (singleCoreCriticalRoll(target, attacker, directEntity, direction, category) < singleCoreCriticalChance
                        ? WeakPointRegion.CRITICAL_ZONE
                        : WeakPointRegion.CORE)
                : WeakPointRegion.fromProxy(proxy);
        double criticalMultiplier = WeakPointRegion.CRITICAL_ZONE.damageMultiplier();
        double coreMultiplier = WeakPointRegion.CORE.damageMultiplier();
        if (singleCore) {
            criticalMultiplier *= SINGLE_CORE_CRITICAL_MULTIPLIER;
            coreMultiplier *= SINGLE_CORE_CORE_MULTIPLIER;
        }
        // The weighted average multiplier over the expected distribution. Only the branch that is
        // not single-core uses it, as the divisor below.
        double expectedBaseMultiplier = singleCore
                ? singleCoreCriticalChance * criticalMultiplier + (1.0D - singleCoreCriticalChance) * coreMultiplier
                : expected.critical() * criticalMultiplier
                + expected.core() * coreMultiplier
                + expected.offensive() * WeakPointRegion.OFFENSIVE_APPENDAGE.damageMultiplier()
                + expected.mobility() * WeakPointRegion.MOBILITY_APPENDAGE.damageMultiplier();
        double fatalityAcceleration = BodyDamageManager.expectedHumanoidFatalityAcceleration(direction, category);
        double resolvedRegionMultiplier = switch (region) {
            case CRITICAL_ZONE -> criticalMultiplier;
            case CORE -> coreMultiplier;
            default -> region.damageMultiplier();
        };
        // Dividing by the expected average makes the mean multiplier over the distribution equal
        // fatalityAcceleration. The 0.01 floor guards against a zero average. Single-core targets
        // keep their raw region multiplier.
        double normalizedDamageMultiplier = singleCore
                ? resolvedRegionMultiplier
                : resolvedRegionMultiplier * fatalityAcceleration / Math.max(0.01D, expectedBaseMultiplier);
        // The left side is taken from the proxy part; a null proxy counts as not left.
        return new WeakPointHit(region, region.armorProxy(proxy != null && proxy.isLeft()), normalizedDamageMultiplier);
    }

    private static boolean isSingleCoreCreature(LivingEntity target) {
        if (target.m_6095_().m_204039_(ObviLinTags.SINGLE_CORE_WEAK_POINT)) {
            return true;
        }
        // Matches the runtime class simple name, so subclasses whose names contain these words
        // also count.
        String name = target.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return name.contains("slime")
                || name.contains("magmacube")
                || name.contains("magma_cube")
                || name.contains("shulker");
    }

    /**
     * Scales the expected critical share by 1.5, then clamps it. For example, a share of 0.10
     * gives 0.15, which is raised to 0.20; a falling attack then makes it 0.40. A share of 0.30
     * gives 0.45, which is capped at 0.35.
     */
    private static double singleCoreCriticalChance(BodyDamageManager.HitDistribution expected, boolean fallingAttack) {
        double baseChance = Math.max(SINGLE_CORE_MIN_CRITICAL_CHANCE,
                Math.min(SINGLE_CORE_MAX_CRITICAL_CHANCE, expected.critical() * 1.50D));
        return fallingAttack ? Math.min(1.0D, baseChance * 2.0D) : baseChance;
    }

    /**
     * Deterministic roll in [0, 1) derived from the game time and the participants of the hit.
     */
    private static double singleCoreCriticalRoll(
            LivingEntity target,
            LivingEntity attacker,
            Entity directEntity,
            DirectionType direction,
            WeaponCategory category
    ) {
        // The same m_46467_ value and the same participants always give the same roll. Changing
        // any entity id, the category or the direction changes the roll, and null parts contribute
        // 0.
        long hash = target.m_9236_().m_46467_() * 0x9E3779B97F4A7C15L
                ^ target.m_19879_() * 0xBF58476D1CE4E5B9L
                ^ (attacker == null ? 0 : attacker.m_19879_()) * 0x94D049BB133111EBL
                ^ (directEntity == null ? 0 : directEntity.m_19879_()) * 31L
                ^ (category == null ? 0 : category.ordinal()) * 17L
                ^ (direction == null ? 0 : direction.ordinal());
        hash ^= hash >>> 30;
        hash *= 0xBF58476D1CE4E5B9L;
        hash ^= hash >>> 27;
        hash *= 0x94D049BB133111EBL;
        hash ^= hash >>> 31;
        // Keeps the top 53 bits and scales them into [0, 1).
        return (hash >>> 11) * (1.0D / (1L << 53));
    }
}
