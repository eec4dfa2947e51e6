package com.obvilin.event;
import com.obvilin.api.BlockType;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.combat.BleedingDamage;
import com.obvilin.combat.BossProfileResolver;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.effect.ObviLinEffects;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    /**
     * Weak keys let entries disappear with their entities, with no explicit removal needed.
     */
    private static final Map<LivingEntity, Long> LAST_BLOCK_FEEDBACK_TICK = new WeakHashMap<>();

    private static final List<DeathBloodPoolGrowth> DEATH_BLOOD_POOL_GROWTHS = new ArrayList<>();

    public static float resolveExternalBlockSoundVolume(DamageSource source) {
        WeaponStats blockStats = WeaponStatsResolver.resolve(source, 1.0F);
        return 1.0F * blockImpactShakeMultiplier(blockStats, BlockType.GUARD);
    }

    private static boolean markBlockFeedback(LivingEntity target) {
        long tick = target.m_9236_().m_46467_();
        Long previousTick = LAST_BLOCK_FEEDBACK_TICK.get(target);
        // Returns false for a second call with the same m_46467_ value on the same target, so
        // feedback fires at most once per value.
        if (previousTick != null && previousTick == tick) {
            return false;
        }
        LAST_BLOCK_FEEDBACK_TICK.put(target, tick);
        return true;
    }

    @Nullable
    private static ServerPlayer resolveAttackingPlayer(@Nullable LivingEntity attacker, DamageSource source) {
        // Preference order is the attacker, then the source's m_7639_, then its m_7640_. The
        // result is null if none of them is a ServerPlayer.
        if (attacker instanceof ServerPlayer player) {
            return player;
        }
        if (source.m_7639_() instanceof ServerPlayer sourceEntityPlayer) {
            return sourceEntityPlayer;
        }
        if (source.m_7640_() instanceof ServerPlayer sourceDirectPlayer) {
            return sourceDirectPlayer;
        }
        return null;
    }

    private static boolean isPerfectShieldBlock(LivingEntity defender) {
        return defender.m_21254_() && defender.m_21252_() <= 12;
    }

    private static boolean isPerfectGuardBlock(LivingEntity defender, DamageSource source, BlockType blockType) {
        // Arrows use the projectile window whatever the block type. Any other source is perfect
        // only for SHIELD blocks within the shield window.
        if (source.m_7640_() instanceof AbstractArrow) {
            return isWithinPerfectProjectileGuardWindow(defender);
        }
        return blockType == BlockType.SHIELD && isPerfectShieldBlock(defender);
    }

    private static void enforceWoundedHealthFloor(LivingEntity entity, IObviLinData data) {
        // Only entities that are not body-eligible get this health-based floor. For example, 6 of
        // 20 HP is a ratio of 0.30, which gives level 2. The max(1, ...) guards against a zero
        // maximum.
        if (BodyDamageManager.isEligible(entity)) {
            return;
        }
        double healthRatio = (double) entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
        if (healthRatio <= 0.15D) {
            data.applyWounded(3);
        } else if (healthRatio <= 0.30D) {
            data.applyWounded(2);
        } else if (healthRatio <= 0.50D) {
            data.applyWounded(1);
        }
    }

    private static void syncVisibleEffects(LivingEntity entity, IObviLinData data) {
        if (!ObviLinConfig.ENABLE_STATUS_EFFECTS.get()) {
            clearObviLinVisibleEffects(entity);
            return;
        }
        int miningFatigueAmplifier = -1;
        int slownessAmplifier = -1;
        int weaknessAmplifier = -1;
        // This stays -1 only when every amplifier also stays -1, so those effects are removed
        // rather than applied.
        int vanillaEffectDuration = -1;
        if (data.getWoundedLevel() > 0) {
            int woundedDuration = statusEffectDuration(data.getWoundedTicks());
            syncObviLinEffect(entity, ObviLinEffects.WOUNDED.get(), woundedDuration, data.getWoundedLevel() - 1);
            if (!BodyDamageManager.isEligible(entity)) {
                // Entities of MobType.f_21641_ get one wounded level less for the vanilla
                // penalties only. The WOUNDED effect above still shows the full level.
                int effectiveWoundedLevel = entity.m_6336_() == MobType.f_21641_
                        ? Math.max(0, data.getWoundedLevel() - 1)
                        : data.getWoundedLevel();
                slownessAmplifier = switch (effectiveWoundedLevel) {
                    case 1 -> 0;
                    case 2 -> 1;
                    case 3 -> 2;
                    default -> -1;
                };
                if (effectiveWoundedLevel >= 2) {
                    // Weakness starts at effective level 2: level 2 gives amplifier 0 and level 3
                    // gives 1.
                    weaknessAmplifier = effectiveWoundedLevel - 2;
                }
                vanillaEffectDuration = woundedDuration;
            }
        } else {
            entity.m_21195_(ObviLinEffects.WOUNDED.get());
        }
        if (BodyDamageManager.isEligible(entity)) {
            double leftArm = bodyTrauma(bodyState(data, BodyPart.LEFT_ARM));
            double rightArm = bodyTrauma(bodyState(data, BodyPart.RIGHT_ARM));
            // The worse limb counts fully and the other at a quarter, capped at 100. For example,
            // 40 and 20 give 45, which means mining fatigue 0 and no weakness.
            double armBurden = Math.min(100.0D, Math.max(leftArm, rightArm) + Math.min(leftArm, rightArm) * 0.25D);
            miningFatigueAmplifier = Math.max(miningFatigueAmplifier, bodyEffectAmplifier(armBurden, 30.0D, 60.0D, 80.0D));
            // The third threshold, 101, lies above the 100 cap, so arm weakness never exceeds
            // amplifier 1.
            weaknessAmplifier = bodyEffectAmplifier(armBurden, 50.0D, 80.0D, 101.0D);
            double leftLeg = lowerLimbTrauma(data, true);
            double rightLeg = lowerLimbTrauma(data, false);
            double legBurden = Math.min(100.0D, Math.max(leftLeg, rightLeg) + Math.min(leftLeg, rightLeg) * 0.25D);
            slownessAmplifier = bodyEffectAmplifier(legBurden, 30.0D, 60.0D, 80.0D);
            // Eligible entities always pass -1 as the duration, replacing any wounded-based
            // duration.
            vanillaEffectDuration = -1;
        }
        if (miningFatigueAmplifier >= 0) {
            syncObviLinVanillaEffect(entity, MobEffects.f_19599_, vanillaEffectDuration, miningFatigueAmplifier);
        } else {
            removeObviLinVanillaEffect(entity, MobEffects.f_19599_);
        }
        if (slownessAmplifier >= 0) {
            syncObviLinVanillaEffect(entity, MobEffects.f_19597_, vanillaEffectDuration, slownessAmplifier);
        } else {
            removeObviLinVanillaEffect(entity, MobEffects.f_19597_);
        }
        if (weaknessAmplifier >= 0) {
            syncObviLinVanillaEffect(entity, MobEffects.f_19613_, vanillaEffectDuration, weaknessAmplifier);
        } else {
            removeObviLinVanillaEffect(entity, MobEffects.f_19613_);
        }
        if (data.getBleedingLevel() > 0) {
            syncObviLinEffect(entity, ObviLinEffects.BLEEDING.get(), statusEffectDuration(data.getBleedingTicks()), data.getBleedingLevel() - 1);
        } else {
            entity.m_21195_(ObviLinEffects.BLEEDING.get());
        }
    }

    private static int bodyEffectAmplifier(double injury, double levelOne, double levelTwo, double levelThree) {
        if (injury >= levelThree) {
            return 2;
        }
        if (injury >= levelTwo) {
            return 1;
        }
        if (injury >= levelOne) {
            return 0;
        }
        return -1;
    }

    private static int statusEffectDuration(int ticks) {
        // Negative tick counts pass through as -1. Any other value is raised to at least 1.
        return ticks < 0 ? -1 : Math.max(1, ticks);
    }

    private static void syncObviLinEffect(LivingEntity entity, MobEffect effect, int duration, int amplifier) {
        MobEffectInstance current = entity.m_21124_(effect);
        // An existing instance is removed first if its amplifier differs or its m_19572_ flag is
        // set. Otherwise the new instance is added over the existing one.
        if (current != null && (current.m_19564_() != amplifier || current.m_19572_())) {
            entity.m_21195_(effect);
        }
        entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, true, false, true));
    }

    private static void syncObviLinVanillaEffect(LivingEntity entity, MobEffect effect, int duration, int amplifier) {
        MobEffectInstance current = entity.m_21124_(effect);
        // Only an instance carrying this class's flag pattern (m_19571_ set, m_19572_ clear,
        // m_19575_ set) is removed first. The instances created below use the matching (true,
        // false, true) arguments, so those two must stay in step.
        if (isObviLinVanillaEffect(current) && current.m_19564_() != amplifier) {
            entity.m_21195_(effect);
        }
        entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, true, false, true));
    }

    private static void removeObviLinVanillaEffect(LivingEntity entity, MobEffect effect) {
        MobEffectInstance current = entity.m_21124_(effect);
        if (isObviLinVanillaEffect(current)) {
            entity.m_21195_(effect);
        }
    }

    private static boolean isObviLinVanillaEffect(@Nullable MobEffectInstance effect) {
        return effect != null && effect.m_19571_() && !effect.m_19572_() && effect.m_19575_();
    }

    private static void clearObviLinVisibleEffects(LivingEntity entity) {
        entity.m_21195_(ObviLinEffects.WOUNDED.get());
        entity.m_21195_(ObviLinEffects.BLEEDING.get());
        removeObviLinVanillaEffect(entity, MobEffects.f_19599_);
        removeObviLinVanillaEffect(entity, MobEffects.f_19597_);
        removeObviLinVanillaEffect(entity, MobEffects.f_19613_);
    }

    private static void tickBleedingDamage(LivingEntity entity, IObviLinData data) {
        int bleedingLevel = data.getBleedingLevel();
        // Dropping all four keys, including the visual pulse counter, makes the next bleed start
        // from a fresh countdown.
        if (bleedingLevel <= 0 || !canBleed(entity)) {
            clearBleedingDamageTimer(entity);
            return;
        }
        if (HemostasisManager.isBleedingDamageSuppressed(entity, bleedingLevel)) {
            return;
        }
        double rateMultiplier = BossProfileResolver.bleedingMultiplier(entity)
                * HemostasisManager.bleedingDamageMultiplier(entity, bleedingLevel);
        // A NaN, infinite or near-zero multiplier returns without touching the stored timer, so
        // the countdown resumes where it left off once the rate recovers. The suppression check
        // above does the same.
        if (!Double.isFinite(rateMultiplier) || rateMultiplier <= 1.0E-6D) {
            return;
        }
        int interval = bleedingDamageIntervalTicks(bleedingLevel, rateMultiplier);
        CompoundTag persistentData = entity.getPersistentData();
        int timer = persistentData.m_128451_("ObviLinBleedingDamageTimer");
        int previousLevel = persistentData.m_128451_("ObviLinBleedingDamageLevel");
        int previousInterval = persistentData.m_128451_("ObviLinBleedingDamageInterval");
        // On the first call, after a level change, or with a non-positive stored timer or
        // interval, the countdown is re-armed to a full interval and no damage is dealt this call.
        // A new bleeding level therefore always waits one whole interval before its first pulse.
        if (!persistentData.m_128441_("ObviLinBleedingDamageTimer")
                || previousLevel != bleedingLevel
                || timer <= 0
                || previousInterval <= 0) {
            persistentData.m_128405_("ObviLinBleedingDamageTimer", interval);
            persistentData.m_128405_("ObviLinBleedingDamageLevel", bleedingLevel);
            persistentData.m_128405_("ObviLinBleedingDamageInterval", interval);
            return;
        }
        if (previousInterval != interval) {
            // When the interval changes mid-countdown, the remaining wait is rescaled to keep the
            // same fraction, clamped to 1..interval. For example, timer 6 of a previous 10 with a
            // new interval of 20 gives ceil(120 / 10) = 12.
            timer = Mth.m_14045_((int) Math.ceil((double) (timer * interval) / (double) previousInterval), 1, interval);
        }
        timer--;
        if (timer <= 0) {
            // Each pulse removes a fixed amount; the interval sets the overall rate.
            double amount = 0.1D;
            if (amount > 0.0D) {
                boolean damaged = applySilentBleedingPulse(entity, data, amount);
                if (damaged && entity.m_9236_() instanceof ServerLevel serverLevel) {
                    // Pools and mist appear only on every 10th pulse that actually removed health
                    // on a ServerLevel. The counter persists between pulses and resets to 0 when
                    // it fires.
                    int visualPulse = persistentData.m_128451_("ObviLinBleedingVisualPulseCounter") + 1;
                    if (visualPulse >= 10) {
                        visualPulse = 0;
                        spawnBleedingDamageBloodPools(serverLevel, entity, bleedingLevel);
                        if (BodyDamageManager.isEligible(entity)) {
                            spawnLocalizedBleedingMist(serverLevel, entity, data, bleedingLevel);
                        }
                    }
                    persistentData.m_128405_("ObviLinBleedingVisualPulseCounter", visualPulse);
                }
            }
            timer = interval;
        }
        persistentData.m_128405_("ObviLinBleedingDamageTimer", timer);
        persistentData.m_128405_("ObviLinBleedingDamageLevel", bleedingLevel);
        persistentData.m_128405_("ObviLinBleedingDamageInterval", interval);
    }

    private static boolean applySilentBleedingPulse(LivingEntity entity, IObviLinData data, double amount) {
        if (entity == null || !entity.m_6084_() || !Double.isFinite(amount) || amount <= 0.0D) {
            return false;
        }
        DamageSource bleedingSource = BleedingDamage.source(entity.m_9236_());
        if (BodyDamageManager.isEligible(entity) && data != null) {
            data.initializeIfNeeded(entity);
            double applied = BodyDamageManager.applySystemicBloodLoss(entity, data, amount);
            if (applied <= 1.0E-6D) {
                return false;
            }
            BodyDamageManager.updateDerivedStatuses(data);
            // Derived statuses are refreshed before health is read back from the body, so the
            // death check sees this pulse's blood loss.
            float remainingHealth = (float) BodyDamageManager.entityHealthFromBody(data);
            if (remainingHealth <= 1.0E-6F) {
                entity.m_21153_(0.0F);
                entity.m_6667_(bleedingSource);
            }
            return true;
        }
        float before = entity.m_21223_();
        float remainingHealth = Math.max(0.0F, before - (float) amount);
        // No health change, for example when health is already 0, counts as no damage, and no
        // visuals follow.
        if (remainingHealth >= before - 1.0E-6F) {
            return false;
        }
        entity.m_21153_(remainingHealth);
        if (remainingHealth <= 1.0E-6F) {
            entity.m_6667_(bleedingSource);
        }
        return true;
    }

    private static void spawnBleedingDamageBloodPools(ServerLevel level, LivingEntity entity, int bleedingLevel) {
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            return;
        }
        int severity = Mth.m_14045_(bleedingLevel, 1, 3);
        int deposits = switch (severity) {
            case 1 -> 1;
            case 2 -> 1;
            default -> 2;
        };
        // For example, width 0.6 at severity 2 gives 0.27 + 0.24 = 0.51. The radius never drops
        // below 0.22.
        double radius = Math.max(0.22D, entity.m_20205_() * 0.45D + severity * 0.12D);
        spawnBloodPoolDeposits(level, entity.m_20185_(), entity.m_20186_() + 0.03D, entity.m_20189_(), deposits, radius);
    }

    private static void tickDeathBloodPoolGrowths() {
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            // Disabling pools discards pending growths instead of pausing them.
            DEATH_BLOOD_POOL_GROWTHS.clear();
            return;
        }
        if (DEATH_BLOOD_POOL_GROWTHS.isEmpty()) {
            return;
        }
        Iterator<DeathBloodPoolGrowth> iterator = DEATH_BLOOD_POOL_GROWTHS.iterator();
        while (iterator.hasNext()) {
            DeathBloodPoolGrowth growth = iterator.next();
            long now = growth.level.m_46467_();
            if (now > growth.endTick) {
                iterator.remove();
                continue;
            }
            if (now < growth.nextTick) {
                continue;
            }
            // The growth's bleedingLevel is used as the deposit count here.
            spawnBloodPoolDeposits(growth.level, growth.x, growth.y, growth.z, growth.bleedingLevel, 0.08D);
            growth.nextTick = now + growth.intervalTicks;
        }
    }

    private static void spawnBloodPoolDeposits(ServerLevel level, double centerX, double y, double centerZ,
                                               int deposits, double radius) {
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            return;
        }
        for (int i = 0; i < deposits; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // The square root of a uniform sample spreads deposits evenly over the disc's area
            // instead of bunching them at the centre.
            double distance = Math.sqrt(level.f_46441_.m_188500_()) * radius;
            double x = centerX + Math.cos(angle) * distance;
            double z = centerZ + Math.sin(angle) * distance;
            // Vertical jitter stays within ±0.002.
            double yOffset = (level.f_46441_.m_188500_() - 0.5D) * 0.004D;
            level.m_8767_((SimpleParticleType) ObviLinParticles.BLOOD_POOL.get(),
                    x, y + yOffset, z, 0, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static int bleedingDamageIntervalTicks(int bleedingLevel, double rateMultiplier) {
        double hpPerSecond = bleedingDamagePerSecond(bleedingLevel) * Math.max(0.0D, rateMultiplier);
        if (!Double.isFinite(hpPerSecond) || hpPerSecond <= 1.0E-6D) {
            return secondsToTicks(120.0D);
        }
        // Each pulse removes 0.1 HP, so spacing pulses 2 / hpPerSecond ticks apart yields
        // hpPerSecond at 20 ticks per second. For example, 0.5 HP/s gives 4 ticks. The pulse size
        // in tickBleedingDamage and this 2.0 must change together.
        return Mth.m_14045_((int) Math.round(2.0D / hpPerSecond), 2, secondsToTicks(120.0D));
    }

    private static double bleedingDamagePerSecond(int bleedingLevel) {
        return switch (bleedingLevel) {
            case 1 -> ObviLinConfig.BLEEDING_DAMAGE_PER_SECOND_1.get();
            case 2 -> ObviLinConfig.BLEEDING_DAMAGE_PER_SECOND_2.get();
            default -> ObviLinConfig.BLEEDING_DAMAGE_PER_SECOND_3.get();
        };
    }

    private static void clearBleedingDamageTimer(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128473_("ObviLinBleedingDamageTimer");
        persistentData.m_128473_("ObviLinBleedingDamageLevel");
        persistentData.m_128473_("ObviLinBleedingDamageInterval");
        persistentData.m_128473_("ObviLinBleedingVisualPulseCounter");
    }

    private static void spawnTriggeredBleedingMist(ServerLevel level, LivingEntity target, int bleedingLevel) {
        int severity = Mth.m_14045_(bleedingLevel, 1, 3);
        double height = target.m_20206_();
        Vec3 center = target.m_20191_().m_82399_();
        double spawnY = center.f_82480_ + height * 0.16D;
        int mistCount = switch (severity) {
            case 1 -> 3;
            case 2 -> 5;
            default -> 8;
        };
        for (int mist = 0; mist < mistCount; mist++) {
            double horizontalSpeed = 0.012D + target.m_217043_().m_188500_() * 0.028D;
            double mistYaw = target.m_217043_().m_188500_() * Math.PI * 2.0D;
            level.m_8767_((SimpleParticleType) ObviLinParticles.BLOOD_MIST.get(),
                    target.m_20185_() + (target.m_217043_().m_188500_() - 0.5D) * target.m_20205_() * 0.6D,
                    spawnY + (target.m_217043_().m_188500_() - 0.5D) * target.m_20206_() * 0.12D,
                    target.m_20189_() + (target.m_217043_().m_188500_() - 0.5D) * target.m_20205_() * 0.6D,
                    0,
                    Math.cos(mistYaw) * horizontalSpeed,
                    0.010D + target.m_217043_().m_188500_() * 0.012D,
                    Math.sin(mistYaw) * horizontalSpeed,
                    1.0D);
        }
    }

    private static void spawnLocalizedBleedingMist(ServerLevel level, LivingEntity target, IObviLinData data, int bleedingLevel) {
        BodyPart dominantPart = BodyPart.TORSO;
        double dominantPressure = 0.0D;
        for (BodyPart bodyPart : BodyPart.values()) {
            double pressure = data.getBodyPartState(bodyPart).getEffectiveLocalBleeding();
            // The strict comparison keeps the earliest part in enum order on ties. If every part
            // reads zero, no mist is spawned.
            if (pressure > dominantPressure) {
                dominantPressure = pressure;
                dominantPart = bodyPart;
            }
        }
        if (dominantPressure <= 0.0D) {
            return;
        }
        double heightRatio = switch (dominantPart.category()) {
            case HEAD -> 0.86D;
            case TORSO -> 0.58D;
            case ARM -> 0.60D;
            case LEG -> 0.30D;
        };
        double yaw = Math.toRadians(target.m_146908_());
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
        // Right-side parts shift along the right vector, left-side parts shift opposite, and any
        // other part stays centred, at 0.34 of the width.
        double side = dominantPart.isRight() ? 1.0D : dominantPart.isLeft() ? -1.0D : 0.0D;
        Vec3 origin = target.m_20182_().m_82520_(
                right.f_82479_ * side * target.m_20205_() * 0.34D,
                target.m_20206_() * heightRatio,
                right.f_82481_ * side * target.m_20205_() * 0.34D
        );
        // Particle count runs from 2 to 4.
        int count = Mth.m_14045_(bleedingLevel, 1, 3) + 1;
        level.m_8767_((SimpleParticleType) ObviLinParticles.BLOOD_MIST.get(),
                origin.f_82479_, origin.f_82480_, origin.f_82481_, count,
                target.m_20205_() * 0.08D, target.m_20206_() * 0.04D, target.m_20205_() * 0.08D, 0.015D);
    }

    private static int woundedLevel(double hpDamage, double maxHp, double thresholdMultiplier) {
        // Levels are tested from 3 downward, so the highest scaled threshold met wins. For
        // example, 8 damage against 20 max HP is a ratio of 0.4.
        double ratio = hpDamage / Math.max(1.0D, maxHp);
        if (ratio >= ObviLinConfig.WOUNDED_THRESHOLD_3.get() * thresholdMultiplier) {
            return 3;
        }
        if (ratio >= ObviLinConfig.WOUNDED_THRESHOLD_2.get() * thresholdMultiplier) {
            return 2;
        }
        if (ratio >= ObviLinConfig.WOUNDED_THRESHOLD_1.get() * thresholdMultiplier) {
            return 1;
        }
        return 0;
    }

    /**
     * Each entry is pending pool growth at a fixed point. It stays listed until its endTick has
     * passed or pools are disabled.
     */
    private static final class DeathBloodPoolGrowth {
        private final ServerLevel level;
        private final double x;
        private final double y;
        private final double z;
        private final int bleedingLevel;
        private final int intervalTicks;
        private final long endTick;
        private long nextTick;

        private DeathBloodPoolGrowth(ServerLevel level, double x, double y, double z, int bleedingLevel,
                                     int intervalTicks, long nextTick, long endTick) {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.bleedingLevel = bleedingLevel;
            this.intervalTicks = intervalTicks;
            this.nextTick = nextTick;
            this.endTick = endTick;
        }
    }
}
