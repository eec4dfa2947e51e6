package com.obvilin.combat;

import com.obvilin.body.BodyDamageManager;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Physiological impairment: poison, nausea, blindness, a run of damage-over-time pulses and a heavy
 * systemic HP load (shock plus blood loss) add up to a tier that weakens control and recovery. It
 * stacks with defensive fatigue (ExertionalFatigue) and with the body's arm injuries. The tier is
 * worked out once per server tick, so every query is a side-effect-free lookup.
 */
public final class StatusCombatImpairment {
    /** Ticks of strain that one damage-over-time pulse adds, the cap, and the level that impairs. */
    private static final int PULSE_STRAIN_TICKS = 30;
    private static final int MAX_STRAIN_TICKS = 120;
    private static final int IMPAIRING_STRAIN_TICKS = 60;
    /** Weak keys, no lock: only touched from server event handlers. */
    private static final Map<LivingEntity, Integer> STRAIN_TICKS = new WeakHashMap<>();
    private static final Map<LivingEntity, ImpairmentTier> TIERS = new WeakHashMap<>();

    private StatusCombatImpairment() {
    }

    /**
     * Score 0 is NONE, 1 IMPAIRED, 2 DEBILITATED and 3 or more COLLAPSING. control scales defense,
     * attack, max stamina and (inverted) guard cost and systemic damage; recovery scales healing and
     * stamina recovery.
     */
    public enum ImpairmentTier {
        NONE(0, 1.0D, 1.0D),
        IMPAIRED(1, 0.94D, 0.85D),
        DEBILITATED(2, 0.87D, 0.65D),
        COLLAPSING(3, 0.78D, 0.45D);

        private final int level;
        private final double control;
        private final double recovery;

        ImpairmentTier(int level, double control, double recovery) {
            this.level = level;
            this.control = control;
            this.recovery = recovery;
        }

        public int level() { return level; }
    }

    /** First step of every server living tick: decays the strain and refreshes the tier. */
    public static void tick(LivingEntity entity, @Nullable IObviLinData data) {
        Integer strain = STRAIN_TICKS.get(entity);
        if (strain != null) {
            if (strain <= 1) STRAIN_TICKS.remove(entity);
            else STRAIN_TICKS.put(entity, strain - 1);
        }
        int score = ObviLinConfig.ENABLE_STATUS_EFFECTS.get() ? score(entity, data) : 0;
        if (score <= 0) TIERS.remove(entity);
        else TIERS.put(entity, ImpairmentTier.values()[Math.min(3, score)]);
    }

    /**
     * Impairment times fatigue times the counter-exposed loss. Precision weapons find the gaps of
     * mail and plate on an impaired body, so for them the impairment loss counts twice.
     */
    public static double effectiveDefenseMultiplier(LivingEntity entity, @Nullable IObviLinData data,
                                                    WeaponCategory category, ArmorResponse response) {
        double loss = 1.0D - tier(entity).control;
        if ((response == ArmorResponse.MAIL || response == ArmorResponse.HARD)
                && PrecisionGapRules.canExploitDebuffedGaps(category)) {
            loss *= 2.0D;
        }
        double multiplier = 1.0D - loss;
        return data == null ? multiplier
                : multiplier * ExertionalFatigue.defenseControlMultiplier(data) * data.getCounterExposedDefenseMultiplier();
    }

    public static double healingMultiplier(LivingEntity entity, IObviLinData data) {
        return tier(entity).recovery;
    }

    /** Any damage-over-time pulse adds strain; a steady run of them impairs. */
    public static void onPersistentDamagePulse(LivingEntity target, DamageSource source) {
        STRAIN_TICKS.merge(target, PULSE_STRAIN_TICKS, (held, added) -> Math.min(MAX_STRAIN_TICKS, held + added));
    }

    /** An impaired body resists damage over time less: 1 / control. */
    public static double systemicDamageMultiplier(LivingEntity entity, IObviLinData data, DamageSource source) {
        return 1.0D / tier(entity).control;
    }

    /** Outgoing lethality and penetration: impairment times the injured-arm multiplier. */
    public static double attackControlMultiplier(LivingEntity entity, IObviLinData data) {
        return tier(entity).control * BodyDamageManager.attackMultiplier(data);
    }

    /** Stamina cost of blocking: inverse of impairment control times arm guard stability. */
    public static double guardStaminaCostMultiplier(LivingEntity entity, IObviLinData data) {
        return 1.0D / (tier(entity).control * BodyDamageManager.guardMultiplier(data));
    }

    public static double maxStaminaMultiplier(LivingEntity entity, IObviLinData data) {
        return tier(entity).control;
    }

    public static double staminaRecoveryMultiplier(LivingEntity entity, IObviLinData data) {
        return tier(entity).recovery;
    }

    private static ImpairmentTier tier(LivingEntity entity) {
        return entity == null ? ImpairmentTier.NONE : TIERS.getOrDefault(entity, ImpairmentTier.NONE);
    }

    /**
     * Poison adds its level (at most 2); nausea, blindness and impairing strain add 1 each; a
     * systemic load of 20% of max health adds 1, of 40% adds 2.
     */
    private static int score(LivingEntity entity, @Nullable IObviLinData data) {
        MobEffectInstance poison = entity.m_21124_(MobEffects.f_19614_);
        int score = poison == null ? 0 : Math.min(2, poison.m_19564_() + 1);
        if (entity.m_21023_(MobEffects.f_19604_)) score++;
        if (entity.m_21023_(MobEffects.f_19610_)) score++;
        if (STRAIN_TICKS.getOrDefault(entity, 0) >= IMPAIRING_STRAIN_TICKS) score++;
        if (data != null) {
            double load = (data.getSystemicShockHp() + data.getSystemicBloodLossHp()) / Math.max(1.0D, entity.m_21233_());
            score += load >= 0.40D ? 2 : load >= 0.20D ? 1 : 0;
        }
        return score;
    }
}
