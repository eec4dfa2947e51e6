/*
 * Tracks localized damage on six body parts for players and humanoid-looking mobs, and keeps
 * entity health derived from those parts plus two systemic pools, blood loss and shock. Incoming
 * damage enters through applyCombatHit, applyDamageSource or applyFallDamageHp, which pick a part
 * from geometry or weights, split damage in 0.1 HP units, spill overflow from ruined parts to
 * neighbours, then refresh the derived bleeding and wound levels. Projectile and collider contacts
 * are recorded a few ticks before the damage arrives, in static per-source maps that hit
 * resolution reads. tick drives dressings, clotting, tourniquet harm and natural recovery, while
 * the treatment and dressing methods edit part state and resync entity health.
 */
package com.obvilin.body;

import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.api.EffectiveHitType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.BleedingDamage;
import com.obvilin.combat.CombatCalculator;
import com.obvilin.combat.CombatContext;
import com.obvilin.combat.CombatResult;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.stamina.FoodExhaustionGuard;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Every member is static and the constructor is private, so state lives either in the per-entity
 * IObviLinData passed to each call or in the static contact and reflection maps below.
 */
public final class BodyDamageManager {
    /**
     * While systemic blood loss exists, displayed health only moves down once its gap to body
     * health reaches this quantum minus the epsilon, that is 0.95 HP.
     */
    private static final double SYSTEMIC_BLEEDING_HEALTH_DISPLAY_QUANTUM_HP = 1.0D;
    private static final double SYSTEMIC_BLEEDING_HEALTH_DISPLAY_EPSILON_HP = 0.05D;
    /**
     * The healer kit heals this share of a head or torso part's max health, and the limb ratio of
     * the next constant applies to arms and legs. For an 8 HP torso that is 2.4 HP before the
     * healing multiplier.
     */
    private static final double CHIRURGEONS_KIT_VITAL_HEAL_RATIO = 0.30D;
    private static final double CHIRURGEONS_KIT_LIMB_HEAL_RATIO = 0.20D;
    /**
     * A player must be out of combat this many ticks, measured from data.getLastCombatGameTime,
     * before tickRealisticRecovery does anything.
     */
    private static final long REALISTIC_RECOVERY_COMBAT_DELAY_TICKS = 1_200L;
    /**
     * Pulse spacing by dressing: untreated parts heal on ticks divisible by 6000, linen-bandaged
     * ones by 3600 and treated ones by 2400. Each pulse is worth REALISTIC_RECOVERY_PULSE_HP times
     * the healing multiplier.
     */
    private static final long REALISTIC_RECOVERY_UNTREATED_INTERVAL_TICKS = 6_000L;
    private static final long REALISTIC_RECOVERY_BANDAGED_INTERVAL_TICKS = 3_600L;
    private static final long REALISTIC_RECOVERY_TREATED_INTERVAL_TICKS = 2_400L;
    /**
     * Systemic shock and blood loss regain one pulse on game ticks divisible by this value.
     */
    private static final long REALISTIC_BLOOD_RECOVERY_INTERVAL_TICKS = 1_200L;
    private static final double REALISTIC_RECOVERY_PULSE_HP = 0.10D;
    /**
     * Raw local bleeding removed from each bleeding part once per second while
     * canNaturallyClotMinorBleeding holds.
     */
    private static final double MINOR_BLEEDING_CLOT_PER_SECOND = 0.15D;
    /**
     * completeManualHemostasis uses the 70 target for bleeding level 3 and the 20 target for level
     * 2. Under aggregate's pressure rule, 70 gives pressure 7 (level 2) and 20 gives pressure 2
     * (level 1), so one pass lowers the level by one. The clotted target of 3 falls inside the
     * band that aggregate counts as no bleeding.
     */
    private static final double MANUAL_HEMOSTASIS_LEVEL_2_TARGET_EFFECTIVE_BLEEDING = 70.0D;
    private static final double MANUAL_HEMOSTASIS_LEVEL_1_TARGET_EFFECTIVE_BLEEDING = 20.0D;
    private static final double MANUAL_HEMOSTASIS_CLOTTED_TARGET_EFFECTIVE_BLEEDING = 3.0D;
    /**
     * Tourniquet harm needs elapsed ticks above the grace and a multiple of the interval, so the
     * first 1 HP lands at 4800 ticks and more follows every 2400 ticks.
     */
    private static final long TOURNIQUET_GRACE_TICKS = 2_400L;
    private static final long TOURNIQUET_DAMAGE_INTERVAL = 2_400L;
    /**
     * Recorded contacts older than five ticks are pruned on write and ignored on read, so a hit
     * must resolve within that window after its contact was recorded.
     */
    private static final long CONTACT_SNAPSHOT_LIFETIME_TICKS = 5L;
    /**
     * Only this share of a ruined part's overflow is offered onward through
     * consumeSystemicOverflowDamageHp in ordinary damage.
     */
    private static final double RUINED_PART_OVERFLOW_TRANSFER_RATIO = 0.30D;
    /**
     * Falls pass on 70 percent instead, and route the final spill into systemic shock rather than
     * blood loss.
     */
    private static final double FALL_OVERFLOW_TRANSFER_RATIO = 0.70D;
    /**
     * Fall damage is scaled by 0.60 plus 0.006 per vanilla HP, capped at 1. A 10 HP fall keeps 66
     * percent, and falls of about 67 HP or more keep all of it.
     */
    private static final double FALL_DAMAGE_BASE_MULTIPLIER = 0.60D;
    private static final double FALL_DAMAGE_PER_VANILLA_HP = 0.006D;
    /**
     * Lower bound on how much of a scaled fall must land as part or shock damage: 0.70 plus 0.015
     * per scaled HP, capped at 1. At 6.6 HP that is 79.9 percent, and from 20 HP on it is all of
     * it.
     */
    private static final double FALL_MINIMUM_TRANSMISSION_BASE = 0.70D;
    private static final double FALL_MINIMUM_TRANSMISSION_PER_HP = 0.015D;
    /**
     * Ruined-part overflow may hop to at most two neighbouring parts before whatever remains goes
     * to a systemic pool.
     */
    private static final int MAX_RUINED_PART_TRANSFER_STAGES = 2;

    /**
     * Projectile contacts, weakly keyed by the projectile entity so entries can be collected once
     * it is no longer referenced elsewhere. Each inner map is keyed by the target's m_19879_ id.
     */
    private static final Map<Entity, Map<Integer, ContactSnapshot>> PROJECTILE_IMPACTS = new WeakHashMap<>();
    /**
     * Collider contacts keyed by the attacker, with the same per-target inner map and five-tick
     * lifetime. Several contacts on one target in the same tick merge into one multi-part
     * snapshot.
     */
    private static final Map<LivingEntity, Map<Integer, ContactSnapshot>> EPIC_FIGHT_COLLIDER_IMPACTS =
        new WeakHashMap<>();
    /**
     * Head-ruining hits keyed by target UUID. applyCombatHit writes them and
     * consumeLethalHeadAttack removes them; a newer hit on the same target replaces the older
     * entry.
     */
    private static final Map<UUID, PendingHeadAttack> PENDING_LETHAL_HEAD_ATTACKS = new ConcurrentHashMap<>();
    /**
     * Reflection lookups are cached per runtime class, and Optional.empty records a miss so a
     * failed search is not repeated for that class.
     */
    private static final Map<Class<?>, Optional<Method>> MULTIPART_PARENT_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> MULTIPART_PARENT_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> MULTIPART_NAME_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> MULTIPART_HEAD_FIELDS = new ConcurrentHashMap<>();

    /**
     * Result of splitting one combat hit: the primary part, the HP actually applied per part (the
     * bleeding step reads this) and the total applied, including overflow sent to systemic pools.
     */
    private record CombatDamageAllocation(
        BodyPart primary,
        EnumMap<BodyPart, Double> appliedByPart,
        double totalAppliedHp
    ) {
        /**
         * Shared empty allocation for hits whose requested damage is zero; its map is only ever
         * read through getOrDefault.
         */
        private static final CombatDamageAllocation NONE =
            new CombatDamageAllocation(
                BodyPart.TORSO,
                new EnumMap<>(BodyPart.class),
                0.0D
            );

        /**
         * Zero when the primary has no entry, which is the case for NONE.
         */
        private double primaryAppliedHp() {
            return appliedByPart.getOrDefault(primary, 0.0D);
        }

        private double appliedHp(BodyPart part) {
            return appliedByPart.getOrDefault(part, 0.0D);
        }
    }

    /**
     * Game time and the ids of the attacker and the direct entity of a hit that ruined the head;
     * -1 stands for an absent entity.
     */
    private record PendingHeadAttack(long gameTime, int attackerId, int directEntityId) {
        /**
         * Matches when a recorded id is present and equals the id in the same role of the damage
         * source. With both ids at -1 nothing matches, but applyCombatHit only stores entries that
         * have at least one id.
         */
        private boolean matches(DamageSource source) {
            if (source == null) {
                return false;
            }
            int sourceAttackerId = source.m_7639_() == null
                ? -1
                : source.m_7639_().m_19879_();
            int sourceDirectId = source.m_7640_() == null
                ? -1
                : source.m_7640_().m_19879_();
            return (attackerId >= 0 && attackerId == sourceAttackerId)
                || (directEntityId >= 0 && directEntityId == sourceDirectId);
        }
    }

    private BodyDamageManager() {
    }

    /**
     * Players qualify whenever body damage is enabled. Other entities also need the humanoid
     * option, then either a data-driven override from EntityStatOverrideLoader or, lacking one,
     * the class-name heuristic.
     */
    public static boolean isEligible(LivingEntity entity) {
        if (entity == null || !ObviLinConfig.ENABLE_BODY_DAMAGE.get()) {
            return false;
        }
        if (entity instanceof Player) {
            return true;
        }
        if (!ObviLinConfig.ENABLE_HUMANOID_BODY_DAMAGE.get()) {
            return false;
        }
        return EntityStatOverrideLoader.humanoid(entity)
            .orElseGet(() -> isLikelyHumanoid(entity));
    }

    /**
     * Decides humanoid shape from an override first, then the IronGolem type, then keywords in the
     * simple name of the class and of every superclass up to Object, so a subclass of a matching
     * base also counts.
     */
    public static boolean isLikelyHumanoid(LivingEntity entity) {
        Optional<Boolean> configured = entity == null
            ? Optional.empty()
            : EntityStatOverrideLoader.humanoid(entity);
        if (configured.isPresent()) {
            return configured.get();
        }
        if (entity instanceof IronGolem) {
            return true;
        }
        Class<?> type = entity == null ? null : entity.getClass();
        while (type != null && type != Object.class) {
            String name = type.getSimpleName().toLowerCase(Locale.ROOT);
            // Names are lower-cased with Locale.ROOT. "guard" is accepted only when "guardian" is
            // absent, so a name like "elderguardian" fails while "royalguard" passes.
            if (name.contains("zombie")
                || name.contains("skeleton")
                || name.contains("illager")
                || name.contains("piglin")
                || name.contains("villager")
                || name.contains("witch")
                || name.contains("enderman")
                || name.contains("humanoid")
                || name.contains("human")
                || name.contains("knight")
                || name.contains("soldier")
                || (name.contains("guard") && !name.contains("guardian"))
                || name.contains("recruit")
                || name.contains("bandit")
                || name.contains("mercenary")
                || name.contains("warrior")
                || name.contains("cultist")
                || name.contains("raider")) {
                return true;
            }
            type = type.getSuperclass();
        }
        return false;
    }

    public static Optional<BodyPart> applyCombatHit(
        LivingEntity target,
        IObviLinData data,
        ObviLinDamageEvent event
    ) {
        // Passes the attacker as the direct entity, so part selection skips the projectile lookups
        // and uses the melee paths.
        return applyCombatHit(
            target,
            data,
            event,
            event == null ? null : event.getAttacker()
        );
    }

    public static Optional<BodyPart> applyCombatHit(
        LivingEntity target,
        IObviLinData data,
        ObviLinDamageEvent event,
        Entity directEntity
    ) {
        // A null part makes the full overload choose the part through selectHitPart.
        return applyCombatHit(
            target,
            data,
            event,
            directEntity,
            null
        );
    }

    /**
     * Main entry for a resolved combat hit. It drops blocked or guarded hits, chooses the struck
     * part, applies quantized damage split across parts, opens wounds in proportion to the HP
     * applied, and records a pending lethal head hit. Once a hit passes the filters it returns the
     * primary part, even when HARD-armor accounting leaves zero damage.
     */
    public static Optional<BodyPart> applyCombatHit(
        LivingEntity target,
        IObviLinData data,
        ObviLinDamageEvent event,
        Entity directEntity,
        BodyPart resolvedPart
    ) {
        // Events aimed at any other entity are ignored; the event must name this exact target.
        if (!isEligible(target) || data == null || event == null || event.getTarget() != target) {
            return Optional.empty();
        }
        // A collider snapshot from this attacker on this target within the last five ticks. More
        // than one touched part switches on proportional distribution.
        ContactSnapshot epicContact = event.getAttacker() == null
            ? null
            : recordedSnapshot(EPIC_FIGHT_COLLIDER_IMPACTS, event.getAttacker(), target);
        boolean multiPartEpicContact = epicContact != null && epicContact.contactCounts().size() > 1;
        double hpDamage = positive(event.getHpDamage());
        // Zero damage still goes ahead for a multi-part collider contact, because that path works
        // out per-part damage itself from localizedFullHitDamage.
        if (hpDamage <= 0.0D && !multiPartEpicContact) {
            return Optional.empty();
        }

        WeaponCategory category = event.getWeaponCategory() == null
            ? WeaponCategory.FALLBACK
            : event.getWeaponCategory();
        ArmorResponse armor = event.getArmorResponse() == null ? ArmorResponse.NONE : event.getArmorResponse();
        DirectionType direction = event.getDirection() == null ? DirectionType.FRONT : event.getDirection();
        // Any block type, a shield response, or a shield-blocked or guarded hit type voids the hit
        // outright. Deflected contacts are dropped too, unless a multi-part collider contact
        // overrides them.
        boolean protectedContact = isProtectedContact(event, armor);
        boolean absoluteBlock = (event.getBlockType() != null
            && event.getBlockType() != BlockType.NONE)
            || armor == ArmorResponse.SHIELD
            || event.getEffectiveHitType() == EffectiveHitType.SHIELD_BLOCKED
            || event.getEffectiveHitType() == EffectiveHitType.GUARDED;
        if (absoluteBlock || (protectedContact && !multiPartEpicContact)) {
            return Optional.empty();
        }

        // Body data is prepared and part maxima are recomputed from current max health before any
        // state is read, so damage is clamped against current part sizes.
        data.prepareBodyHealth(target);
        refreshPartMaxHealth(target, data);
        // Captured before damage, so the pending lethal-head record is written only by the hit
        // that ruins the head, not by later hits on an already ruined head.
        boolean headWasDestroyed = isHeadDestroyed(data);
        BodyPart part = resolvedPart == null
            ? selectHitPart(target, event.getAttacker(), directEntity, direction, category)
            : resolvedPart;
        BodyPartState state = data.getBodyPartState(part);
        if (state == null) {
            return Optional.empty();
        }

        penetrationQuality(event);
        // Injury percentages before the hit, used to detect head threshold crossings afterwards.
        EnumMap<BodyPart, Double> previousInjuries = new EnumMap<>(BodyPart.class);
        for (BodyPart candidate : BodyPart.values()) {
            previousInjuries.put(candidate, data.getBodyPartState(candidate).getInjuryPercent());
        }

        // HARD armor on a single-part hit goes through the part state's protected-impact
        // accounting, keyed by game time and expired by tick. All other cases only quantize the
        // damage to 0.1 HP.
        double requestedDamageHp = (!multiPartEpicContact && armor == ArmorResponse.HARD)
            ? state.consumeProtectedImpactDamageHp(hpDamage, target.m_9236_().m_46467_())
            : quantizedHp(hpDamage);
        // Natural mob attacks that land on the head are capped by
        // MOB_NATURAL_IMPRECISE_HEAD_DAMAGE_CAP before any splitting.
        if (part == BodyPart.HEAD && WeaponStatsResolver.isNaturalMobAttack(event.getAttacker(), directEntity)) {
            requestedDamageHp = Math.min(
                requestedDamageHp,
                ObviLinConfig.MOB_NATURAL_IMPRECISE_HEAD_DAMAGE_CAP.get()
            );
        }
        // With zero or less requested damage and no multi-part contact, NONE is used, so no part
        // changes and no bleeding opens.
        CombatDamageAllocation allocation = requestedDamageHp <= 0.0D && !multiPartEpicContact
            ? CombatDamageAllocation.NONE
            : applyCombatDamageAllocation(
                target,
                data,
                part,
                requestedDamageHp,
                event,
                directEntity,
                epicContact
            );
        double appliedDamageHp = allocation.totalAppliedHp();
        // The 0.000001 margin ignores floating noise, so head effects fire only on a real rise in
        // head injury.
        if (data.getBodyPartState(BodyPart.HEAD).getInjuryPercent()
            > previousInjuries.getOrDefault(BodyPart.HEAD, 0.0D) + 0.000001D) {
            applyHeadThresholdEffects(
                target,
                previousInjuries.getOrDefault(BodyPart.HEAD, 0.0D),
                data.getBodyPartState(BodyPart.HEAD).getInjuryPercent()
            );
        }

        // Each part that took damage gets a wound sized by its own armor and penetration, not the
        // struck part's. On the single-part path only the primary appears in appliedByPart, so
        // only the primary bleeds.
        if (event.isBleedingCapable() && appliedDamageHp > 0.0D) {
            for (BodyPart woundedPart : BodyPart.values()) {
                double partDamage = allocation.appliedHp(woundedPart);
                if (partDamage <= 0.0D) {
                    continue;
                }
                ArmorResponse localArmor = DefenseResolver.resolveBodyPartArmorResponse(target, woundedPart);
                double localPenetrationQuality = penetrationQuality(
                    event.getPenetration(),
                    effectiveDefenseForPart(target, data, event, woundedPart)
                );
                // Example: 2 HP on a leg of a 20 max-health target, from an axe, against no armor
                // and zero defense, gives 0.1 × 88 × 1.25 × 1.0 × 1.10 × (0.70 + 0.45) ≈ 13.9
                // local bleeding. The struck part adds 0.75 per triggered bleeding level.
                double healthRatio = partDamage / Math.max(1.0D, target.m_21233_());
                double wound = healthRatio * 88.0D
                    * categoryBleedingMultiplier(category)
                    * armorOpenWoundMultiplier(localArmor, localPenetrationQuality)
                    * partBleedingMultiplier(woundedPart)
                    * (0.70D + localPenetrationQuality * 0.45D);
                if (woundedPart == part) {
                    // The triggered bleeding level widens the wound on the struck part.
                    wound += Math.max(0, event.getTriggeredBleedingLevel()) * 0.75D;
                }
                data.getBodyPartState(woundedPart).addLocalBleeding(wound);
            }
        }

        // Refreshed after wounds are added, so bleeding level, pressure and wounded level reflect
        // this hit before death handling reads them.
        updateDerivedStatuses(data);
        // Only a hit that turns the head from intact to ruined, and that has an attacker or a
        // direct entity, is remembered for consumeLethalHeadAttack.
        if (!headWasDestroyed
            && isHeadDestroyed(data)
            && (event.getAttacker() != null || directEntity != null)) {
            PENDING_LETHAL_HEAD_ATTACKS.put(
                target.m_20148_(),
                new PendingHeadAttack(
                    target.m_9236_().m_46467_(),
                    event.getAttacker() == null ? -1 : event.getAttacker().m_19879_(),
                    directEntity == null ? -1 : directEntity.m_19879_()
                )
            );
        }
        return Optional.of(part);
    }

    /**
     * Splits requested HP between the primary part and the rest. Multi-part collider contacts use
     * their own distribution; other hits give the primary a tier-based share and scatter the
     * remainder by secondaryImpactWeights.
     */
    private static CombatDamageAllocation applyCombatDamageAllocation(
        LivingEntity target,
        IObviLinData data,
        BodyPart primary,
        double requestedHp,
        ObviLinDamageEvent event,
        Entity directEntity,
        ContactSnapshot epicContact
    ) {
        if (epicContact != null && epicContact.contactCounts().size() > 1) {
            return applyEpicFightContactDistribution(
                target,
                data,
                requestedHp,
                primary,
                epicContact,
                event
            );
        }
        int tier = combatDistributionTier(
            target,
            event.getAttacker(),
            directEntity
        );
        double primaryRatio = switch (tier) {
            case 0 -> 1.00D; // projectile
            case 1 -> 0.85D; // recorded Epic Fight collider contact
            case 2 -> 0.70D; // player melee
            case 3 -> 0.60D; // non-natural mob attack
            default -> 0.50D; // natural mob imprecision
        };
        // The vulnerability floor guarantees the primary at least that much HP, but never more
        // than the whole request.
        double vulnerabilityFloor = Math.min(
            quantizedHp(requestedHp),
            quantizedHp(event.getVulnerabilityFloorHp())
        );
        // Example: 5.0 HP of player melee (ratio 0.70) with a floor of 0 gives the primary 3.5 and
        // scatters 1.5. With a floor of 4.2, the primary gets 4.2 and 0.8 scatters.
        double primaryRequested = Math.min(
            quantizedHp(requestedHp),
            Math.max(quantizedHp(requestedHp * primaryRatio), vulnerabilityFloor)
        );
        double primaryApplied = applyLocalizedDamage(target, data, primary, primaryRequested);
        double remainder = quantizedHp(Math.max(0.0D, requestedHp - primaryRequested));
        // The remainder goes out in 0.1 HP units by weight, and never to the primary, whose own
        // weight in secondaryImpactWeights is zero.
        double distributed = remainder <= 0.0D
            ? 0.0D
            : applyWeightedDamage(
                target,
                data,
                remainder,
                secondaryImpactWeights(primary)
            );
        // Only the primary's HP is stored per part; the scattered HP counts in the total but not
        // in appliedByPart.
        EnumMap<BodyPart, Double> applied = new EnumMap<>(BodyPart.class);
        applied.put(primary, primaryApplied);
        return new CombatDamageAllocation(
            primary,
            applied,
            primaryApplied + distributed
        );
    }

    /**
     * Distributes the attack across every body part touched in the same
     * Epic Fight collider batch.
     */
    private static CombatDamageAllocation applyEpicFightContactDistribution(
        LivingEntity target,
        IObviLinData data,
        double requestedHp,
        BodyPart primary,
        ContactSnapshot contact,
        ObviLinDamageEvent event
    ) {
        // Each touched part weighs its contact count times an anatomical factor: 1.25 for the
        // head, 1.15 for the torso and 1 for limbs. Counts below 1 are raised to 1.
        EnumMap<BodyPart, Double> weights = new EnumMap<>(BodyPart.class);
        double totalWeight = 0.0D;
        for (Map.Entry<BodyPart, Integer> entry : contact.contactCounts().entrySet()) {
            double anatomicalWeight = switch (entry.getKey()) {
                case HEAD -> 1.25D;
                case TORSO -> 1.15D;
                case LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG -> 1.0D;
            };
            double weight = Math.max(1, entry.getValue()) * anatomicalWeight;
            weights.put(entry.getKey(), weight);
            totalWeight += weight;
        }

        // The scale ties the request back to the primary's standalone full-hit damage, as
        // requestedHp over that value. It is 1 when lethality or the primary's full damage is
        // effectively zero, or when nothing was requested, so a zero-damage multi-part hit uses
        // the raw localized values.
        double lethality = Math.max(0.0D, event.getLethality());
        double primaryFullDamage = localizedFullHitDamage(target, data, event, primary);
        double primaryFactor = lethality <= 1.0E-9D
            ? 0.0D
            : primaryFullDamage / lethality;
        double resolvedScale = primaryFactor <= 1.0E-9D || requestedHp <= 0.0D
            ? 1.0D
            : requestedHp / primaryFullDamage;
        // Each part's share is its own localized full-hit damage times its weight share times the
        // scale. Example: one head contact and two torso contacts give weights 1.25 and 2.30 out
        // of 3.55. With scale 1, head full damage 5.0 and torso full damage 4.0, the exact
        // requests are 1.76 and 2.59.
        EnumMap<BodyPart, Double> exactRequestedByPart = new EnumMap<>(BodyPart.class);
        double totalExactRequested = 0.0D;
        for (BodyPart part : BodyPart.values()) {
            double weight = weights.getOrDefault(part, 0.0D);
            if (weight <= 0.0D || totalWeight <= 0.0D) {
                continue;
            }
            double localFullDamage = localizedFullHitDamage(target, data, event, part);
            double exactRequested = Math.max(
                0.0D,
                localFullDamage * (weight / totalWeight) * resolvedScale
            );
            exactRequestedByPart.put(part, exactRequested);
            totalExactRequested += exactRequested;
        }

        // If the primary's share is below the vulnerability floor, the gap is taken from the other
        // parts in proportion and the primary is set to the floor. Example: floor 3.0, primary 2.0
        // and others 4.0 gives a shift of 1.0; the others keep 0.75 of their shares and the total
        // becomes 6.0. With no other shares, the primary is still raised, so the total grows.
        double vulnerabilityFloor = Math.min(
            quantizedHp(requestedHp),
            quantizedHp(event.getVulnerabilityFloorHp())
        );
        double primaryExact = exactRequestedByPart.getOrDefault(primary, 0.0D);
        if (vulnerabilityFloor > primaryExact + 1.0E-9D) {
            double needed = vulnerabilityFloor - primaryExact;
            double secondaryExact = Math.max(0.0D, totalExactRequested - primaryExact);
            double shifted = Math.min(needed, secondaryExact);
            if (shifted > 0.0D && secondaryExact > 1.0E-9D) {
                double retainedRatio = (secondaryExact - shifted) / secondaryExact;
                for (BodyPart part : BodyPart.values()) {
                    if (part == primary) {
                        continue;
                    }
                    exactRequestedByPart.computeIfPresent(
                        part,
                        (ignored, value) -> value * retainedRatio
                    );
                }
            }
            exactRequestedByPart.put(primary, vulnerabilityFloor);
            totalExactRequested = vulnerabilityFloor + Math.max(0.0D, secondaryExact - shifted);
        }

        // Totals convert to 0.1 HP units by rounding and parts by flooring. In the earlier
        // example, 4.352 HP becomes 44 units against floors of 17 and 25.
        int totalRequestedUnits = hpUnits(totalExactRequested);
        EnumMap<BodyPart, Integer> requestedUnitsByPart = new EnumMap<>(BodyPart.class);
        EnumMap<BodyPart, Double> unitRemainders = new EnumMap<>(BodyPart.class);
        int assignedUnits = 0;
        for (BodyPart part : BodyPart.values()) {
            double exactUnits = exactRequestedByPart.getOrDefault(part, 0.0D) * 10.0D;
            int floorUnits = (int) Math.floor(exactUnits);
            requestedUnitsByPart.put(part, floorUnits);
            unitRemainders.put(part, exactUnits - floorUnits);
            assignedUnits += floorUnits;
        }
        // Largest-remainder allocation preserves the requested total at 0.1-HP granularity.
        while (assignedUnits < totalRequestedUnits) {
            // Each spare unit goes to the part with the largest unused fractional remainder, and
            // that remainder is then set to -1, so each part gains at most one extra unit. If
            // every remainder is spent, the primary takes the unit. In the example the torso
            // (0.915) and then the head (0.606) each gain one, giving 2.6 and 1.8 HP.
            BodyPart next = primary;
            double best = -1.0D;
            for (BodyPart part : BodyPart.values()) {
                if (exactRequestedByPart.getOrDefault(part, 0.0D) <= 0.0D) {
                    continue;
                }
                double remainder = unitRemainders.getOrDefault(part, -1.0D);
                if (remainder > best) {
                    best = remainder;
                    next = part;
                }
            }
            requestedUnitsByPart.merge(next, 1, Integer::sum);
            unitRemainders.put(next, -1.0D);
            assignedUnits++;
        }

        // Each part's units go through applyLocalizedDamage, so a ruined part still spills
        // overflow. Parts that took nothing are left out of appliedByPart.
        EnumMap<BodyPart, Double> appliedByPart = new EnumMap<>(BodyPart.class);
        double totalApplied = 0.0D;
        for (BodyPart part : BodyPart.values()) {
            int requestedUnits = requestedUnitsByPart.getOrDefault(part, 0);
            if (requestedUnits <= 0) {
                continue;
            }
            double applied = applyLocalizedDamage(
                target,
                data,
                part,
                requestedUnits / 10.0D
            );
            if (applied > 0.0D) {
                appliedByPart.put(part, applied);
            }
            totalApplied += applied;
        }
        return new CombatDamageAllocation(primary, appliedByPart, totalApplied);
    }

    /**
     * Reruns CombatCalculator for this part alone: the event's weapon values, this part's defense
     * and floor scaled by status impairment, no block and the fixed trailing arguments shown. The
     * result is the HP the hit would deal there.
     */
    private static double localizedFullHitDamage(
        LivingEntity target,
        IObviLinData data,
        ObviLinDamageEvent event,
        BodyPart part
    ) {
        WeaponStats stats = new WeaponStats(
            event.getLethality(),
            event.getPenetration(),
            event.isBleedingCapable(),
            event.getWeaponCategory()
        );
        ArmorResponse response = DefenseResolver.resolveBodyPartArmorResponse(target, part);
        double defenseControl = StatusCombatImpairment.effectiveDefenseMultiplier(
            target,
            data,
            stats.category(),
            response
        );
        CombatContext context = new CombatContext(
            event.getAttacker(),
            target,
            event.getOriginalDamage(),
            stats,
            DefenseResolver.resolveBodyPartDefense(target, part) * defenseControl,
            DefenseResolver.resolveBodyPartDefenseFloorBase(target, part) * defenseControl,
            response,
            event.getDirection() == null ? DirectionType.FRONT : event.getDirection(),
            BlockType.NONE,
            event.isBroken(),
            event.isExposed(),
            0.0D,
            0.0D,
            0,
            1.0D,
            1.0D
        );
        CombatResult local = CombatCalculator.calculate(context);
        return positive(local.hpDamage());
    }

    /**
     * Rebuilds the defense used for wound penetration: part defense times status control and the
     * category's armor multiplier, then the larger of the directional value and the configured
     * floor fraction of the floor base.
     */
    private static double effectiveDefenseForPart(
        LivingEntity target,
        IObviLinData data,
        ObviLinDamageEvent event,
        BodyPart part
    ) {
        double defense = DefenseResolver.resolveBodyPartDefense(target, part);
        ArmorResponse response = DefenseResolver.resolveBodyPartArmorResponse(target, part);
        WeaponCategory category = event.getWeaponCategory() == null
            ? WeaponCategory.FALLBACK
            : event.getWeaponCategory();
        double defenseControl = StatusCombatImpairment.effectiveDefenseMultiplier(
            target,
            data,
            category,
            response
        );
        defense *= defenseControl;
        double armorMultiplier = category.armorDefenseMultiplier(response);
        double baseDefense = Math.max(0.0D, defense * armorMultiplier);
        if (baseDefense <= 0.0D) {
            return 0.0D;
        }
        // Directional scaling applies only when ENABLE_DIRECTIONAL_DEFENSE is on; otherwise the
        // factor is 1.
        double directional = ObviLinConfig.ENABLE_DIRECTIONAL_DEFENSE.get()
            ? (event.getDirection() == null ? DirectionType.FRONT : event.getDirection()).defenseMultiplier()
            : 1.0D;
        // The floor base is never below the base defense, so the configured floor fraction bounds
        // how far directional scaling can lower defense.
        double floorBase = Math.max(
            baseDefense,
            DefenseResolver.resolveBodyPartDefenseFloorBase(target, part)
                * defenseControl
                * armorMultiplier
        );
        return Math.max(
            baseDefense * directional,
            floorBase * ObviLinConfig.DEFENSE_FLOOR_DEFAULT.get()
        );
    }

    /**
     * Maps penetration against defense into 0..1 as r/(1+r). Equal values give 0.5, penetration
     * three times the defense gives 0.75, and no defense returns 1.
     */
    private static double penetrationQuality(double penetration, double effectiveDefense) {
        if (effectiveDefense <= 0.0D) {
            return 1.0D;
        }
        double ratio = positive(penetration) / effectiveDefense;
        return clamp(ratio / (1.0D + ratio), 0.0D, 1.0D);
    }

    /**
     * The tier sets the primary share in applyCombatDamageAllocation: 0 for a projectile direct
     * entity distinct from the attacker, 1 for an attacker with a live collider snapshot, 2 for a
     * player attacker, 4 for natural mob attacks and 3 otherwise. Checks run in that order, so a
     * player with a collider snapshot is tier 1.
     */
    private static int combatDistributionTier(
        LivingEntity target,
        LivingEntity attacker,
        Entity directEntity
    ) {
        if (directEntity != null && directEntity != attacker && directEntity instanceof Projectile) {
            return 0;
        }
        if (attacker != null
            && (directEntity == null || directEntity == attacker)
            && recordedSnapshot(EPIC_FIGHT_COLLIDER_IMPACTS, attacker, target) != null) {
            return 1;
        }
        if (attacker instanceof Player) {
            return 2;
        }
        return WeaponStatsResolver.isNaturalMobAttack(attacker, directEntity) ? 4 : 3;
    }

    /**
     * Secondary spread for each primary part. The primary's own weight is always zero, and most of
     * the spread goes to the torso unless the torso is the primary.
     */
    private static EnumMap<BodyPart, Double> secondaryImpactWeights(BodyPart primary) {
        return switch (primary) {
            case HEAD -> weights(0.0D, 7.0D, 1.0D, 1.0D, 0.5D, 0.5D);
            case TORSO -> weights(0.25D, 0.0D, 2.0D, 2.0D, 1.0D, 1.0D);
            case LEFT_ARM -> weights(0.0D, 6.0D, 0.0D, 0.75D, 0.75D, 0.75D);
            case RIGHT_ARM -> weights(0.0D, 6.0D, 0.75D, 0.0D, 0.75D, 0.75D);
            case LEFT_LEG -> weights(0.0D, 5.0D, 0.75D, 0.75D, 0.0D, 1.25D);
            case RIGHT_LEG -> weights(0.0D, 5.0D, 0.75D, 0.75D, 1.25D, 0.0D);
        };
    }

    /**
     * True when any HP landed on parts or as systemic shock.
     */
    public static boolean applyFallDamage(LivingEntity target, IObviLinData data, double hpDamage) {
        return applyFallDamageHp(target, data, hpDamage) > 0.0D;
    }

    /**
     * Scales vanilla fall HP, loads the legs and sometimes the torso, passes 70 percent of
     * ruined-part overflow onward with shock as the final sink, and tops up with shock when too
     * little landed. Returns HP applied, quantized.
     */
    public static double applyFallDamageHp(LivingEntity target, IObviLinData data, double hpDamage) {
        if (!isEligible(target) || data == null || hpDamage <= 0.0D) {
            return 0.0D;
        }
        data.prepareBodyHealth(target);
        refreshPartMaxHealth(target, data);
        double vanillaDamageHp = quantizedHp(hpDamage);
        double fallEnergyMultiplier = Math.min(
            1.0D,
            FALL_DAMAGE_BASE_MULTIPLIER + vanillaDamageHp * FALL_DAMAGE_PER_VANILLA_HP
        );
        double totalDamageHp = quantizedHp(vanillaDamageHp * fallEnergyMultiplier);
        double healthRatio = totalDamageHp / Math.max(1.0D, target.m_21233_());
        // The legs take the load, split roughly 70/30 between them. A quarter
        // reaches the torso only for falls heavy relative to max health.
        double torsoDamageHp = healthRatio > 0.45D
            ? Math.max(0.1D, quantizedHp(totalDamageHp * 0.25D))
            : 0.0D;
        // Example: a 10 HP fall on a 20 max-health body scales to 6.6 HP; a ratio of 0.33 is not
        // above 0.45, so the torso is spared. The second leg takes 2.0 (30 percent, rounded) and
        // the first leg 4.6. A 20 HP fall gives 14.4 HP at a ratio of 0.72, so the torso takes 3.6
        // and the legs 3.2 and 7.6.
        double legDamageHp = Math.max(0.0D, totalDamageHp - torsoDamageHp);
        double secondaryDamageHp = legDamageHp >= 0.2D
            ? Math.max(0.1D, quantizedHp(legDamageHp * 0.30D))
            : 0.0D;
        double primaryDamageHp = quantizedHp(legDamageHp - secondaryDamageHp);
        // The leading leg comes from the parity of f_19797_ plus the entity id, so it is
        // deterministic for a given tick and entity rather than random.
        boolean leftFirst = ((target.f_19797_ + target.m_19879_()) & 1) == 0;
        BodyPart primaryLeg = leftFirst ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
        BodyPart secondaryLeg = leftFirst ? BodyPart.RIGHT_LEG : BodyPart.LEFT_LEG;

        double applied = applyLocalizedDamage(
            target,
            data,
            primaryLeg,
            primaryDamageHp,
            FALL_OVERFLOW_TRANSFER_RATIO,
            true
        );
        applied += applyLocalizedDamage(
            target,
            data,
            secondaryLeg,
            secondaryDamageHp,
            FALL_OVERFLOW_TRANSFER_RATIO,
            true
        );
        if (torsoDamageHp > 0.0D) {
            applied += applyLocalizedDamage(
                target,
                data,
                BodyPart.TORSO,
                torsoDamageHp,
                FALL_OVERFLOW_TRANSFER_RATIO,
                true
            );
        }
        // Any shortfall below the minimum transmitted share of the fall becomes
        // systemic shock.
        double minimumTransmissionRatio = clamp(
            FALL_MINIMUM_TRANSMISSION_BASE
                + totalDamageHp * FALL_MINIMUM_TRANSMISSION_PER_HP,
            FALL_MINIMUM_TRANSMISSION_BASE,
            1.0D
        );
        // Example: 6.6 HP needs at least 5.3 HP landed. If ruined legs and stopped overflow leave
        // only 4.0 applied, another 1.3 HP is added as systemic shock.
        double minimumApplied = quantizedHp(totalDamageHp * minimumTransmissionRatio);
        if (applied + 1.0E-6D < minimumApplied) {
            applied += applySystemicShock(target, data, minimumApplied - applied);
        }
        updateDerivedStatuses(data);
        return quantizedHp(applied);
    }

    /**
     * Per-tick body upkeep. It kills on a ruined vital part when that is fatal, keeps player
     * health in step with body health and runs player recovery. Then, for each part, it expires
     * protected impacts, ages dressings, applies tourniquet harm and reduces bleeding on the
     * once-per-second ticks.
     */
    public static void tick(LivingEntity entity, IObviLinData data) {
        if (!isEligible(entity) || data == null) {
            return;
        }
        data.prepareBodyHealth(entity);
        refreshPartMaxHealth(entity, data);
        // Float.MAX_VALUE damage through m_6469_ is dealt only while m_6084_ holds, and the method
        // returns here either way.
        if (isVitalPartDestroyed(entity, data) && ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get()) {
            if (entity.m_6084_()) {
                entity.m_6469_(entity.m_269291_().m_287172_(), Float.MAX_VALUE);
            }
            return;
        }
        // Player health is pulled toward body health only when the two differ by more than 0.0001
        // and the blood-loss display rule allows it.
        if (entity instanceof Player) {
            double expectedEntityHealth = entityHealthFromBody(data);
            if (Math.abs(entity.m_21223_() - expectedEntityHealth) > 0.0001D
                && shouldSynchronizeSystemicBleedingHealth(
                entity,
                data,
                expectedEntityHealth
            )) {
                syncEntityHealthFromBody(entity, data);
            }
        }
        long gameTime = entity.m_9236_().m_46467_();
        if (entity instanceof Player player) {
            tickRealisticRecovery(player, data, gameTime);
        }
        // With no part needing periodic work, the loop below is skipped entirely.
        if (!hasActiveState(data)) {
            return;
        }

        Map<BodyPart, BodyPartState> states = data.getBodyPartStates();
        boolean localizedHealthChanged = false;
        // Evaluated once, before the loop, from the total bleeding level at the start of the tick,
        // so reductions made in this pass do not change it mid-loop.
        boolean minorBleedingCanClot = canNaturallyClotMinorBleeding(
            entity,
            data,
            gameTime
        );
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = states.get(part);
            if (state == null) {
                continue;
            }
            state.expireProtectedImpact(gameTime);
            DressingState dressing = state.getDressing();
            state.tickDressing(gameTime);
            // Tourniquet harm is 1 HP at 4800 ticks and every 2400 after. It flags a localized
            // health change, so entity health is resynced after the loop.
            if (dressing.type() == DressingType.TOURNIQUET && dressing.isActive()) {
                long elapsed = dressing.elapsedTicks(gameTime);
                if (elapsed > TOURNIQUET_GRACE_TICKS && elapsed % TOURNIQUET_DAMAGE_INTERVAL == 0L) {
                    localizedHealthChanged |= state.applyDamageHp(1.0D) > 0.0D;
                }
            }
            // Once per second, an active linen bandage removes 0.010 raw bleeding plus 0.035 per
            // unit of effective suppression, and a treated dressing removes 0.18 plus 0.22 per
            // unit. At 0.88 suppression that is about 0.37 per second.
            if (gameTime % 20L == 0L && dressing.isActive()) {
                double quality = dressing.effectiveSuppression();
                switch (dressing.type()) {
                    case LINEN_BANDAGE -> state.reduceLocalBleeding(
                        0.010D + quality * 0.035D
                    );
                    case TREATED -> state.reduceLocalBleeding(
                        0.18D + quality * 0.22D
                    );
                    default -> {
                        // Other dressings do not reduce bleeding here.
                    }
                }
            }
            // Minor bleeding on a player who is not sprinting or applying
            // pressure clots on its own once per second.
            if (minorBleedingCanClot
                && gameTime % 20L == 0L
                && state.getEffectiveLocalBleeding() > 0.001D) {
                state.reduceLocalBleeding(MINOR_BLEEDING_CLOT_PER_SECOND);
            }
            // Non-players lose 0.35 raw bleeding per second on every undressed bleeding part.
            if (!(entity instanceof Player)
                && gameTime % 20L == 0L
                && !dressing.isActive()
                && state.getLocalBleeding() > 0.0D) {
                // Undressed wounds on non-players close steadily.
                state.reduceLocalBleeding(0.35D);
            }
        }
        if (localizedHealthChanged) {
            syncEntityHealthFromBody(entity, data);
        }
        updateDerivedStatuses(data);
        // The death check runs again because tourniquet harm in this tick can ruin the head or a
        // non-player torso.
        if (isVitalPartDestroyed(entity, data)
            && ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get()
            && entity.m_6084_()) {
            entity.m_6469_(entity.m_269291_().m_287172_(), Float.MAX_VALUE);
        }
    }

    /**
     * Clotting needs a player for whom m_20142_ is false, no active pressure from
     * HemostasisManager, and total bleeding at exactly level 1. At level 2 or 3, wounds do not
     * clot on their own.
     */
    private static boolean canNaturallyClotMinorBleeding(
        LivingEntity entity,
        IObviLinData data,
        long gameTime
    ) {
        return entity instanceof Player
            && !entity.m_20142_()
            && !HemostasisManager.isPressureActive(entity)
            && aggregate(data).bleedingLevel() == 1;
    }

    /**
     * Gate for tick: true only when body damage is enabled and at least one part state reports
     * needsPeriodicTick.
     */
    public static boolean hasActiveState(IObviLinData data) {
        if (data == null || !ObviLinConfig.ENABLE_BODY_DAMAGE.get()) {
            return false;
        }
        for (BodyPartState state : data.getBodyPartStates().values()) {
            if (state != null && state.needsPeriodicTick()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings total effective bleeding down by one bleeding level, cutting the heaviest bleeding
     * parts first. Returns true only if the level actually dropped.
     */
    public static boolean completeManualHemostasis(IObviLinData data) {
        if (data == null) {
            return false;
        }
        BodyAggregate before = aggregate(data);
        int bleedingLevel = before.bleedingLevel();
        if (bleedingLevel <= 0) {
            return false;
        }
        // Level 1 aims at 3, the top of aggregate's clotted band, so success there means bleeding
        // counts as stopped.
        double targetEffectiveBleeding = switch (bleedingLevel) {
            case 2 -> MANUAL_HEMOSTASIS_LEVEL_1_TARGET_EFFECTIVE_BLEEDING;
            case 3 -> MANUAL_HEMOSTASIS_LEVEL_2_TARGET_EFFECTIVE_BLEEDING;
            default -> MANUAL_HEMOSTASIS_CLOTTED_TARGET_EFFECTIVE_BLEEDING;
        };
        double remainingReduction = Math.max(
            0.0D,
            before.effectiveLocalBleeding() - targetEffectiveBleeding
        );
        if (remainingReduction <= 0.000001D) {
            return false;
        }

        // At most one pass per part. Each pass picks the part with the highest effective bleeding
        // and cuts enough raw bleeding from it to cover the reduction still needed.
        for (int pass = 0; pass < BodyPart.values().length && remainingReduction > 0.000001D; pass++) {
            BodyPartState selected = null;
            double highestEffectiveBleeding = 0.0D;
            for (BodyPart part : BodyPart.values()) {
                BodyPartState candidate = data.getBodyPartState(part);
                double effectiveBleeding = candidate == null
                    ? 0.0D
                    : candidate.getEffectiveLocalBleeding();
                if (effectiveBleeding > highestEffectiveBleeding) {
                    highestEffectiveBleeding = effectiveBleeding;
                    selected = candidate;
                }
            }
            if (selected == null || highestEffectiveBleeding <= 0.000001D) {
                break;
            }
            // The raw cut is the wanted effective cut divided by the part's unsuppressed share (at
            // least 0.01), capped at its raw bleeding. Only the effective drop actually observed
            // is then subtracted. Example: needing 10 effective on a part with 0.5 suppression
            // asks for a raw cut of 20.
            double suppressionFactor = Math.max(
                0.01D,
                1.0D - selected.getDressing().effectiveSuppression()
            );
            double rawReduction = Math.min(
                selected.getLocalBleeding(),
                remainingReduction / suppressionFactor
            );
            if (rawReduction <= 0.000001D) {
                break;
            }
            double effectiveBefore = selected.getEffectiveLocalBleeding();
            selected.reduceLocalBleeding(rawReduction);
            remainingReduction -= Math.max(
                0.0D,
                effectiveBefore - selected.getEffectiveLocalBleeding()
            );
        }
        updateDerivedStatuses(data);
        // Compared with the level on entry, so a reduction that stays within the same band returns
        // false even though bleeding fell.
        return aggregate(data).bleedingLevel() < bleedingLevel;
    }

    /**
     * Sums raw and effective bleeding and health-ratio-weighted injury over all parts, keeps the
     * head, torso and worst other-part injury, and derives bleeding pressure, bleeding level and
     * wounded level from them.
     */
    public static BodyAggregate aggregate(IObviLinData data) {
        double rawLocal = 0.0D;
        double effectiveLocal = 0.0D;
        double headInjury = 0.0D;
        double torsoInjury = 0.0D;
        double highestOtherInjury = 0.0D;
        double totalInjuryLoad = 0.0D;
        if (data != null) {
            Map<BodyPart, BodyPartState> states = data.getBodyPartStates();
            for (BodyPart part : BodyPart.values()) {
                BodyPartState state = states.get(part);
                if (state == null) {
                    continue;
                }
                rawLocal += state.getLocalBleeding();
                effectiveLocal += state.getEffectiveLocalBleeding();
                // Injury load weights each part's percentage by its configured health ratio, so
                // with ratios summing to 1 a fully ruined body reaches 100.
                totalInjuryLoad += state.getInjuryPercent() * bodyPartHealthRatio(part);
                if (part == BodyPart.HEAD) {
                    headInjury = state.getInjuryPercent();
                } else if (part == BodyPart.TORSO) {
                    torsoInjury = state.getInjuryPercent();
                } else {
                    highestOtherInjury = Math.max(highestOtherInjury, state.getInjuryPercent());
                }
            }
        }
        // Total effective bleeding of about 3 or less counts as clotted.
        double effectiveBleeding = effectiveLocal <= 3.000001D ? 0.0D : effectiveLocal;
        // Pressure is effective bleeding over 10, rounded up and capped at 10. Level 1 covers
        // pressure 1 to 4, level 2 covers 5 to 9, and level 3 is pressure 10. Example: 37 gives
        // pressure 4 and level 1, 50 gives 5 and level 2, 95 gives 10 and level 3.
        int pressure = Math.max(0, Math.min(10, (int) Math.ceil(effectiveBleeding / 10.0D)));
        int bleedingLevel = pressure >= 10 ? 3 : pressure >= 5 ? 2 : pressure > 0 ? 1 : 0;
        int woundedLevel = derivedWoundedLevel(headInjury, torsoInjury, highestOtherInjury, totalInjuryLoad);
        // Raw and effective totals are clamped to 800 and the thresholded value to 900 for
        // reporting; pressure uses the unclamped value.
        return new BodyAggregate(
            clamp(rawLocal, 0.0D, 800.0D),
            clamp(effectiveLocal, 0.0D, 800.0D),
            clamp(effectiveBleeding, 0.0D, 900.0D),
            pressure,
            bleedingLevel,
            woundedLevel,
            headInjury,
            torsoInjury
        );
    }

    public static double aggregateLocalBleeding(IObviLinData data) {
        return aggregate(data).rawLocalBleeding();
    }

    public static double aggregateEffectiveBleeding(IObviLinData data) {
        return aggregate(data).effectiveBleeding();
    }

    /**
     * getAggregateBleeding returns raw bleeding and getEffectiveBleeding the thresholded value, so
     * effective totals of 3 or less read as 0 here while the raw total does not.
     */
    public static double getAggregateBleeding(IObviLinData data) {
        return aggregateLocalBleeding(data);
    }

    public static double getEffectiveBleeding(IObviLinData data) {
        return aggregateEffectiveBleeding(data);
    }

    /**
     * Head and torso trauma are injury percentages, 0 when data or the state is missing.
     */
    public static double getHeadTrauma(IObviLinData data) {
        return stateValue(data, BodyPart.HEAD);
    }

    public static double getTorsoTrauma(IObviLinData data) {
        return stateValue(data, BodyPart.TORSO);
    }

    /**
     * Splits rounded max health into whole-HP part maxima by the configured ratios, using largest
     * remainders and a floor of 1 HP per part, then writes each value through refreshMaxHealthHp.
     */
    public static void refreshPartMaxHealth(LivingEntity entity, IObviLinData data) {
        if (entity == null || data == null) {
            return;
        }
        // Math.round on the float gives an int, and at least 1 HP is split even when max health is
        // zero.
        int totalHealthHp = Math.max(1, Math.round(entity.m_21233_()));
        EnumMap<BodyPart, Double> ratios = new EnumMap<>(BodyPart.class);
        double ratioTotal = 0.0D;
        for (BodyPart part : BodyPart.values()) {
            double ratio = bodyPartHealthRatio(part);
            ratios.put(part, ratio);
            ratioTotal += ratio;
        }

        // Largest-remainder apportionment keeps the part maxima summing to the
        // entity's rounded max health, with at least one HP per part.
        EnumMap<BodyPart, Integer> allocations = new EnumMap<>(BodyPart.class);
        EnumMap<BodyPart, Double> fractions = new EnumMap<>(BodyPart.class);
        int allocated = 0;
        for (BodyPart part : BodyPart.values()) {
            double exact = totalHealthHp
                * ratios.get(part)
                / Math.max(0.01D, ratioTotal);
            // Example: 19 HP with ratios 0.10, 0.40, 0.10, 0.10, 0.15 and 0.15 floors to 1, 7, 1,
            // 1, 2 and 2, which is 14 HP. The five spare HP go to the 0.9 and 0.85 remainders,
            // giving 2, 7, 2, 2, 3 and 3.
            int whole = Math.max(1, (int) Math.floor(exact));
            allocations.put(part, whole);
            fractions.put(part, exact - Math.floor(exact));
            allocated += whole;
        }
        // Ties go to the part earliest in BodyPart.values(). A used remainder drops by 1, so that
        // part is chosen again only after every other part.
        while (allocated < totalHealthHp) {
            BodyPart next = BodyPart.TORSO;
            double best = Double.NEGATIVE_INFINITY;
            for (BodyPart part : BodyPart.values()) {
                double fraction = fractions.get(part);
                if (fraction > best) {
                    best = fraction;
                    next = part;
                }
            }
            allocations.put(next, allocations.get(next) + 1);
            fractions.put(next, fractions.get(next) - 1.0D);
            allocated++;
        }
        // Runs when the one-HP floor overshoots, removing HP from parts above 1 that have the
        // smallest remainder. If every part is already at 1 it stops, so with 1 max health the six
        // maxima still total 6.
        while (allocated > totalHealthHp) {
            BodyPart next = null;
            double worst = Double.POSITIVE_INFINITY;
            for (BodyPart part : BodyPart.values()) {
                if (allocations.get(part) <= 1) {
                    continue;
                }
                double fraction = fractions.get(part);
                if (fraction < worst) {
                    worst = fraction;
                    next = part;
                }
            }
            if (next == null) {
                break;
            }
            allocations.put(next, allocations.get(next) - 1);
            allocated--;
        }
        for (BodyPart part : BodyPart.values()) {
            data.getBodyPartState(part).refreshMaxHealthHp(allocations.get(part));
        }
    }

    /**
     * Healing is spent on systemic shock first, then blood loss, then the torso (or the most
     * injured part if the torso is whole), then other parts by injury. Local bleeding is restored
     * afterwards, and the return value is the total HP restored.
     */
    public static double applyEntityHealing(
        LivingEntity entity,
        IObviLinData data,
        double healedHp
    ) {
        if (!isEligible(entity) || data == null || healedHp <= 0.0D) {
            return 0.0D;
        }
        data.prepareBodyHealth(entity);
        refreshPartMaxHealth(entity, data);
        // Bleeding is saved before healing so preserveNonHemostaticHealing can write it back after
        // the healing calls below.
        double[] bleedingBefore = snapshotLocalBleeding(data);
        double restoredSystemic = restoreSystemicHealth(data, healedHp);
        double remainingHealing = Math.max(0.0D, healedHp - restoredSystemic);
        if (remainingHealing <= 0.000001D) {
            preserveNonHemostaticHealing(data, bleedingBefore);
            return restoredSystemic;
        }

        // A damaged torso always heals first. With an undamaged torso the most injured part takes
        // that role, and the loop below then skips it.
        BodyPartState torso = data.getBodyPartState(BodyPart.TORSO);
        BodyPart firstPart = torso.getDamageHp() > 0.0D
            ? BodyPart.TORSO
            : mostInjuredPart(data, null);
        if (firstPart == null) {
            preserveNonHemostaticHealing(data, bleedingBefore);
            return restoredSystemic;
        }

        // Heal the torso first (or the most injured part if the torso is whole),
        // then pass the rest to the most injured remaining parts. Bleeding is
        // restored afterwards so healing never closes wounds.
        double restored = data.getBodyPartState(firstPart).applyHealingHpAndGet(remainingHealing);
        double requested = quantizedHp(remainingHealing);
        double remaining = quantizedHp(Math.max(0.0D, requested - restored));
        // The loop stops below 0.1 HP, when no other damaged part remains, or when a part accepts
        // nothing, so it cannot spin.
        while (remaining >= 0.099999D) {
            BodyPart next = mostInjuredPart(data, firstPart);
            if (next == null) {
                break;
            }
            double healed = data.getBodyPartState(next).restoreDamageHp(remaining);
            if (healed <= 0.0D) {
                break;
            }
            restored += healed;
            remaining = quantizedHp(Math.max(0.0D, remaining - healed));
        }
        preserveNonHemostaticHealing(data, bleedingBefore);
        return restoredSystemic + restored;
    }

    /**
     * Indexed by ordinal for a fixed-size copy that needs no map.
     */
    private static double[] snapshotLocalBleeding(IObviLinData data) {
        BodyPart[] parts = BodyPart.values();
        double[] snapshot = new double[parts.length];
        for (BodyPart part : parts) {
            snapshot[part.ordinal()] = data.getBodyPartState(part).getLocalBleeding();
        }
        return snapshot;
    }

    /**
     * Writes every saved value back with setLocalBleeding, even for parts whose bleeding grew
     * meanwhile, then refreshes derived statuses.
     */
    private static void preserveNonHemostaticHealing(
        IObviLinData data,
        double[] bleedingBefore
    ) {
        for (BodyPart part : BodyPart.values()) {
            data.getBodyPartState(part)
                .setLocalBleeding(bleedingBefore[part.ordinal()]);
        }
        updateDerivedStatuses(data);
    }

    /**
     * Natural regeneration for players, run every tick from tick. It is skipped when disabled, in
     * the player states tested by m_7500_, m_5833_ and m_20142_, while downed, while the m_36324_
     * food value is under 18, and while any part still bleeds effectively.
     */
    private static void tickRealisticRecovery(
        Player player,
        IObviLinData data,
        long gameTime
    ) {
        if (!ObviLinConfig.REALISTIC_NATURAL_RECOVERY_ENABLED.get()
            || player.m_7500_()
            || player.m_5833_()
            || player.m_20142_()
            || BodyDownedManager.isDowned(player, data)
            || player.m_36324_().m_38702_() < 18
            || hasEffectiveExternalBleeding(data)) {
            return;
        }
        // A last-combat time of zero or less skips the delay; otherwise a negative age or one
        // under 1200 ticks blocks recovery.
        long lastCombat = data.getLastCombatGameTime();
        if (lastCombat > 0L) {
            long combatAge = gameTime - lastCombat;
            if (combatAge < 0L
                || combatAge < REALISTIC_RECOVERY_COMBAT_DELAY_TICKS) {
                return;
            }
        }

        double restored = 0.0D;
        // The healingMultiplier from StatusCombatImpairment scales every pulse, here and in sleep
        // recovery.
        double healingMultiplier = StatusCombatImpairment.healingMultiplier(
            player,
            data
        );
        // The systemic pools regain one pulse every 1200 ticks, shock before blood loss, through
        // restoreSystemicHealth.
        if ((data.getSystemicShockHp() > 1.0E-6D
            || data.getSystemicBloodLossHp() > 1.0E-6D)
            && gameTime % REALISTIC_BLOOD_RECOVERY_INTERVAL_TICKS == 0L) {
            restored += restoreSystemicHealth(
                data,
                REALISTIC_RECOVERY_PULSE_HP * healingMultiplier
            );
        }

        // Ruined parts never recover naturally. Parts at 65 percent injury or more need a treated
        // dressing, and parts at 35 percent or more need a treated or linen dressing.
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            if (state == null || state.getDamageHp() <= 1.0E-6D
                || state.getInjuryPercent() >= 99.999999D) {
                continue;
            }
            DressingState dressing = state.getDressing();
            boolean treated = dressing.isActive()
                && dressing.type() == DressingType.TREATED;
            boolean bandaged = dressing.isActive()
                && dressing.type() == DressingType.LINEN_BANDAGE;
            double injury = state.getInjuryPercent();
            if (injury >= 65.0D && !treated) {
                continue;
            }
            if (injury >= 35.0D && !treated && !bandaged) {
                continue;
            }
            // Example: a treated part heals 0.10 HP times the multiplier on ticks divisible by
            // 2400, so an unimpaired, lightly hurt part regains 1 HP over 24000 ticks.
            long interval = treated
                ? REALISTIC_RECOVERY_TREATED_INTERVAL_TICKS
                : bandaged
                    ? REALISTIC_RECOVERY_BANDAGED_INTERVAL_TICKS
                    : REALISTIC_RECOVERY_UNTREATED_INTERVAL_TICKS;
            if (gameTime % interval == 0L) {
                restored += state.applyHealingHpAndGet(
                    REALISTIC_RECOVERY_PULSE_HP * healingMultiplier
                );
            }
        }
        // For server players, restored HP costs 6 exhaustion per HP through FoodExhaustionGuard;
        // derived statuses and entity health are then refreshed.
        if (restored > 0.0D) {
            if (player instanceof ServerPlayer serverPlayer) {
                FoodExhaustionGuard.queueExhaustionCost(
                    serverPlayer,
                    (float) (restored * 6.0D)
                );
            }
            updateDerivedStatuses(data);
            syncEntityHealthFromBody(player, data);
        }
    }

    /**
     * Sleep reward: two pulses of systemic recovery, plus two pulses on each damaged, unruined
     * part with an active treated dressing. Unlike tickRealisticRecovery, it ignores the combat
     * delay and the player-state checks. Returns HP restored.
     */
    public static double applyCompletedSleepRecovery(
        Player player,
        IObviLinData data
    ) {
        if (player == null
            || data == null
            || !ObviLinConfig.REALISTIC_NATURAL_RECOVERY_ENABLED.get()
            || player.m_36324_().m_38702_() < 18
            || hasEffectiveExternalBleeding(data)) {
            return 0.0D;
        }
        double healingMultiplier = StatusCombatImpairment.healingMultiplier(
            player,
            data
        );
        // A completed sleep restores two recovery pulses of systemic health and
        // of each part under a treated dressing.
        double restored = restoreSystemicHealth(
            data,
            REALISTIC_RECOVERY_PULSE_HP * 2.0D * healingMultiplier
        );
        // Parts without an active treated dressing get nothing here.
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            var dressing = state == null ? null : state.getDressing();
            if (state == null
                || state.getDamageHp() <= 0.0D
                || state.getInjuryPercent() >= 99.999999D
                || dressing == null
                || !dressing.isActive()
                || dressing.type() != DressingType.TREATED) {
                continue;
            }
            restored += state.applyHealingHpAndGet(
                REALISTIC_RECOVERY_PULSE_HP * 2.0D * healingMultiplier
            );
        }
        if (restored > 0.0D) {
            if (player instanceof ServerPlayer serverPlayer) {
                FoodExhaustionGuard.queueExhaustionCost(
                    serverPlayer,
                    (float) (restored * 6.0D)
                );
            }
            updateDerivedStatuses(data);
            syncEntityHealthFromBody(player, data);
        }
        return restored;
    }

    /**
     * The threshold is 0.001 per part, not the total of 3 that aggregate treats as clotted, so
     * even a clotted trickle blocks natural recovery.
     */
    private static boolean hasEffectiveExternalBleeding(IObviLinData data) {
        if (data == null) {
            return false;
        }
        for (BodyPartState state : data.getBodyPartStates().values()) {
            if (state != null && state.getEffectiveLocalBleeding() > 0.001D) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes non-combat damage. Bleeding damage becomes blood loss, damage over time becomes
     * shock, the fall key gets the fall split, known keys get fixed spreads, entity-caused hits
     * land on one chosen part, and the rest get a generic spread. Returns HP applied.
     */
    public static double applyDamageSource(
        LivingEntity target,
        IObviLinData data,
        DamageSource source,
        double hpDamage
    ) {
        if (!isEligible(target) || data == null || source == null || hpDamage <= 0.0D) {
            return 0.0D;
        }
        data.prepareBodyHealth(target);
        // damageHp is quantized, while the bleeding and over-time branches below use the raw
        // hpDamage.
        double damageHp = quantizedHp(hpDamage);
        refreshPartMaxHealth(target, data);
        // Bleeding damage becomes systemic blood loss in full, and the accepted amount is
        // quantized for the return value.
        if (BleedingDamage.is(source)) {
            return quantizedHp(applySystemicBloodLoss(target, data, hpDamage));
        }
        // StatusCombatImpairment sees each pulse first and supplies a multiplier for the shock
        // amount.
        if (isSystemicDamageOverTime(target, source)) {
            StatusCombatImpairment.onPersistentDamagePulse(target, source);
            double systemicDamage = hpDamage
                * StatusCombatImpairment.systemicDamageMultiplier(
                target,
                data,
                source
            );
            double applied = quantizedHp(
                applySystemicShock(target, data, systemicDamage)
            );
            // When shock has driven body health to zero, the head is fully damaged, so the
            // vital-part rule decides death rather than the pool alone.
            if (entityHealthFromBody(data) <= 1.0E-6D) {
                BodyPartState head = data.getBodyPartState(BodyPart.HEAD);
                head.applyDamageHp(head.getRemainingHealthHp());
            }
            updateDerivedStatuses(data);
            return applied;
        }
        // Sources with this DamageTypes key take the fall split and skip the spreads below.
        if (source.m_276093_(DamageTypes.f_268671_)) {
            return applyFallDamageHp(target, data, damageHp);
        }

        double applied;
        // Non-null means the source maps to a fixed or bleeding-based spread; otherwise it falls
        // to the entity or generic cases.
        EnumMap<BodyPart, Double> distribution = sourceDistribution(data, source);
        if (distribution != null) {
            applied = applyWeightedDamage(target, data, damageHp, distribution);
            if (BleedingDamage.is(source) && applied < damageHp) {
                applied += applyWeightedDamage(
                    target,
                    data,
                    damageHp - applied,
                    weights(0.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D)
                );
            }
        } else if (source.m_7640_() != null || source.m_7639_() instanceof LivingEntity) {
            // Entity-caused damage with no known key lands on one part. The part comes from
            // recorded geometry when present, else from FRONT direction with FALLBACK weapon
            // weights.
            LivingEntity attacker = source.m_7639_() instanceof LivingEntity living
                ? living
                : null;
            BodyPart part = resolveHitPart(
                target,
                attacker,
                source.m_7640_(),
                DirectionType.FRONT,
                WeaponCategory.FALLBACK
            );
            applied = applyLocalizedDamage(target, data, part, damageHp);
        } else {
            // Sources with no entity and no known key spread over torso 5, arms 1 each and legs
            // 1.5 each, never the head.
            applied = applyWeightedDamage(
                target,
                data,
                damageHp,
                weights(0.0D, 5.0D, 1.0D, 1.0D, 1.5D, 1.5D)
            );
        }
        updateDerivedStatuses(data);
        return applied;
    }

    /**
     * Decides whether a source is diffuse damage over time from its registry path. The exact
     * vanilla names always qualify, and "magic" qualifies only while the target has
     * MobEffects.f_19614_. The tag and keyword checks apply only when the source carries no entity
     * at all.
     */
    private static boolean isSystemicDamageOverTime(
        LivingEntity target,
        DamageSource source
    ) {
        String path = source.m_269150_().m_203543_()
            .map(key -> key.m_135782_().m_135815_().toLowerCase(Locale.ROOT))
            .orElse("");
        // Known vanilla damage-over-time and environmental types.
        if (path.equals("on_fire")
            || path.equals("wither")
            || path.equals("drown")
            || path.equals("starve")
            || path.equals("freeze")
            || path.equals("dry_out")
            || path.equals("in_wall")) {
            return true;
        }
        if (path.equals("magic") && target.m_21023_(MobEffects.f_19614_)) {
            return true;
        }
        // A source with any entity counts as an impact and goes to localized damage instead.
        boolean hasNoImpactEntity = source.m_7640_() == null
            && source.m_7639_() == null;
        if (!hasNoImpactEntity) {
            return false;
        }
        // With no entity on the source, this tag alone qualifies it.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            return true;
        }
        // Substring matches on the path let damage types from any namespace qualify, such as a
        // path containing "poison" or "bleed".
        return path.contains("poison")
            || path.contains("venom")
            || path.contains("acid")
            || path.contains("corrosive")
            || path.contains("wither")
            || path.contains("suffocat")
            || path.contains("drown")
            || path.contains("starv")
            || path.contains("burn")
            || path.contains("bleed")
            || path.contains("disease")
            || path.contains("radiation")
            || path.contains("corrosion");
    }

    /**
     * Recomputes part maxima, then derived statuses, then entity health, in that order, so the
     * synced health uses current part sizes.
     */
    public static void reconcileBodyHealthToEntity(
        LivingEntity entity,
        IObviLinData data
    ) {
        if (!isEligible(entity) || data == null) {
            return;
        }
        refreshPartMaxHealth(entity, data);
        updateDerivedStatuses(data);
        syncEntityHealthFromBody(entity, data);
    }

    /**
     * Sets entity health to body health, capped at max health. When body health is zero or less,
     * it deals Float.MAX_VALUE damage through m_6469_ instead. Does nothing for entities failing
     * m_6084_.
     */
    public static void syncEntityHealthFromBody(LivingEntity entity, IObviLinData data) {
        if (!isEligible(entity) || data == null || !entity.m_6084_()) {
            return;
        }
        refreshPartMaxHealth(entity, data);
        float bodyHealth = (float) entityHealthFromBody(data);
        if (bodyHealth <= 0.0F) {
            entity.m_6469_(entity.m_269291_().m_287172_(), Float.MAX_VALUE);
        } else {
            entity.m_21153_(Math.min(entity.m_21233_(), bodyHealth));
        }
    }

    /**
     * While systemic blood loss is present, displayed health only drops once
     * the gap reaches about one HP; increases are synchronized immediately.
     */
    private static boolean shouldSynchronizeSystemicBleedingHealth(
        LivingEntity entity,
        IObviLinData data,
        double expectedEntityHealth
    ) {
        // Without blood loss every difference syncs. With it, rises sync at once and drops wait
        // until the gap reaches 0.95: body 14.3 against a displayed 15.0 waits, while 14.0 syncs.
        if (data.getSystemicBloodLossHp() <= 1.0E-6D) {
            return true;
        }
        double displayedHealth = entity.m_21223_();
        if (expectedEntityHealth >= displayedHealth) {
            return true;
        }
        return displayedHealth - expectedEntityHealth
            >= SYSTEMIC_BLEEDING_HEALTH_DISPLAY_QUANTUM_HP
            - SYSTEMIC_BLEEDING_HEALTH_DISPLAY_EPSILON_HP;
    }

    /**
     * Rejects non-finite or non-positive amounts, then passes the remaining structural health
     * (part maxima minus part damage) to addSystemicBloodLossHp, whose return value is the amount
     * recorded.
     */
    public static double applySystemicBloodLoss(
        LivingEntity entity,
        IObviLinData data,
        double amount
    ) {
        if (!isEligible(entity) || data == null || !Double.isFinite(amount) || amount <= 0.0D) {
            return 0.0D;
        }
        data.prepareBodyHealth(entity);
        refreshPartMaxHealth(entity, data);
        double structuralRemaining = Math.max(
            0.0D,
            totalBodyMaxHealthHp(data) - totalBodyDamageHp(data)
        );
        return data.addSystemicBloodLossHp(amount, structuralRemaining);
    }

    /**
     * Same as applySystemicBloodLoss, but feeds the shock pool.
     */
    public static double applySystemicShock(
        LivingEntity entity,
        IObviLinData data,
        double amount
    ) {
        if (!isEligible(entity) || data == null || !Double.isFinite(amount) || amount <= 0.0D) {
            return 0.0D;
        }
        data.prepareBodyHealth(entity);
        refreshPartMaxHealth(entity, data);
        double structuralRemaining = Math.max(
            0.0D,
            totalBodyMaxHealthHp(data) - totalBodyDamageHp(data)
        );
        return data.addSystemicShockHp(amount, structuralRemaining);
    }

    /**
     * Shock recovers before blood loss, and blood loss gets only what shock did not take. Example:
     * 0.5 HP against 0.2 shock restores 0.2 shock and up to 0.3 blood loss.
     */
    private static double restoreSystemicHealth(IObviLinData data, double amount) {
        if (data == null || !Double.isFinite(amount) || amount <= 0.0D) {
            return 0.0D;
        }
        double restoredShock = data.restoreSystemicShockHp(amount);
        double restoredBlood = data.restoreSystemicBloodLossHp(Math.max(0.0D, amount - restoredShock));
        return restoredShock + restoredBlood;
    }

    /**
     * Body health as the entity should see it: structural remainder minus both systemic pools,
     * clamped to between 0 and the total part maxima. Example: 20 max, 6 part damage, 2 blood loss
     * and 1 shock give 11.
     */
    public static double entityHealthFromBody(IObviLinData data) {
        if (data == null) {
            return 0.0D;
        }
        return clamp(
            totalBodyRemainingHealthHp(data)
                - data.getSystemicBloodLossHp()
                - data.getSystemicShockHp(),
            0.0D,
            totalBodyMaxHealthHp(data)
        );
    }

    /**
     * Expects every part to have a state in data, with no per-part null check.
     */
    public static double totalBodyMaxHealthHp(IObviLinData data) {
        double total = 0.0D;
        if (data == null) {
            return total;
        }
        for (BodyPart part : BodyPart.values()) {
            total += data.getBodyPartState(part).getMaxHealthHp();
        }
        return total;
    }

    public static double totalBodyDamageHp(IObviLinData data) {
        double total = 0.0D;
        if (data == null) {
            return total;
        }
        for (BodyPart part : BodyPart.values()) {
            total += data.getBodyPartState(part).getDamageHp();
        }
        return total;
    }

    public static double totalBodyRemainingHealthHp(IObviLinData data) {
        return Math.max(0.0D, totalBodyMaxHealthHp(data) - totalBodyDamageHp(data));
    }

    /**
     * The data-only variant checks the head alone, since without the entity it cannot tell whether
     * losing the torso is fatal.
     */
    public static boolean isVitalPartDestroyed(IObviLinData data) {
        return isHeadDestroyed(data);
    }

    /**
     * A ruined head is vital for every entity; a ruined torso is vital only
     * for non-players.
     */
    public static boolean isVitalPartDestroyed(LivingEntity entity, IObviLinData data) {
        return isHeadDestroyed(data)
            || (!(entity instanceof Player) && isTorsoDestroyed(data));
    }

    /**
     * 99.999999 percent counts as ruined to absorb floating error; the torso uses the same
     * threshold.
     */
    public static boolean isHeadDestroyed(IObviLinData data) {
        return data != null && getHeadTrauma(data) >= 99.999999D;
    }

    /**
     * Consumes the pending head-destroying hit on the target and reports whether
     * the death source matches it and the death came at most one tick later.
     */
    public static boolean consumeLethalHeadAttack(LivingEntity target, DamageSource deathSource) {
        // Runs only when the level's f_46443_ flag is false. The pending entry is removed even
        // when it fails to match, so each record is consumed once.
        if (target == null || target.m_9236_().f_46443_) {
            return false;
        }
        PendingHeadAttack pending = PENDING_LETHAL_HEAD_ATTACKS.remove(target.m_20148_());
        if (pending == null || !pending.matches(deathSource)) {
            return false;
        }
        // An age of 0 or 1 tick accepts a death in the same tick as the head was ruined, or the
        // next one.
        long age = target.m_9236_().m_46467_() - pending.gameTime();
        return age >= 0L && age <= 1L;
    }

    public static boolean isTorsoDestroyed(IObviLinData data) {
        return data != null && getTorsoTrauma(data) >= 99.999999D;
    }

    /**
     * Writes bleeding level, pressure and wounded level from one aggregate pass into data. Callers
     * run it after any change to bleeding or injury.
     */
    public static void updateDerivedStatuses(IObviLinData data) {
        if (data == null) {
            return;
        }
        BodyAggregate total = aggregate(data);
        data.setBodyDerivedStatuses(
            total.bleedingLevel(),
            total.bleedingPressure(),
            total.woundedLevel()
        );
    }

    /**
     * Picks the treatable part with the greatest need in NeedKey order: any effective bleeding
     * first, then more effective bleeding, then injury, then the part's treatment priority, then
     * the earlier ordinal.
     */
    public static Optional<BodyPart> selectMostNeeded(
        IObviLinData data,
        MedicalTreatmentType treatmentType
    ) {
        if (data == null || treatmentType == null) {
            return Optional.empty();
        }
        BodyPart best = null;
        NeedKey bestKey = null;
        Map<BodyPart, BodyPartState> states = data.getBodyPartStates();
        for (BodyPart part : BodyPart.values()) {
            if (!treatmentType.canApplyTo(part)) {
                continue;
            }
            BodyPartState state = states.get(part);
            if (!canTreatPart(data, part, treatmentType)) {
                continue;
            }
            // The ordinal is negated so that, all else equal, the part earlier in
            // BodyPart.values() compares higher.
            NeedKey key = new NeedKey(
                state.getEffectiveLocalBleeding() > 0.001D ? 1 : 0,
                state.getEffectiveLocalBleeding(),
                state.getInjuryPercent(),
                part.treatmentPriority(),
                -part.ordinal()
            );
            if (bestKey == null || NeedKey.COMPARATOR.compare(key, bestKey) > 0) {
                bestKey = key;
                best = part;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * A part is treatable only if the treatment applies to it, the part has injury, the current
     * dressing may be replaced, and there is work to do. Bandage and tourniquet need raw bleeding
     * above 0.001; the kit needs damage or bleeding.
     */
    public static boolean canTreatPart(
        IObviLinData data,
        BodyPart part,
        MedicalTreatmentType treatmentType
    ) {
        if (data == null || part == null || treatmentType == null || !treatmentType.canApplyTo(part)) {
            return false;
        }
        BodyPartState state = data.getBodyPartStates().get(part);
        if (state == null || !state.hasInjury() || !mayReplaceDressing(treatmentType, state.getDressing())) {
            return false;
        }
        return switch (treatmentType) {
            case LINEN, TOURNIQUET -> state.getLocalBleeding() > 0.001D;
            case HEALER_KIT -> state.getDamageHp() > 0.0D
                || state.getLocalBleeding() > 0.001D;
        };
    }

    /**
     * Prepares data and max health, then applies the treatment to the part chosen by
     * selectMostNeeded; empty when no part qualifies.
     */
    public static Optional<TreatmentResult> applyTreatment(
        LivingEntity target,
        IObviLinData data,
        MedicalTreatmentType treatmentType
    ) {
        if (!isEligible(target) || data == null || treatmentType == null) {
            return Optional.empty();
        }
        data.prepareBodyHealth(target);
        refreshPartMaxHealth(target, data);
        return selectMostNeeded(data, treatmentType)
            .flatMap(part -> applyTreatment(target, data, part, treatmentType));
    }

    /**
     * Bandage and tourniquet only replace the dressing. The kit heals a share of the part's max
     * health, calls reduceLocalBleeding with 20 and leaves a treated dressing. The result carries
     * a copy of any dressing that was replaced.
     */
    public static Optional<TreatmentResult> applyTreatment(
        LivingEntity target,
        IObviLinData data,
        BodyPart part,
        MedicalTreatmentType treatmentType
    ) {
        if (!isEligible(target)
            || data == null
            || part == null
            || treatmentType == null
            || !treatmentType.canApplyTo(part)) {
            return Optional.empty();
        }
        data.prepareBodyHealth(target);
        refreshPartMaxHealth(target, data);
        BodyPartState state = data.getBodyPartStates().get(part);
        if (state == null || !canTreatPart(data, part, treatmentType)) {
            return Optional.empty();
        }
        DressingState current = state.getDressing();
        // The copy is taken before setDressing, so the result keeps the old dressing's values.
        Optional<DressingState> replaced = current.isEmpty()
            ? Optional.empty()
            : Optional.of(current.copy());
        long gameTime = target.m_9236_().m_46467_();
        double restoredHp = 0.0D;
        switch (treatmentType) {
            case LINEN -> state.setDressing(
                DressingState.create(
                    part,
                    DressingType.LINEN_BANDAGE,
                    gameTime
                )
            );
            case TOURNIQUET -> state.setDressing(
                DressingState.create(
                    part,
                    DressingType.TOURNIQUET,
                    gameTime
                )
            );
            case HEALER_KIT -> {
                // Example: a 3 HP arm heals max(0.1, 0.6) = 0.6 HP times the healing multiplier, a
                // 1 HP arm gets 0.2, and a very small part gets the 0.1 minimum.
                double healRatio = part == BodyPart.HEAD || part == BodyPart.TORSO
                    ? CHIRURGEONS_KIT_VITAL_HEAL_RATIO
                    : CHIRURGEONS_KIT_LIMB_HEAL_RATIO;
                restoredHp = state.applyHealingHpAndGet(Math.max(
                    0.10D,
                    quantizedHp(state.getMaxHealthHp() * healRatio)
                ) * StatusCombatImpairment.healingMultiplier(target, data));
                state.reduceLocalBleeding(20.0D);
                state.setDressing(
                    new DressingState(
                        part,
                        DressingType.TREATED,
                        18_000,
                        gameTime,
                        0.0D,
                        false,
                        0.88D,
                        true
                    )
                );
            }
        }
        // Entity health is resynced only when HP was restored, since dressing-only treatments
        // change no health.
        if (restoredHp > 0.0D) {
            syncEntityHealthFromBody(target, data);
        }
        updateDerivedStatuses(data);
        return Optional.of(new TreatmentResult(part, treatmentType, replaced));
    }

    /**
     * Stabilizes an injured part: its bleeding drops to a tenth and it gets a
     * formal treated dressing.
     */
    public static boolean stabilizeFormalTreatment(
        LivingEntity target,
        IObviLinData data,
        BodyPart part
    ) {
        if (!isEligible(target) || data == null || part == null) {
            return false;
        }
        data.prepareBodyHealth(target);
        refreshPartMaxHealth(target, data);
        BodyPartState state = data.getBodyPartState(part);
        if (state == null || !state.hasInjury()) {
            return false;
        }
        long gameTime = target.m_9236_().m_46467_();
        // Cuts bleeding to a tenth and applies the same dressing as applyFormalTreatmentPulse; the
        // kit's dressing has 0.88 in the place where this one has 0.98.
        state.setLocalBleeding(state.getLocalBleeding() * 0.10D);
        state.setDressing(
            new DressingState(
                part,
                DressingType.TREATED,
                18_000,
                gameTime,
                0.0D,
                false,
                0.98D,
                true
            )
        );
        updateDerivedStatuses(data);
        return true;
    }

    /**
     * Applies one formal treatment pulse. The part is stabilized once when it
     * lacks an active treated dressing, then healed by a small amount. If the
     * selected part has no damage, the next part needing treatment is healed
     * instead.
     */
    public static Optional<BodyPart> applyFormalTreatmentPulse(
        LivingEntity target,
        IObviLinData data,
        BodyPart selectedPart
    ) {
        if (!isEligible(target) || data == null || selectedPart == null) {
            return Optional.empty();
        }
        data.prepareBodyHealth(target);
        refreshPartMaxHealth(target, data);

        // A selected part with no damage is swapped for nextFormalTreatmentPart's choice; the
        // result is empty when no part is damaged.
        BodyPart actualPart = data.getBodyPartState(selectedPart).getDamageHp()
            > 0.000001D
            ? selectedPart
            : nextFormalTreatmentPart(data);
        if (actualPart == null) {
            return Optional.empty();
        }
        BodyPartState state = data.getBodyPartState(actualPart);
        DressingState dressing = state.getDressing();
        // Stabilization runs only when the part lacks an active treated dressing. An existing one,
        // including the kit's, stays in place and bleeding is not cut again.
        if (!dressing.isActive()
            || dressing.type() != DressingType.TREATED) {
            state.setLocalBleeding(state.getLocalBleeding() * 0.10D);
            state.setDressing(
                new DressingState(
                    actualPart,
                    DressingType.TREATED,
                    18_000,
                    target.m_9236_().m_46467_(),
                    0.0D,
                    false,
                    0.98D,
                    true
                )
            );
        }

        // Each pulse heals 0.10 HP times the healing multiplier. A pulse that heals nothing
        // returns empty and skips the resync.
        double restored = state.applyHealingHpAndGet(
            0.10D * StatusCombatImpairment.healingMultiplier(target, data)
        );
        if (restored <= 0.0D) {
            return Optional.empty();
        }
        updateDerivedStatuses(data);
        syncEntityHealthFromBody(target, data);
        return Optional.of(actualPart);
    }

    /**
     * Only damaged parts compete. The head bonus of 500000 is worth 50 points of effective
     * bleeding in this score, and a ruined torso's 1000000 is worth 100.
     */
    private static BodyPart nextFormalTreatmentPart(IObviLinData data) {
        BodyPart best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            if (state == null || state.getDamageHp() <= 0.000001D) {
                continue;
            }
            // Bleeding weighs most, then injury, then damage; a ruined torso or
            // badly hurt head takes precedence.
            double score = state.getEffectiveLocalBleeding() * 10_000.0D
                + state.getInjuryPercent() * 100.0D
                + state.getDamageHp();
            if (part == BodyPart.TORSO && state.getInjuryPercent() >= 99.999999D) {
                score += 1_000_000.0D;
            } else if (part == BodyPart.HEAD && state.getInjuryPercent() >= 35.0D) {
                score += 500_000.0D;
            }
            if (score > bestScore) {
                bestScore = score;
                best = part;
            }
        }
        return best;
    }

    /**
     * Same selection as removeWorstDressingDetailed, but returns only the body part.
     */
    public static Optional<BodyPart> removeWorstDressing(IObviLinData data) {
        return removeWorstDressingDetailed(data)
            .map(RemovalResult::bodyPart);
    }

    /**
     * Removes the worst removable dressing and returns it with its body part.
     */
    public static Optional<RemovalResult> removeWorstDressingDetailed(IObviLinData data) {
        if (data == null) {
            return Optional.empty();
        }
        BodyPart worstPart = null;
        double worstScore = Double.NEGATIVE_INFINITY;
        Map<BodyPart, BodyPartState> states = data.getBodyPartStates();
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = states.get(part);
            if (state == null) {
                continue;
            }
            DressingState dressing = state.getDressing();
            if (dressing.isEmpty() || !dressing.isRemovable()) {
                continue;
            }
            // Worse dressings score higher: 3 if expired, 2 if dirty, saturation over 100, plus
            // one minus effective suppression. Ties keep the earlier part. Example: a dirty
            // dressing at 50 saturation and 0.6 suppression scores 2.9.
            double score = (dressing.isExpired() ? 3.0D : 0.0D)
                + (dressing.isDirty() ? 2.0D : 0.0D)
                + (dressing.getBloodSaturation() / 100.0D)
                + (1.0D - dressing.getEffectiveSuppression());
            if (score > worstScore) {
                worstScore = score;
                worstPart = part;
            }
        }
        if (worstPart == null) {
            return Optional.empty();
        }
        // Removal happens only after the scan, so exactly one dressing, the worst, is taken off,
        // and its state is returned to the caller.
        DressingState removed = Objects.requireNonNull(states.get(worstPart)).removeDressing();
        updateDerivedStatuses(data);
        return Optional.of(new RemovalResult(worstPart, removed));
    }

    /**
     * Removes the worst dressing only from entities eligible for body damage.
     */
    public static Optional<RemovalResult> removeWorstDressing(
        LivingEntity target,
        IObviLinData data
    ) {
        if (!isEligible(target)) {
            return Optional.empty();
        }
        return removeWorstDressingDetailed(data);
    }

    /**
     * Movement falls by 0.48 per unit of paired leg severity, 0.18 per disabled leg and 0.08 per
     * leg with a tourniquet, with a floor of 0.20. Example: one ruined, disabled leg gives 1 −
     * 0.312 − 0.18 = 0.508.
     */
    public static double getMovementMultiplier(IObviLinData data) {
        double legs = pairedSeverity(data, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG);
        double disabled = disabledCount(data, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG) * 0.18D;
        double tourniquet = activeTourniquetCount(data, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG) * 0.08D;
        return clamp(1.0D - legs * 0.48D - disabled - tourniquet, 0.20D, 1.0D);
    }

    public static double movementMultiplier(IObviLinData data) {
        return getMovementMultiplier(data);
    }

    /**
     * Either leg being disabled blocks sprinting, whatever its injury percentage.
     */
    public static boolean isSprintDisabledByLegInjury(IObviLinData data) {
        if (data == null) {
            return false;
        }
        BodyPartState left = data.getBodyPartStates().get(BodyPart.LEFT_LEG);
        BodyPartState right = data.getBodyPartStates().get(BodyPart.RIGHT_LEG);
        return (left != null && left.isDisabled()) || (right != null && right.isDisabled());
    }

    /**
     * Attack speed falls by 0.38 per unit of arm severity, 0.16 per disabled arm and 0.10 per
     * tourniquet, with a floor of 0.30.
     */
    public static double getAttackSpeedMultiplier(IObviLinData data) {
        double arms = pairedSeverity(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM);
        double disabled = disabledCount(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM) * 0.16D;
        double tourniquet = activeTourniquetCount(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM) * 0.10D;
        return clamp(1.0D - arms * 0.38D - disabled - tourniquet, 0.30D, 1.0D);
    }

    public static double attackMultiplier(IObviLinData data) {
        return getAttackSpeedMultiplier(data);
    }

    /**
     * Mining ignores tourniquets: 0.55 per unit of arm severity and 0.14 per disabled arm, with a
     * floor of 0.20.
     */
    public static double getMiningSpeedMultiplier(IObviLinData data) {
        double arms = pairedSeverity(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM);
        return clamp(
            1.0D - arms * 0.55D - disabledCount(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM) * 0.14D,
            0.20D,
            1.0D
        );
    }

    public static double miningMultiplier(IObviLinData data) {
        return getMiningSpeedMultiplier(data);
    }

    /**
     * Sprint cost rises rather than falls: 1.20 per unit of leg severity and 0.35 per disabled
     * leg, capped at 3.
     */
    public static double getSprintCostMultiplier(IObviLinData data) {
        double legs = pairedSeverity(data, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG);
        return clamp(
            1.0D + legs * 1.20D + disabledCount(data, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG) * 0.35D,
            1.0D,
            3.0D
        );
    }

    public static double sprintCostMultiplier(IObviLinData data) {
        return getSprintCostMultiplier(data);
    }

    /**
     * Jump falls by 0.62 per unit of leg severity and 0.10 per disabled leg, with a floor of 0.15.
     */
    public static double getJumpMultiplier(IObviLinData data) {
        double legs = pairedSeverity(data, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG);
        return clamp(
            1.0D - legs * 0.62D - disabledCount(data, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG) * 0.10D,
            0.15D,
            1.0D
        );
    }

    public static double jumpMultiplier(IObviLinData data) {
        return getJumpMultiplier(data);
    }

    /**
     * Stamina recovery depends only on torso injury and halves at a ruined torso.
     */
    public static double getStaminaRecoveryMultiplier(IObviLinData data) {
        double torso = stateValue(data, BodyPart.TORSO) / 100.0D;
        return clamp(1.0D - torso * 0.50D, 0.50D, 1.0D);
    }

    public static double staminaRecoveryMultiplier(IObviLinData data) {
        return getStaminaRecoveryMultiplier(data);
    }

    /**
     * Max stamina keeps at least 60 percent, which it reaches at 100 percent torso injury.
     */
    public static double getMaxStaminaMultiplier(IObviLinData data) {
        double torso = stateValue(data, BodyPart.TORSO) / 100.0D;
        return clamp(1.0D - torso * 0.40D, 0.60D, 1.0D);
    }

    public static double maxStaminaMultiplier(IObviLinData data) {
        return getMaxStaminaMultiplier(data);
    }

    /**
     * Guard stability uses the movement coefficients, applied to the arms, with a floor of 0.15.
     */
    public static double getGuardStabilityMultiplier(IObviLinData data) {
        double arms = pairedSeverity(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM);
        return clamp(
            1.0D - arms * 0.48D
                - disabledCount(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM) * 0.18D
                - activeTourniquetCount(data, BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM) * 0.08D,
            0.15D,
            1.0D
        );
    }

    public static double guardMultiplier(IObviLinData data) {
        return getGuardStabilityMultiplier(data);
    }

    /**
     * Fills a null direction and category with FRONT and FALLBACK before selectHitPart; recorded
     * geometry still wins over weights.
     */
    public static BodyPart resolveHitPart(
        LivingEntity target,
        LivingEntity attacker,
        Entity directEntity,
        DirectionType direction,
        WeaponCategory category
    ) {
        DirectionType safeDirection = direction == null ? DirectionType.FRONT : direction;
        WeaponCategory safeCategory = category == null ? WeaponCategory.FALLBACK : category;
        return selectHitPart(target, attacker, directEntity, safeDirection, safeCategory);
    }

    /**
     * Expected head, torso, arm and leg shares of weapon hits resolved by
     * weights rather than by geometric contact.
     */
    public static HitDistribution expectedWeaponHitDistribution(
        DirectionType direction,
        WeaponCategory category
    ) {
        DirectionType safeDirection = direction == null ? DirectionType.FRONT : direction;
        WeaponCategory safeCategory = category == null ? WeaponCategory.FALLBACK : category;
        // Uses weapon and direction weights with leftSide fixed to true. Arm and leg shares are
        // summed, and each category gives both sides equal weight, so the side choice does not
        // change these shares. Example: a sword from the front gives head 11 out of 103, about
        // 10.7 percent.
        EnumMap<BodyPart, Double> weights = new EnumMap<>(BodyPart.class);
        applyWeaponWeights(weights, safeCategory);
        applyDirectionWeights(weights, safeDirection, true);
        double total = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        // Falls back to fixed shares of 0.10, 0.40, 0.10 and 0.40 when the weights sum to zero.
        if (total <= 1.0E-9D) {
            return new HitDistribution(0.10D, 0.40D, 0.10D, 0.40D);
        }
        return new HitDistribution(
            weights.getOrDefault(BodyPart.HEAD, 0.0D) / total,
            weights.getOrDefault(BodyPart.TORSO, 0.0D) / total,
            (weights.getOrDefault(BodyPart.LEFT_ARM, 0.0D)
                + weights.getOrDefault(BodyPart.RIGHT_ARM, 0.0D)) / total,
            (weights.getOrDefault(BodyPart.LEFT_LEG, 0.0D)
                + weights.getOrDefault(BodyPart.RIGHT_LEG, 0.0D)) / total
        );
    }

    /**
     * Estimates how much sooner a humanoid dies when ruining the head or torso
     * is fatal, compared with whole-body health, clamped to one to four.
     */
    public static double expectedHumanoidFatalityAcceleration(
        DirectionType direction,
        WeaponCategory category
    ) {
        // Damage to kill, relative to whole-body health, is the head ratio over the head share or
        // the torso ratio over the torso share, whichever is smaller. The acceleration is its
        // inverse, clamped to 1..4. Example: a head ratio of 0.10 with a 0.107 share gives 0.935
        // and an acceleration of about 1.07.
        HitDistribution distribution = expectedWeaponHitDistribution(direction, category);
        double relativeDamageToKill = 1.0D;
        if (distribution.critical() > 1.0E-9D) {
            relativeDamageToKill = Math.min(
                relativeDamageToKill,
                ObviLinConfig.BODY_PART_HEAD_HEALTH_RATIO.get() / distribution.critical()
            );
        }
        if (distribution.core() > 1.0E-9D) {
            relativeDamageToKill = Math.min(
                relativeDamageToKill,
                ObviLinConfig.BODY_PART_TORSO_HEALTH_RATIO.get() / distribution.core()
            );
        }
        return clamp(1.0D / Math.max(0.01D, relativeDamageToKill), 1.0D, 4.0D);
    }

    /**
     * Records where a projectile met an entity, only when the level's f_46443_ flag is false.
     * Multipart pieces map to their living parent, and to HEAD when the piece is a head. Living
     * targets get a refined contact point and a swept head check; other targets get the bare
     * location and no part.
     */
    public static void recordProjectileImpact(Entity projectile, Entity target, Vec3 location) {
        if (projectile == null || target == null || location == null) {
            return;
        }
        if (!projectile.m_9236_().f_46443_) {
            LivingEntity livingTarget = resolveLivingDamageTarget(target);
            if (livingTarget != null) {
                // For a multipart piece the snapshot is stored under the parent, so damage
                // resolved against the parent finds it.
                if (target != livingTarget) {
                    BodyPart multipartPart = isHeadMultipart(target, livingTarget)
                        ? BodyPart.HEAD
                        : bodyPartAt(livingTarget, location);
                    recordContact(
                        PROJECTILE_IMPACTS,
                        projectile,
                        livingTarget,
                        location,
                        multipartPart
                    );
                } else {
                    // The reported location is replaced by the body-box entry along the
                    // projectile's motion when one exists.
                    Vec3 bodyContact = preciseProjectileBodyContact(
                        projectile,
                        livingTarget,
                        location
                    );
                    recordContact(
                        PROJECTILE_IMPACTS,
                        projectile,
                        target,
                        bodyContact,
                        sweptProjectileBodyPartAt(
                            projectile,
                            livingTarget,
                            bodyContact
                        )
                    );
                }
            } else {
                // A non-living target with no living parent keeps the raw location and no part.
                recordContact(
                    PROJECTILE_IMPACTS,
                    projectile,
                    target,
                    location,
                    null
                );
            }
        }
    }

    /**
     * Records a projectile impact that will deal several damage components to
     * the target. A confirmed head shot forces the head.
     */
    public static void recordCompositeProjectileImpact(
        Entity projectile,
        Entity target,
        Vec3 location,
        boolean confirmedHeadShot,
        int damageComponents
    ) {
        if (projectile == null || target == null || location == null) {
            return;
        }
        if (!projectile.m_9236_().f_46443_) {
            if (target instanceof LivingEntity livingTarget) {
                Vec3 bodyContact = preciseProjectileBodyContact(
                    projectile,
                    livingTarget,
                    location
                );
                // A confirmed head shot overrides geometry. The snapshot allows damageComponents
                // uses (at least 1), which consumeProjectileImpact spends one at a time.
                BodyPart resolvedPart = confirmedHeadShot
                    ? BodyPart.HEAD
                    : sweptProjectileBodyPartAt(
                        projectile,
                        livingTarget,
                        bodyContact
                    );
                recordContact(
                    PROJECTILE_IMPACTS,
                    projectile,
                    target,
                    bodyContact,
                    resolvedPart,
                    Math.max(1, damageComponents)
                );
                return;
            }
            // Non-living targets keep the raw location and no part.
            recordContact(
                PROJECTILE_IMPACTS,
                projectile,
                target,
                location,
                null,
                Math.max(1, damageComponents)
            );
        }
    }

    /**
     * Refreshes an already recorded composite impact for this projectile and
     * target, or reconstructs one from the projectile's motion.
     */
    public static void confirmCompositeProjectileImpact(
        Entity projectile,
        LivingEntity target,
        boolean confirmedHeadShot,
        int damageComponents
    ) {
        if (projectile == null || target == null || projectile.m_9236_().f_46443_) {
            return;
        }
        ContactSnapshot existing = recordedSnapshot(
            PROJECTILE_IMPACTS,
            projectile,
            target
        );
        if (existing != null) {
            BodyPart resolvedPart = confirmedHeadShot
                ? BodyPart.HEAD
                : existing.resolvedPart();
            // An existing snapshot keeps its location and part, unless a head shot is confirmed,
            // and is re-stamped with the current game time and the larger of its remaining uses
            // and damageComponents.
            recordContact(
                PROJECTILE_IMPACTS,
                projectile,
                target,
                existing.location(),
                resolvedPart,
                Math.max(existing.remainingUses(), Math.max(1, damageComponents))
            );
            return;
        }

        // With no snapshot, the contact is rebuilt from the projectile's motion, or else from its
        // position clamped into the body box, and recorded as a new composite impact.
        Vec3 reconstructed = projectileImpactPoint(target, projectile);
        if (reconstructed == null) {
            reconstructed = clampToBodyBox(target, projectile.m_20182_());
        }
        recordCompositeProjectileImpact(
            projectile,
            target,
            reconstructed,
            confirmedHeadShot,
            damageComponents
        );
    }

    /**
     * Records an Epic Fight collider contact, resolving multipart entities to
     * their living parent.
     */
    public static void recordEpicFightColliderImpact(
        LivingEntity attacker,
        Entity target,
        Vec3 location
    ) {
        if (attacker == null || target == null || location == null) {
            return;
        }
        // There is no part for non-living targets, HEAD for a head multipart piece, and collider
        // height bands otherwise. The snapshot is keyed by the living parent when one exists.
        if (!attacker.m_9236_().f_46443_) {
            LivingEntity livingTarget = resolveLivingDamageTarget(target);
            BodyPart resolvedPart = livingTarget == null
                ? null
                : target != livingTarget && isHeadMultipart(target, livingTarget)
                    ? BodyPart.HEAD
                    : epicFightColliderPartAt(livingTarget, location);
            recordEpicFightContact(
                attacker,
                livingTarget == null ? target : livingTarget,
                location,
                resolvedPart
            );
        }
    }

    /**
     * Living entities return themselves. Other entities are treated as multipart pieces whose
     * parent is found by reflection: first a public no-argument getParent method, then a known
     * parent field.
     */
    public static LivingEntity resolveLivingDamageTarget(Entity target) {
        if (target instanceof LivingEntity living) {
            return living;
        }
        if (target == null) {
            return null;
        }
        Optional<Method> parentMethod = MULTIPART_PARENT_METHODS.computeIfAbsent(
            target.getClass(),
            BodyDamageManager::findMultipartParentMethod
        );
        if (parentMethod.isPresent()) {
            try {
                // Invocation failures and non-living results fall through to the field lookup.
                Object parent = parentMethod.get().invoke(target);
                if (parent instanceof LivingEntity parentLiving) {
                    return parentLiving;
                }
            } catch (ReflectiveOperationException ignored) {
                // Fall through to the parent field lookup.
            }
        }
        Optional<Field> parentField = MULTIPART_PARENT_FIELDS.computeIfAbsent(
            target.getClass(),
            BodyDamageManager::findMultipartParentField
        );
        if (parentField.isPresent()) {
            try {
                // A field holding a non-living entity yields null.
                Object parent = parentField.get().get(target);
                return parent instanceof LivingEntity parentLiving ? parentLiving : null;
            } catch (IllegalAccessException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * getMethod finds public methods, inherited ones included. A RuntimeException from
     * setAccessible is treated like a missing method and cached as empty.
     */
    private static Optional<Method> findMultipartParentMethod(Class<?> type) {
        try {
            Method method = type.getMethod("getParent");
            method.setAccessible(true);
            return Optional.of(method);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Field names are tried in this order, and the first one whose type is an Entity subtype wins;
     * findField searches superclasses too.
     */
    private static Optional<Field> findMultipartParentField(Class<?> type) {
        for (String name : new String[] {"parentMob", "dragon", "parent"}) {
            Field field = findField(type, name);
            if (field != null && Entity.class.isAssignableFrom(field.getType())) {
                return Optional.of(field);
            }
        }
        return Optional.empty();
    }

    /**
     * A piece counts as the head if its String name field contains "head". Otherwise it counts
     * only when the parent has an Entity-typed field whose name contains "head" and which holds
     * this very piece.
     */
    private static boolean isHeadMultipart(Entity part, LivingEntity parent) {
        Optional<Field> nameField = MULTIPART_NAME_FIELDS.computeIfAbsent(
            part.getClass(),
            type -> Optional.ofNullable(findStringField(type, "name"))
        );
        if (nameField.isPresent()) {
            try {
                Object value = nameField.get().get(part);
                if (value != null && value.toString().toLowerCase(Locale.ROOT).contains("head")) {
                    return true;
                }
            } catch (IllegalAccessException ignored) {
                // Fall through to the parent's head field.
            }
        }
        Optional<Field> headField = MULTIPART_HEAD_FIELDS.computeIfAbsent(
            parent.getClass(),
            type -> Optional.ofNullable(findEntityFieldContaining(type, "head"))
        );
        if (headField.isPresent()) {
            try {
                // Compared by identity, so only the exact head piece matches.
                return headField.get().get(parent) == part;
            } catch (IllegalAccessException ignored) {
                return false;
            }
        }
        return false;
    }

    private static Field findStringField(Class<?> type, String name) {
        Field field = findField(type, name);
        return field != null && field.getType() == String.class ? field : null;
    }

    /**
     * Returns the first matching field in declaration order, from the class upward; a
     * setAccessible failure ends the search with null.
     */
    private static Field findEntityFieldContaining(Class<?> type, String token) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!Entity.class.isAssignableFrom(field.getType())
                    || !field.getName().toLowerCase(Locale.ROOT).contains(token)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    return field;
                } catch (RuntimeException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Walks up to, but not including, Object. A RuntimeException from setAccessible ends the
     * search with null rather than moving on to superclasses.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Geometric lookup of a point; a null target or point defaults to TORSO.
     */
    public static BodyPart resolveImpactPoint(LivingEntity target, Vec3 impact) {
        if (target == null || impact == null) {
            return BodyPart.TORSO;
        }
        return bodyPartAt(target, impact);
    }

    /**
     * Geometry from recorded contacts or the player's aim wins. Otherwise the part is a weighted
     * choice over natural mob contact weights or weapon weights, adjusted for direction, using a
     * deterministic roll.
     */
    private static BodyPart selectHitPart(
        LivingEntity target,
        LivingEntity attacker,
        Entity directEntity,
        DirectionType direction,
        WeaponCategory category
    ) {
        Optional<BodyPart> geometricPart = locateGeometricHitPart(
            target,
            attacker,
            directEntity
        );
        if (geometricPart.isPresent()) {
            return geometricPart.get();
        }
        EnumMap<BodyPart, Double> weights = new EnumMap<>(BodyPart.class);
        if (WeaponStatsResolver.isNaturalMobAttack(attacker, directEntity)) {
            applyNaturalMobContactWeights(weights, target, attacker);
        } else {
            applyWeaponWeights(weights, category);
        }
        // The side used by SIDE hits comes from where the attacker stands relative to the target's
        // facing.
        applyDirectionWeights(weights, direction, resolveLeftSide(target, attacker));

        double total = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        // The roll mixes game time, target, attacker, direct entity, category and direction, so
        // the same inputs in the same tick always land on the same part, while any change
        // reshuffles it.
        long hash = target.m_9236_().m_46467_() * 0x9E3779B97F4A7C15L
            ^ target.m_19879_() * 0xBF58476D1CE4E5B9L
            ^ (attacker == null ? 0 : attacker.m_19879_()) * 0x94D049BB133111EBL
            ^ (directEntity == null ? 0 : directEntity.m_19879_()) * 31L
            ^ category.ordinal() * 17L
            ^ direction.ordinal();
        hash ^= hash >>> 30;
        hash *= 0xBF58476D1CE4E5B9L;
        hash ^= hash >>> 27;
        hash *= 0x94D049BB133111EBL;
        hash ^= hash >>> 31;
        // The top 53 bits become a double in [0, 1), scaled by the total; weights are then
        // subtracted in BodyPart.values() order until the roll reaches zero. Example: with a total
        // of 103 and a unit roll of 0.5, the first part whose running weight reaches 51.5 is
        // chosen.
        double unitRoll = (hash >>> 11) * 0x1.0p-53;
        double roll = unitRoll * total;
        for (BodyPart part : BodyPart.values()) {
            roll -= weights.getOrDefault(part, 0.0D);
            if (roll <= 0.0D) {
                return part;
            }
        }
        // Reached only when rounding leaves the roll above zero after every part, or when the
        // table is empty.
        return BodyPart.TORSO;
    }

    /**
     * Evidence is checked in order: a recorded projectile snapshot, the projectile's current
     * motion, a recorded collider snapshot for direct hits, then a ray from a player's eye.
     */
    private static Optional<BodyPart> locateGeometricHitPart(
        LivingEntity target,
        LivingEntity attacker,
        Entity directEntity
    ) {
        if (directEntity != null && directEntity != attacker) {
            ContactSnapshot recordedImpact = recordedSnapshot(
                PROJECTILE_IMPACTS,
                directEntity,
                target
            );
            // A snapshot without a part is resolved from its location with the projectile height
            // bands.
            if (recordedImpact != null) {
                return Optional.of(
                    recordedImpact.resolvedPart() != null
                        ? recordedImpact.resolvedPart()
                        : projectileBodyPartAt(target, recordedImpact.location())
                );
            }

            // Without a recorded impact, reconstruct the contact from the
            // projectile's current motion.
            if (directEntity instanceof Projectile projectile) {
                Vec3 impact = projectileImpactPoint(target, projectile);
                if (impact != null) {
                    return Optional.of(
                        sweptProjectileBodyPartAt(
                            projectile,
                            target,
                            impact
                        )
                    );
                }
            }
        }
        // Collider snapshots apply only to direct hits, where the direct entity is absent or is
        // the attacker itself.
        if (attacker != null && (directEntity == null || directEntity == attacker)) {
            ContactSnapshot impact = recordedSnapshot(
                EPIC_FIGHT_COLLIDER_IMPACTS,
                attacker,
                target
            );
            if (impact != null) {
                return Optional.of(
                    impact.resolvedPart() != null
                        ? impact.resolvedPart()
                        : bodyPartAt(target, impact.location())
                );
            }
        }
        if (attacker instanceof Player) {
            Vec3 eye = attacker.m_146892_();
            // Reach is at least 4.5 and grows with distance plus target width, so long-reach hits
            // still meet the box.
            double reach = Math.max(4.5D, attacker.m_20270_(target) + target.m_20205_() + 1.0D);
            Vec3 look = attacker.m_20154_();
            Vec3 end = eye.m_82549_(look.m_82490_(reach));
            // The box grows by 0.12 so grazing aims still register.
            AABB targetBox = target.m_20191_().m_82400_(0.12D);
            Optional<Vec3> surfaceContact = targetBox.m_82371_(eye, end);
            if (surfaceContact.isPresent()) {
                // AABB ray clipping picks whichever box face lies on the ray, not
                // necessarily the face the attacker sees. Reproject onto the
                // viewed plane through the box centre.
                Vec3 center = targetBox.m_82399_();
                // Only the horizontal look components define the viewed plane; a near-vertical
                // look skips reprojection and uses the clipped point.
                double horizontalLengthSqr = look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_;
                if (horizontalLengthSqr > 1.0E-6D) {
                    // Distance along the look to where its horizontal projection is level with the
                    // box centre, clamped to between 0 and reach.
                    double distance = ((center.f_82479_ - eye.f_82479_) * look.f_82479_
                        + (center.f_82481_ - eye.f_82481_) * look.f_82481_)
                        / horizontalLengthSqr;
                    distance = clamp(distance, 0.0D, reach);
                    Vec3 aimedContact = eye.m_82549_(look.m_82490_(distance));
                    // Keep the reprojected point inside the hitbox.
                    aimedContact = new Vec3(
                        clamp(aimedContact.f_82479_, targetBox.f_82288_, targetBox.f_82291_),
                        clamp(aimedContact.f_82480_, targetBox.f_82289_, targetBox.f_82292_),
                        clamp(aimedContact.f_82481_, targetBox.f_82290_, targetBox.f_82293_)
                    );
                    return Optional.of(bodyPartAt(target, aimedContact));
                }
                return Optional.of(bodyPartAt(target, surfaceContact.get()));
            }
        }
        return Optional.empty();
    }

    /**
     * Rebuilds a contact from the projectile's current position and motion; returns null when the
     * projectile is too far away to have touched the target.
     */
    private static Vec3 projectileImpactPoint(
        LivingEntity target,
        Entity projectile
    ) {
        AABB targetBox = target.m_20191_();
        Vec3 current = projectile.m_20182_();
        Vec3 motion = projectile.m_20184_();
        if (motion.m_82556_() > 1.0E-6D) {
            // Ignore projectiles too far away to have touched the target around
            // this step.
            double reachableDistance = motion.m_82553_() + 2.0D;
            if (current.m_82557_(targetBox.m_82399_())
                > reachableDistance * reachableDistance) {
                return null;
            }
            // The margin is half the projectile width plus 0.05, kept within 0.10..0.45; a
            // projectile 0.5 wide gets 0.30.
            double contactMargin = clamp(
                projectile.m_20205_() * 0.5D + 0.05D,
                0.10D,
                0.45D
            );
            AABB projectileTarget = targetBox.m_82400_(contactMargin);
            // The first clip looks 1.05 motion steps ahead from the current position into the
            // margin-grown box.
            Optional<Vec3> clipped = projectileTarget.m_82371_(
                current,
                current.m_82549_(motion.m_82490_(1.05D))
            );
            if (clipped.isPresent()) {
                return clampToBodyBox(target, clipped.get());
            }
            // The second clip covers the last step, from 1.10 steps back to 0.15 ahead, for
            // projectiles already past the surface.
            clipped = projectileTarget.m_82371_(
                current.m_82546_(motion.m_82490_(1.10D)),
                current.m_82549_(motion.m_82490_(0.15D))
            );
            if (clipped.isPresent()) {
                return clampToBodyBox(target, clipped.get());
            }
        } else if (current.m_82557_(targetBox.m_82399_()) > 4.0D) {
            return null;
        }
        // A projectile that did not clip, or a motionless one within 2 blocks of the centre,
        // counts only if it is inside the box grown by 1.0; its position is then clamped into the
        // box.
        if (!targetBox.m_82400_(1.0D).m_82390_(current)) {
            return null;
        }
        return clampToBodyBox(target, current);
    }

    /**
     * Projectile bands for upright humanoids: head from 75 percent of box height (71 crouching),
     * torso from 42 (38), and a narrower torso half-width ratio of 0.58. Lying or flying poses and
     * non-humanoids use bodyPartAt. Example: on an upright box 1.8 tall, the head starts 1.35
     * above its base.
     */
    private static BodyPart projectileBodyPartAt(LivingEntity target, Vec3 impact) {
        if (!(target instanceof Player) && !isLikelyHumanoid(target)) {
            return bodyPartAt(target, impact);
        }
        Pose pose = target.m_20089_();
        if (pose == Pose.SWIMMING
            || pose == Pose.FALL_FLYING
            || pose == Pose.SPIN_ATTACK
            || pose == Pose.SLEEPING) {
            return bodyPartAt(target, impact);
        }
        AABB box = target.m_20191_();
        double relativeHeight = clamp(
            (impact.f_82480_ - box.f_82289_)
                / Math.max(0.1D, box.f_82292_ - box.f_82289_),
            0.0D,
            1.0D
        );
        double headStart = pose == Pose.CROUCHING ? 0.71D : 0.75D;
        double torsoStart = pose == Pose.CROUCHING ? 0.38D : 0.42D;
        if (relativeHeight >= headStart) {
            return BodyPart.HEAD;
        }
        if (relativeHeight >= torsoStart) {
            return torsoBandPart(target, impact, 0.58D);
        }
        return isLeftSide(target, impact) ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
    }

    /**
     * Promotes an upright humanoid projectile hit to the head when the
     * projectile's path reaches the head band before the rest of the body.
     */
    private static BodyPart sweptProjectileBodyPartAt(
        Entity projectile,
        LivingEntity target,
        Vec3 exactContact
    ) {
        // Starts from the static band result; the swept checks below can only promote it to HEAD.
        BodyPart contactPart = projectileBodyPartAt(target, exactContact);
        if (contactPart == BodyPart.HEAD
            || (!(target instanceof Player) && !isLikelyHumanoid(target))) {
            return contactPart;
        }
        Pose pose = target.m_20089_();
        if (pose == Pose.SWIMMING
            || pose == Pose.FALL_FLYING
            || pose == Pose.SPIN_ATTACK
            || pose == Pose.SLEEPING) {
            return contactPart;
        }

        // The head box spans the full box width and depth above the head-start height.
        AABB bodyBox = target.m_20191_();
        double height = Math.max(0.1D, bodyBox.m_82376_());
        double headStartRatio = pose == Pose.CROUCHING ? 0.71D : 0.75D;
        AABB headBox = new AABB(
            bodyBox.f_82288_,
            bodyBox.f_82289_ + height * headStartRatio,
            bodyBox.f_82290_,
            bodyBox.f_82291_,
            bodyBox.f_82292_,
            bodyBox.f_82293_
        );
        Vec3 current = projectile.m_20182_();
        Vec3 movement = projectile.m_20184_();
        if (movement.m_82556_() <= 1.0E-8D) {
            return contactPart;
        }
        // Positions one step before and one step after the current one bracket the motion.
        Vec3 previous = current.m_82546_(movement);
        Vec3 next = current.m_82549_(movement);
        // Check the previous, current and spanning path segments; near-equal
        // contacts favor the head.
        return trajectoryFirstContactIsHead(previous, current, bodyBox, headBox)
                || trajectoryFirstContactIsHead(current, next, bodyBox, headBox)
                || trajectoryFirstContactIsHead(previous, next, bodyBox, headBox)
            ? BodyPart.HEAD
            : contactPart;
    }

    /**
     * True when the segment enters the slightly larger head box and either misses the body box or
     * reaches the head no more than 0.10 further along than the body. A segment that starts inside
     * a box counts as touching it at its start.
     */
    private static boolean trajectoryFirstContactIsHead(
        Vec3 start,
        Vec3 end,
        AABB bodyBox,
        AABB headBox
    ) {
        if (start == null || end == null || start.m_82557_(end) <= 1.0E-8D) {
            return false;
        }
        AABB sweptBody = bodyBox.m_82400_(0.06D);
        AABB sweptHead = headBox.m_82400_(0.08D);
        Optional<Vec3> bodyHit = sweptBody.m_82390_(start)
            ? Optional.of(start)
            : sweptBody.m_82371_(start, end);
        Optional<Vec3> headHit = sweptHead.m_82390_(start)
            ? Optional.of(start)
            : sweptHead.m_82371_(start, end);
        if (headHit.isEmpty()) {
            return false;
        }
        if (bodyHit.isEmpty()) {
            return true;
        }
        // Example: if the body box is met 0.50 from the start and the head box at 0.58, the head
        // still wins.
        return start.m_82554_(headHit.get()) <= start.m_82554_(bodyHit.get()) + 0.10D;
    }

    /**
     * Clamps each axis into the target's box, so snapshots lie on or inside it.
     */
    private static Vec3 clampToBodyBox(LivingEntity target, Vec3 location) {
        AABB box = target.m_20191_();
        return new Vec3(
            clamp(location.f_82479_, box.f_82288_, box.f_82291_),
            clamp(location.f_82480_, box.f_82289_, box.f_82292_),
            clamp(location.f_82481_, box.f_82290_, box.f_82293_)
        );
    }

    /**
     * Prefers the true entry into the unexpanded body box along the projectile's motion, looking
     * one step ahead and then one step back, over the reported location.
     */
    private static Vec3 preciseProjectileBodyContact(
        Entity projectile,
        LivingEntity target,
        Vec3 reportedLocation
    ) {
        AABB bodyBox = target.m_20191_();
        Vec3 start = projectile.m_20182_();
        Vec3 movement = projectile.m_20184_();
        if (movement.m_82556_() > 1.0E-8D) {
            Optional<Vec3> clipped = bodyBox.m_82371_(
                start,
                start.m_82549_(movement)
            );
            if (clipped.isEmpty()) {
                clipped = bodyBox.m_82371_(start.m_82546_(movement), start);
            }
            if (clipped.isPresent()) {
                return clampToBodyBox(target, clipped.get());
            }
        }
        return clampToBodyBox(target, reportedLocation);
    }

    /**
     * General bands for upright humanoids: head from 80 percent of height (75 crouching), torso
     * from 45 (40), and a torso half-width ratio of 0.70. Lying or flying poses use the horizontal
     * layout, and non-humanoids the creature layout.
     */
    private static BodyPart bodyPartAt(LivingEntity target, Vec3 impact) {
        AABB box = target.m_20191_();
        if (!(target instanceof Player) && !isLikelyHumanoid(target)) {
            return genericCreaturePartAt(target, impact, box);
        }
        Pose pose = target.m_20089_();
        if (pose == Pose.SWIMMING
            || pose == Pose.FALL_FLYING
            || pose == Pose.SPIN_ATTACK
            || pose == Pose.SLEEPING) {
            return horizontalBodyPartAt(target, impact, box);
        }
        double relativeHeight = clamp(
            (impact.f_82480_ - box.f_82289_)
                / Math.max(0.1D, box.f_82292_ - box.f_82289_),
            0.0D,
            1.0D
        );
        double headStart = pose == Pose.CROUCHING ? 0.75D : 0.80D;
        double torsoStart = pose == Pose.CROUCHING ? 0.40D : 0.45D;
        if (relativeHeight >= headStart) {
            return BodyPart.HEAD;
        }
        if (relativeHeight >= torsoStart) {
            return torsoBandPart(target, impact);
        }
        return isLeftSide(target, impact) ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
    }

    /**
     * Standing bands for collider contacts: head from 76.5 percent of height (71.5 crouching),
     * legs up to 47.5 (42.5), and the torso between them with a 0.52 half-width ratio.
     */
    private static BodyPart epicFightColliderPartAt(
        LivingEntity target,
        Vec3 impact
    ) {
        if (!(target instanceof Player) && !isLikelyHumanoid(target)) {
            return bodyPartAt(target, impact);
        }
        Pose pose = target.m_20089_();
        if (pose == Pose.SWIMMING
            || pose == Pose.FALL_FLYING
            || pose == Pose.SPIN_ATTACK
            || pose == Pose.SLEEPING) {
            return bodyPartAt(target, impact);
        }
        AABB box = target.m_20191_();
        double relativeHeight = clamp(
            (impact.f_82480_ - box.f_82289_)
                / Math.max(0.1D, box.f_82292_ - box.f_82289_),
            0.0D,
            1.0D
        );
        double headStart = pose == Pose.CROUCHING ? 0.75D : 0.80D;
        double torsoStart = pose == Pose.CROUCHING ? 0.40D : 0.45D;

        // Collider contacts use a slightly taller head band and a slightly
        // higher leg band than weapon traces.
        if (relativeHeight >= headStart - 0.035D) {
            return BodyPart.HEAD;
        }
        if (relativeHeight <= torsoStart + 0.025D) {
            return isLeftSide(target, impact)
                ? BodyPart.LEFT_LEG
                : BodyPart.RIGHT_LEG;
        }
        return torsoBandPart(target, impact, 0.52D);
    }

    /**
     * Non-humanoid layout. Slime-, magma-cube- and shulker-named classes are always torso; other
     * creatures use height and the contact's position in their yaw frame.
     */
    private static BodyPart genericCreaturePartAt(
        LivingEntity target,
        Vec3 impact,
        AABB box
    ) {
        String typeName = target.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (typeName.contains("slime")
            || typeName.contains("magmacube")
            || typeName.contains("magma_cube")
            || typeName.contains("shulker")) {
            return BodyPart.TORSO;
        }
        double height = Math.max(0.1D, box.m_82376_());
        double width = Math.max(0.1D, target.m_20205_());
        double relativeHeight = clamp(
            (impact.f_82480_ - box.f_82289_) / height,
            0.0D,
            1.0D
        );
        // With yaw in degrees, forward is (-sin, cos) and right is (-cos, -sin), so yaw 0 faces +Z
        // with right pointing to −X.
        double yaw = Math.toRadians(target.m_146908_());
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = -Math.cos(yaw);
        double rightZ = -Math.sin(yaw);
        double dx = impact.f_82479_ - box.m_82399_().f_82479_;
        double dz = impact.f_82481_ - box.m_82399_().f_82481_;
        double halfWidth = Math.max(0.1D, width * 0.5D);
        // Offsets are measured in half-widths, so ±1 marks the edge of the target's width.
        double forwardRatio = (dx * forwardX + dz * forwardZ) / halfWidth;
        double sideRatio = (dx * rightX + dz * rightZ) / halfWidth;
        boolean leftSide = sideRatio < 0.0D;

        // Tall upright creatures carry the head on top; otherwise a raised
        // contact at the front counts as the head.
        boolean upright = height >= width * 1.65D;
        // Example: a creature 2.0 tall and 0.6 wide is upright (2.0 ≥ 0.99), so a contact at 75
        // percent height within 0.90 half-widths of centre is the head.
        if (upright && relativeHeight >= 0.72D && Math.abs(sideRatio) <= 0.90D) {
            return BodyPart.HEAD;
        }
        // For creatures that are not upright, or contacts below the top band, a front contact with
        // a forward ratio of at least 0.45, at 25 percent height or more, is the head.
        if (forwardRatio >= 0.45D
            && relativeHeight >= 0.25D
            && Math.abs(sideRatio) <= 0.80D) {
            return BodyPart.HEAD;
        }
        // Low contacts, and rear contacts below 60 percent height, are legs; contacts 0.72
        // half-widths or more to the side are arms.
        if (relativeHeight < 0.30D || forwardRatio <= -0.70D && relativeHeight < 0.60D) {
            return leftSide ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
        }
        if (Math.abs(sideRatio) >= 0.72D) {
            return leftSide ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
        }
        return BodyPart.TORSO;
    }

    /**
     * Lying or flying humanoids: offset along the view over the full width. A ratio of 0.20 or
     * more is the head, at least −0.05 is the torso band, and anything further back is the legs.
     */
    private static BodyPart horizontalBodyPartAt(
        LivingEntity target,
        Vec3 impact,
        AABB box
    ) {
        // Falls back to the yaw-derived vector when the view vector is nearly zero, then
        // normalizes it.
        Vec3 forward = target.m_20252_(1.0F);
        if (forward.m_82556_() < 1.0E-6D) {
            forward = Vec3.m_82498_(0.0F, target.m_146908_());
        }
        forward = forward.m_82541_();
        double forwardRatio = impact.m_82546_(box.m_82399_()).m_82526_(forward)
            / Math.max(0.1D, target.m_20205_());
        if (forwardRatio >= 0.20D) {
            return BodyPart.HEAD;
        }
        if (forwardRatio >= -0.05D) {
            return torsoBandPart(target, impact);
        }
        return isLeftSide(target, impact) ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
    }

    private static BodyPart torsoBandPart(LivingEntity target, Vec3 impact) {
        return torsoBandPart(target, impact, 0.70D);
    }

    /**
     * The torso covers the middle of the width; beyond the given fraction of half-width the
     * contact is an arm. Example: width 0.6 with ratio 0.70 gives the torso 0.21 on each side of
     * centre.
     */
    private static BodyPart torsoBandPart(
        LivingEntity target,
        Vec3 impact,
        double torsoHalfWidthRatio
    ) {
        target.m_20191_();
        double yaw = Math.toRadians(target.m_146908_());
        double rightX = -Math.cos(yaw);
        double rightZ = -Math.sin(yaw);
        // Measured from the entity position, not from the box centre as genericCreaturePartAt
        // does.
        double sideDistance = (impact.f_82479_ - target.m_20185_()) * rightX
            + (impact.f_82481_ - target.m_20189_()) * rightZ;
        double sideRatio = Math.abs(sideDistance)
            / Math.max(0.1D, target.m_20205_() * 0.5D);
        if (sideRatio < torsoHalfWidthRatio) {
            return BodyPart.TORSO;
        }
        return sideDistance < 0.0D ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
    }

    /**
     * A negative projection onto the target's right vector means its left side.
     */
    private static boolean isLeftSide(LivingEntity target, Vec3 impact) {
        double yaw = Math.toRadians(target.m_146908_());
        double rightX = -Math.cos(yaw);
        double rightZ = -Math.sin(yaw);
        return (impact.f_82479_ - target.m_20185_()) * rightX
            + (impact.f_82481_ - target.m_20189_()) * rightZ < 0.0D;
    }

    /**
     * The overloads default to no part and one use.
     */
    private static <K extends Entity> void recordContact(
        Map<K, Map<Integer, ContactSnapshot>> contacts,
        K source,
        Entity target,
        Vec3 location
    ) {
        recordContact(contacts, source, target, location, null);
    }

    private static <K extends Entity> void recordContact(
        Map<K, Map<Integer, ContactSnapshot>> contacts,
        K source,
        Entity target,
        Vec3 location,
        BodyPart resolvedPart
    ) {
        recordContact(contacts, source, target, location, resolvedPart, 1);
    }

    /**
     * Keeps one snapshot per source and target id. Recording replaces the target's previous
     * snapshot and prunes others older than five ticks; uses are at least 1.
     */
    private static <K extends Entity> void recordContact(
        Map<K, Map<Integer, ContactSnapshot>> contacts,
        K source,
        Entity target,
        Vec3 location,
        BodyPart resolvedPart,
        int remainingUses
    ) {
        // Contacts are kept per target; stale ones are pruned first.
        long gameTime = source.m_9236_().m_46467_();
        // Empty inner maps are left in place here; consumeProjectileImpact removes a projectile's
        // map once it is empty.
        Map<Integer, ContactSnapshot> byTarget = contacts.computeIfAbsent(source, ignored -> new HashMap<>());
        byTarget.entrySet().removeIf(entry -> gameTime - entry.getValue().gameTime() > CONTACT_SNAPSHOT_LIFETIME_TICKS);
        byTarget.put(
            target.m_19879_(),
            new ContactSnapshot(
                gameTime,
                location,
                resolvedPart,
                Math.max(1, remainingUses),
                singletonContactCounts(resolvedPart)
            )
        );
    }

    /**
     * Consumes one use of the projectile's recorded impact on the target,
     * dropping it when no uses remain.
     */
    public static void consumeProjectileImpact(Entity projectile, Entity target) {
        // A snapshot with more than one use is replaced by a copy with one fewer; the last use
        // removes the entry.
        if (projectile == null || target == null) {
            return;
        }
        Map<Integer, ContactSnapshot> byTarget = PROJECTILE_IMPACTS.get(projectile);
        if (byTarget == null) {
            return;
        }
        ContactSnapshot snapshot = byTarget.get(target.m_19879_());
        if (snapshot != null && snapshot.remainingUses() > 1) {
            byTarget.put(
                target.m_19879_(),
                new ContactSnapshot(
                    snapshot.gameTime(),
                    snapshot.location(),
                    snapshot.resolvedPart(),
                    snapshot.remainingUses() - 1,
                    snapshot.contactCounts()
                )
            );
        } else {
            byTarget.remove(target.m_19879_());
        }
        if (byTarget.isEmpty()) {
            PROJECTILE_IMPACTS.remove(projectile);
        }
    }

    /**
     * Contacts on the same target in the same tick add to the part counts and move the location to
     * the newest contact; a contact in a later tick starts a fresh snapshot.
     */
    private static void recordEpicFightContact(
        LivingEntity attacker,
        Entity target,
        Vec3 location,
        BodyPart resolvedPart
    ) {
        long gameTime = attacker.m_9236_().m_46467_();
        Map<Integer, ContactSnapshot> byTarget = EPIC_FIGHT_COLLIDER_IMPACTS
            .computeIfAbsent(attacker, ignored -> new HashMap<>());
        byTarget.entrySet().removeIf(entry ->
            gameTime - entry.getValue().gameTime() > CONTACT_SNAPSHOT_LIFETIME_TICKS
        );

        // Contacts on the same target in the same tick merge into one
        // multi-part snapshot.
        ContactSnapshot previous = byTarget.get(target.m_19879_());
        // Merging copies the previous counts, so a null part adds no count but still refreshes the
        // location.
        if (previous != null && previous.gameTime() == gameTime) {
            EnumMap<BodyPart, Integer> merged =
                new EnumMap<>(previous.contactCounts());
            if (resolvedPart != null) {
                merged.merge(resolvedPart, 1, Integer::sum);
            }
            // The primary is the part with the highest count times importance; the head beats the
            // torso on equal counts (1.25 against 1.15).
            BodyPart primary = selectEpicFightPrimary(
                merged,
                previous.resolvedPart()
            );
            byTarget.put(
                target.m_19879_(),
                new ContactSnapshot(
                    gameTime,
                    location,
                    primary,
                    1,
                    merged
                )
            );
            return;
        }
        byTarget.put(
            target.m_19879_(),
            new ContactSnapshot(
                gameTime,
                location,
                resolvedPart,
                1,
                singletonContactCounts(resolvedPart)
            )
        );
    }

    /**
     * A null part yields an empty count map, which counts as no multi-part contact.
     */
    private static EnumMap<BodyPart, Integer> singletonContactCounts(
        BodyPart part
    ) {
        EnumMap<BodyPart, Integer> counts = new EnumMap<>(BodyPart.class);
        if (part != null) {
            counts.put(part, 1);
        }
        return counts;
    }

    /**
     * best starts at -1, so even a zero score replaces the fallback. With all counts at zero, the
     * first part in values() is returned rather than the fallback.
     */
    private static BodyPart selectEpicFightPrimary(
        EnumMap<BodyPart, Integer> counts,
        BodyPart fallback
    ) {
        BodyPart bestPart = fallback == null ? BodyPart.TORSO : fallback;
        double best = -1.0D;
        for (BodyPart part : BodyPart.values()) {
            double importance = switch (part) {
                case HEAD -> 1.25D;
                case TORSO -> 1.15D;
                case LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG -> 1.0D;
            };
            double score = counts.getOrDefault(part, 0) * importance;
            if (score > best) {
                best = score;
                bestPart = part;
            }
        }
        return bestPart;
    }

    /**
     * Reads a snapshot without consuming it. A snapshot stamped in the future or older than five
     * ticks is removed and reported as absent.
     */
    private static <K extends Entity> ContactSnapshot recordedSnapshot(
        Map<K, Map<Integer, ContactSnapshot>> contacts,
        K source,
        Entity target
    ) {
        Map<Integer, ContactSnapshot> byTarget = contacts.get(source);
        if (byTarget == null) {
            return null;
        }
        ContactSnapshot snapshot = byTarget.get(target.m_19879_());
        if (snapshot == null) {
            return null;
        }
        // Age is measured against the source entity's level time.
        long age = source.m_9236_().m_46467_() - snapshot.gameTime();
        if (age < 0L || age > CONTACT_SNAPSHOT_LIFETIME_TICKS) {
            byTarget.remove(target.m_19879_());
            return null;
        }
        return snapshot;
    }

    /**
     * location is the contact point and resolvedPart may be null; remainingUses counts pending
     * damage components and contactCounts counts collider hits per part.
     */
    private record ContactSnapshot(
        long gameTime,
        Vec3 location,
        BodyPart resolvedPart,
        int remainingUses,
        EnumMap<BodyPart, Integer> contactCounts
    ) {
    }

    /** Expected share of weight-resolved hits per body region. */
    public record HitDistribution(
        double critical,
        double core,
        double offensive,
        double mobility
    ) {
    }

    /**
     * Configured ratios below 0.01 are raised to 0.01, so no part's share vanishes.
     */
    private static double bodyPartHealthRatio(BodyPart part) {
        double configuredRatio = switch (part.category()) {
            case HEAD -> ObviLinConfig.BODY_PART_HEAD_HEALTH_RATIO.get();
            case TORSO -> ObviLinConfig.BODY_PART_TORSO_HEALTH_RATIO.get();
            case ARM -> ObviLinConfig.BODY_PART_ARM_HEALTH_RATIO.get();
            case LEG -> ObviLinConfig.BODY_PART_LEG_HEALTH_RATIO.get();
        };
        return Math.max(0.01D, configuredRatio);
    }

    /**
     * True when the attacker stands on the target's left. Without an attacker, or with no
     * horizontal offset, the side comes from the target's m_217043_ source instead.
     */
    private static boolean resolveLeftSide(LivingEntity target, LivingEntity attacker) {
        if (attacker == null) {
            return target.m_217043_().m_188499_();
        }
        double dx = attacker.m_20185_() - target.m_20185_();
        double dz = attacker.m_20189_() - target.m_20189_();
        if (dx * dx + dz * dz < 1.0E-6D) {
            return target.m_217043_().m_188499_();
        }
        double yaw = Math.toRadians(target.m_146908_());
        // Right-hand direction for the target's yaw.
        double rightX = -Math.cos(yaw);
        double rightZ = -Math.sin(yaw);
        return dx * rightX + dz * rightZ < 0.0D;
    }

    /**
     * Multiplies existing weights in place. FRONT favours head and torso, BACK favours torso and
     * legs, and SIDE scales extremities on the struck side by 1.75 and those on the other side by
     * 0.55.
     */
    private static void applyDirectionWeights(
        Map<BodyPart, Double> weights,
        DirectionType direction,
        boolean leftSide
    ) {
        switch (direction) {
            case FRONT -> {
                multiply(weights, BodyPart.HEAD, 1.10D);
                multiply(weights, BodyPart.TORSO, 1.15D);
                multiply(weights, BodyPart.LEFT_LEG, 0.90D);
                multiply(weights, BodyPart.RIGHT_LEG, 0.90D);
            }
            case BACK -> {
                multiply(weights, BodyPart.HEAD, 0.85D);
                multiply(weights, BodyPart.TORSO, 1.20D);
                multiply(weights, BodyPart.LEFT_ARM, 0.75D);
                multiply(weights, BodyPart.RIGHT_ARM, 0.75D);
                multiply(weights, BodyPart.LEFT_LEG, 1.15D);
                multiply(weights, BodyPart.RIGHT_LEG, 1.15D);
            }
            case SIDE -> {
                multiply(weights, BodyPart.HEAD, 0.90D);
                multiply(weights, BodyPart.TORSO, 0.95D);
                for (BodyPart part : BodyPart.values()) {
                    if (!part.isExtremity()) {
                        continue;
                    }
                    // multiply changes only parts already present in the map.
                    multiply(weights, part, part.isLeft() == leftSide ? 1.75D : 0.55D);
                }
            }
        }
    }

    /**
     * Every row sums to 100, so the values read as percentages before direction scaling.
     */
    private static void applyWeaponWeights(Map<BodyPart, Double> weights, WeaponCategory category) {
        switch (category) {
            case SWORD -> setWeights(weights, 10.0D, 36.0D, 10.0D, 10.0D, 17.0D, 17.0D);
            case HEAVY_SWORD -> setWeights(weights, 14.0D, 38.0D, 11.0D, 11.0D, 13.0D, 13.0D);
            case DAGGER -> setWeights(weights, 6.0D, 48.0D, 13.0D, 13.0D, 10.0D, 10.0D);
            case PIERCING_DAGGER -> setWeights(weights, 7.0D, 52.0D, 12.0D, 12.0D, 8.5D, 8.5D);
            case AXE -> setWeights(weights, 14.0D, 34.0D, 14.0D, 14.0D, 12.0D, 12.0D);
            case HEAVY_AXE -> setWeights(weights, 18.0D, 36.0D, 13.0D, 13.0D, 10.0D, 10.0D);
            case SPEAR -> setWeights(weights, 6.0D, 54.0D, 9.0D, 9.0D, 11.0D, 11.0D);
            case ARMOR_PIERCING_POLEARM -> setWeights(weights, 7.0D, 54.0D, 9.0D, 9.0D, 10.5D, 10.5D);
            case RAPIER -> setWeights(weights, 8.0D, 58.0D, 10.0D, 10.0D, 7.0D, 7.0D);
            case THRUSTING_SWORD -> setWeights(weights, 9.0D, 55.0D, 11.0D, 11.0D, 7.0D, 7.0D);
            case HAMMER -> setWeights(weights, 16.0D, 42.0D, 13.0D, 13.0D, 8.0D, 8.0D);
            case STAFF -> setWeights(weights, 12.0D, 38.0D, 14.0D, 14.0D, 11.0D, 11.0D);
            case BOW -> setWeights(weights, 8.0D, 56.0D, 7.0D, 7.0D, 11.0D, 11.0D);
            case CROSSBOW -> setWeights(weights, 9.0D, 58.0D, 7.0D, 7.0D, 9.5D, 9.5D);
            case PICKAXE -> setWeights(weights, 20.0D, 40.0D, 12.0D, 12.0D, 8.0D, 8.0D);
            case TRIDENT -> setWeights(weights, 7.0D, 52.0D, 9.0D, 9.0D, 11.5D, 11.5D);
            case FALLBACK -> setWeights(weights, 8.0D, 40.0D, 10.0D, 10.0D, 16.0D, 16.0D);
        }
    }

    /**
     * Weights follow the height of the attacker's mid-body (48 percent of its box height) within
     * the target's box.
     */
    private static void applyNaturalMobContactWeights(
        Map<BodyPart, Double> weights,
        LivingEntity target,
        LivingEntity attacker
    ) {
        AABB targetBox = target.m_20191_();
        AABB attackerBox = attacker.m_20191_();
        // Example: a 0.9 tall attacker beside a 1.8 tall target contacts at 0.432, a relative
        // height of 0.24, so the low row favours the legs.
        double contactY = attackerBox.f_82289_ + attackerBox.m_82376_() * 0.48D;
        double relativeHeight = clamp(
            (contactY - targetBox.f_82289_) / Math.max(0.1D, targetBox.m_82376_()),
            0.0D,
            1.0D
        );

        // Slimes never hit the head or arms; low contacts go mostly to the legs, higher ones
        // mostly to the torso.
        if (attacker instanceof Slime) {
            if (relativeHeight < 0.30D) setWeights(weights, 0.0D, 8.0D, 0.0D, 0.0D, 46.0D, 46.0D);
            else if (relativeHeight < 0.65D) setWeights(weights, 0.0D, 70.0D, 0.0D, 0.0D, 15.0D, 15.0D);
            else setWeights(weights, 0.0D, 80.0D, 0.0D, 0.0D, 10.0D, 10.0D);
            return;
        }
        if (relativeHeight < 0.33D) {
            setWeights(weights, 0.0D, 12.0D, 8.0D, 8.0D, 36.0D, 36.0D);
        } else if (relativeHeight < 0.72D) {
            setWeights(weights, 1.0D, 55.0D, 16.0D, 16.0D, 6.0D, 6.0D);
        } else {
            setWeights(weights, 6.0D, 58.0D, 14.0D, 14.0D, 4.0D, 4.0D);
        }
    }

    /**
     * Overwrites all six entries, so earlier weights are discarded.
     */
    private static void setWeights(
        Map<BodyPart, Double> weights,
        double head,
        double torso,
        double leftArm,
        double rightArm,
        double leftLeg,
        double rightLeg
    ) {
        weights.put(BodyPart.HEAD, head);
        weights.put(BodyPart.TORSO, torso);
        weights.put(BodyPart.LEFT_ARM, leftArm);
        weights.put(BodyPart.RIGHT_ARM, rightArm);
        weights.put(BodyPart.LEFT_LEG, leftLeg);
        weights.put(BodyPart.RIGHT_LEG, rightLeg);
    }

    /**
     * The same tests as the absolute block in applyCombatHit, plus DEFLECTED hits.
     */
    private static boolean isProtectedContact(ObviLinDamageEvent event, ArmorResponse armor) {
        EffectiveHitType hitType = event.getEffectiveHitType();
        return (event.getBlockType() != null && event.getBlockType() != BlockType.NONE)
            || armor == ArmorResponse.SHIELD
            || hitType == EffectiveHitType.DEFLECTED
            || hitType == EffectiveHitType.SHIELD_BLOCKED
            || hitType == EffectiveHitType.GUARDED;
    }

    /**
     * Prefers the event's penetration ratio, with positive infinity meaning full quality. A
     * non-finite or negative ratio is rebuilt as penetration over effective defense, using at
     * least 1 for defense.
     */
    private static double penetrationQuality(ObviLinDamageEvent event) {
        double ratio = event.getAttackPenetrationRatio();
        if (Double.isInfinite(ratio) && ratio > 0.0D) {
            return 1.0D;
        }
        if (!Double.isFinite(ratio) || ratio < 0.0D) {
            ratio = positive(event.getPenetration()) / Math.max(1.0D, positive(event.getEffectiveDefense()));
        }
        return clamp(ratio / (1.0D + ratio), 0.0D, 1.0D);
    }

    /**
     * Bleeding factor per weapon: hammers and staffs 0.15, heavy axes 1.40, and other weapons near
     * 1.
     */
    private static double categoryBleedingMultiplier(WeaponCategory category) {
        return switch (category) {
            case DAGGER, RAPIER -> 1.12D;
            case PIERCING_DAGGER, ARMOR_PIERCING_POLEARM, THRUSTING_SWORD -> 1.20D;
            case AXE -> 1.25D;
            case HEAVY_AXE -> 1.40D;
            case HAMMER, STAFF -> 0.15D;
            case BOW -> 0.82D;
            case CROSSBOW -> 1.05D;
            default -> 1.0D;
        };
    }

    /**
     * Armor scales how far a wound opens. Mail ranges from 0.45 to 0.87 and hard armor from 0.16
     * to 0.82 as penetration quality goes from 0 to 1; a shield response opens nothing.
     */
    private static double armorOpenWoundMultiplier(
        ArmorResponse armor,
        double penetrationQuality
    ) {
        return switch (armor) {
            case NONE -> 1.0D;
            case SOFT -> 0.88D;
            case MAIL -> 0.45D + penetrationQuality * 0.42D;
            case HARD -> 0.16D + penetrationQuality * 0.66D;
            case SHIELD -> 0.0D;
        };
    }

    /**
     * Limbs bleed a little more than the torso, and the head a little less.
     */
    private static double partBleedingMultiplier(BodyPart part) {
        return switch (part.category()) {
            case HEAD -> 0.92D;
            case TORSO -> 1.0D;
            case ARM -> 1.08D;
            case LEG -> 1.10D;
        };
    }

    /**
     * Wounded level comes from the worse of head and torso, the worst limb and the weighted load.
     * Example: head 60, limbs 50 and load 40 give level 2 through the vital test.
     */
    private static int derivedWoundedLevel(
        double head,
        double torso,
        double other,
        double totalLoad
    ) {
        double vital = Math.max(head, torso);
        if (vital >= 80.0D || totalLoad >= 85.0D) {
            return 3;
        }
        if (vital >= 55.0D || other >= 80.0D || totalLoad >= 60.0D) {
            return 2;
        }
        if (vital >= 28.0D || other >= 55.0D || totalLoad >= 35.0D) {
            return 1;
        }
        return 0;
    }

    /**
     * Default combat path: 30 percent of overflow passes on, ending in blood loss.
     */
    private static double applyLocalizedDamage(
        LivingEntity target,
        IObviLinData data,
        BodyPart primary,
        double damageHp
    ) {
        return applyLocalizedDamage(
            target,
            data,
            primary,
            damageHp,
            RUINED_PART_OVERFLOW_TRANSFER_RATIO
        );
    }

    private static double applyLocalizedDamage(
        LivingEntity target,
        IObviLinData data,
        BodyPart primary,
        double damageHp,
        double overflowTransferRatio
    ) {
        return applyLocalizedDamage(
            target,
            data,
            primary,
            damageHp,
            overflowTransferRatio,
            false
        );
    }

    /**
     * Applies damage to one part and sends any overflow of at least 0.1 HP to neighbours. Returns
     * HP applied to parts plus anything moved to systemic pools.
     */
    private static double applyLocalizedDamage(
        LivingEntity target,
        IObviLinData data,
        BodyPart primary,
        double damageHp,
        double overflowTransferRatio,
        boolean systemicShock
    ) {
        if (target == null || data == null || primary == null || damageHp <= 0.0D) {
            return 0.0D;
        }
        BodyPartState primaryState = data.getBodyPartState(primary);
        double applied = primaryState.applyDamageHp(damageHp);
        double overflow = quantizedHp(Math.max(0.0D, damageHp - applied));
        // 0.099999 rather than 0.1 tolerates floating error in quantized values.
        if (overflow < 0.099999D) {
            return applied;
        }
        double transferred = propagateRuinedPartOverflow(
            target,
            data,
            primary,
            overflow,
            overflowTransferRatio,
            0,
            EnumSet.noneOf(BodyPart.class),
            systemicShock
        );
        return applied + transferred;
    }

    /**
     * Fills weighted parts that still have health first; only leftover damage is treated as
     * overflow from a randomly chosen ruined part in the distribution.
     */
    private static double applyWeightedDamage(
        LivingEntity target,
        IObviLinData data,
        double requestedHp,
        EnumMap<BodyPart, Double> weights
    ) {
        double applied = applyWeightedDamageToAvailable(
            target,
            data,
            requestedHp,
            weights,
            false
        );
        double overflow = quantizedHp(Math.max(0.0D, requestedHp - applied));
        if (overflow < 0.099999D) {
            return applied;
        }
        // Without a ruined weighted part, the leftover is not applied.
        BodyPart source = selectWeightedOverflowSource(target, data, weights);
        if (source == null) {
            return applied;
        }
        return applied + propagateRuinedPartOverflow(
            target,
            data,
            source,
            overflow,
            RUINED_PART_OVERFLOW_TRANSFER_RATIO,
            0,
            EnumSet.noneOf(BodyPart.class),
            false
        );
    }

    /**
     * Applies damage only to weighted parts that still have health left and
     * returns the amount actually applied; callers propagate the remainder.
     */
    private static double applyWeightedDamageToAvailable(
        LivingEntity target,
        IObviLinData data,
        double requestedHp,
        EnumMap<BodyPart, Double> weights,
        boolean preserveVitalLastHp
    ) {
        // preserveVitalLastHp keeps 0.1 HP in reserve on the head and torso, so the spread alone
        // cannot ruin them.
        if (target == null || data == null || requestedHp <= 0.0D || weights == null) {
            return 0.0D;
        }
        double available = 0.0D;
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            if (weights.getOrDefault(part, 0.0D) <= 0.0D) {
                continue;
            }
            double reserve = preserveVitalLastHp && (part == BodyPart.HEAD || part == BodyPart.TORSO)
                ? 0.10D
                : 0.0D;
            available += Math.max(0.0D, state.getMaxHealthHp() - reserve - state.getDamageHp());
        }

        // Apply 0.1-HP units one at a time to weighted random parts with health left.
        int remainingUnits = hpUnits(Math.min(requestedHp, available));
        int appliedUnits = 0;
        // Each iteration rolls one 0.1 HP unit among weighted parts still below their max (less
        // any reserve), using the target's m_217043_ source. Example: 1.0 HP means ten rolls
        // spread over up to six parts.
        while (remainingUnits > 0) {
            double totalWeight = 0.0D;
            for (BodyPart part : BodyPart.values()) {
                BodyPartState state = data.getBodyPartState(part);
                double reserve = preserveVitalLastHp && (part == BodyPart.HEAD || part == BodyPart.TORSO)
                    ? 0.10D
                    : 0.0D;
                if (state.getDamageHp() + 0.000001D < state.getMaxHealthHp() - reserve) {
                    totalWeight += Math.max(0.0D, weights.getOrDefault(part, 0.0D));
                }
            }
            if (totalWeight <= 0.000000001D) {
                break;
            }
            double roll = target.m_217043_().m_188500_() * totalWeight;
            BodyPart selected = null;
            for (BodyPart part : BodyPart.values()) {
                BodyPartState state = data.getBodyPartState(part);
                double reserve = preserveVitalLastHp && (part == BodyPart.HEAD || part == BodyPart.TORSO)
                    ? 0.10D
                    : 0.0D;
                if (state.getDamageHp() + 0.000001D >= state.getMaxHealthHp() - reserve) {
                    continue;
                }
                roll -= Math.max(0.0D, weights.getOrDefault(part, 0.0D));
                if (roll <= 0.0D) {
                    selected = part;
                    break;
                }
            }
            if (selected == null) {
                break;
            }
            // A part that accepts nothing has its weight zeroed in the passed map, and the caller
            // sees that change.
            double changed = data.getBodyPartState(selected).applyDamageHp(0.10D);
            if (changed <= 0.0D) {
                // The part took nothing; drop it from further rolls.
                weights.put(selected, 0.0D);
                continue;
            }
            int changedUnits = hpUnits(changed);
            appliedUnits += changedUnits;
            remainingUnits -= changedUnits;
        }
        return appliedUnits / 10.0D;
    }

    /**
     * Moves part of a ruined part's overflow to an unvisited neighbour, recursing for at most
     * MAX_RUINED_PART_TRANSFER_STAGES hops. Whatever is left at the end, or when no neighbour is
     * available, goes to blood loss or, for falls, to shock.
     */
    private static double propagateRuinedPartOverflow(
        LivingEntity target,
        IObviLinData data,
        BodyPart source,
        double overflowHp,
        double overflowTransferRatio,
        int completedStages,
        EnumSet<BodyPart> visited,
        boolean systemicShock
    ) {
        if (target == null || data == null || source == null || overflowHp <= 0.0D) {
            return 0.0D;
        }
        // Overflow whose source is the head goes nowhere.
        if (source == BodyPart.HEAD) {
            return 0.0D;
        }

        BodyPartState sourceState = data.getBodyPartState(source);
        // Only overflow times the ratio is offered, and the part state decides how much it
        // transmits; under 0.1 HP ends the chain. Example: 3.0 HP of overflow at 0.30 offers 0.9,
        // and the ratio applies again at each hop.
        double transmitted = sourceState.consumeSystemicOverflowDamageHp(
            overflowHp * clamp(overflowTransferRatio, 0.0D, 1.0D)
        );
        if (transmitted < 0.099999D) {
            return 0.0D;
        }
        visited.add(source);
        // visited holds every source so far, so a chain never returns to a part it left.
        BodyPart next = selectOverflowTarget(target, source, visited);
        if (next == null) {
            return applySystemicOverflow(target, data, transmitted, systemicShock);
        }

        BodyPartState nextState = data.getBodyPartState(next);
        double applied = nextState.applyDamageHp(transmitted);
        double remaining = quantizedHp(Math.max(0.0D, transmitted - applied));
        if (remaining < 0.099999D) {
            return applied;
        }

        // The second neighbour that cannot hold the rest sends it to a systemic pool instead of
        // continuing the chain.
        if (completedStages + 1 >= MAX_RUINED_PART_TRANSFER_STAGES) {
            return applied + applySystemicOverflow(target, data, remaining, systemicShock);
        }
        return applied + propagateRuinedPartOverflow(
            target,
            data,
            next,
            remaining,
            overflowTransferRatio,
            completedStages + 1,
            visited,
            systemicShock
        );
    }

    /**
     * Chooses the sink for overflow that no part absorbed.
     */
    private static double applySystemicOverflow(
        LivingEntity target,
        IObviLinData data,
        double amount,
        boolean systemicShock
    ) {
        return systemicShock
            ? applySystemicShock(target, data, amount)
            : applySystemicBloodLoss(target, data, amount);
    }

    /**
     * Picks, by weight, a ruined part of the distribution as the origin for
     * overflow that no part with health left could take.
     */
    private static BodyPart selectWeightedOverflowSource(
        LivingEntity target,
        IObviLinData data,
        EnumMap<BodyPart, Double> weights
    ) {
        // Only ruined parts with positive weight in the distribution qualify; with none, the
        // result is null.
        double totalWeight = 0.0D;
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            if (state.getRemainingHealthHp() <= 0.000001D) {
                totalWeight += Math.max(0.0D, weights.getOrDefault(part, 0.0D));
            }
        }
        if (totalWeight <= 0.000000001D) {
            return null;
        }
        double roll = target.m_217043_().m_188500_() * totalWeight;
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            if (state.getRemainingHealthHp() <= 0.000001D) {
                roll -= Math.max(0.0D, weights.getOrDefault(part, 0.0D));
                if (roll <= 0.0D) {
                    return part;
                }
            }
        }
        return null;
    }

    /**
     * Overflow moves to a weighted random neighbouring part that has not been
     * visited yet.
     */
    private static BodyPart selectOverflowTarget(
        LivingEntity target,
        BodyPart source,
        EnumSet<BodyPart> visited
    ) {
        // Neighbour weights per source: from the torso mostly to legs and arms and rarely to the
        // head, and from a limb mostly to the torso. Visited parts are excluded before rolling.
        // Example: a left arm as first source picks the torso with 6 chances in 11.
        EnumMap<BodyPart, Double> transferWeights = switch (source.category()) {
            case HEAD -> weights(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D); // unreachable
            case TORSO -> weights(1.0D, 0.0D, 2.0D, 2.0D, 3.0D, 3.0D);
            case ARM -> source == BodyPart.LEFT_ARM
                ? weights(0.0D, 6.0D, 0.0D, 3.0D, 1.0D, 1.0D)
                : weights(0.0D, 6.0D, 3.0D, 0.0D, 1.0D, 1.0D);
            case LEG -> source == BodyPart.LEFT_LEG
                ? weights(0.0D, 5.0D, 1.0D, 1.0D, 0.0D, 3.0D)
                : weights(0.0D, 5.0D, 1.0D, 1.0D, 3.0D, 0.0D);
        };
        double totalWeight = 0.0D;
        for (BodyPart part : BodyPart.values()) {
            if (visited.contains(part)) {
                continue;
            }
            totalWeight += transferWeights.getOrDefault(part, 0.0D);
        }
        if (totalWeight <= 0.000000001D) {
            return null;
        }
        double roll = target.m_217043_().m_188500_() * totalWeight;
        for (BodyPart part : BodyPart.values()) {
            if (visited.contains(part)) {
                continue;
            }
            roll -= transferWeights.getOrDefault(part, 0.0D);
            if (roll <= 0.0D) {
                return part;
            }
        }
        return null;
    }

    /**
     * Bleeding damage spreads by each part's effective bleeding, or a quarter of its raw bleeding
     * if that is larger, and hits the torso when nothing bleeds. Other known keys get fixed
     * spreads, and unknown keys return null.
     */
    private static EnumMap<BodyPart, Double> sourceDistribution(
        IObviLinData data,
        DamageSource source
    ) {
        if (BleedingDamage.is(source)) {
            EnumMap<BodyPart, Double> bleeding = new EnumMap<>(BodyPart.class);
            double total = 0.0D;
            for (BodyPart part : BodyPart.values()) {
                BodyPartState state = data.getBodyPartState(part);
                double weight = Math.max(
                    state.getEffectiveLocalBleeding(),
                    state.getLocalBleeding() * 0.25D
                );
                bleeding.put(part, weight);
                total += weight;
            }
            return total > 0.000001D ? bleeding : weights(0.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        // The registry path as stored; isSystemicDamageOverTime lower-cases it, but this lookup
        // does not.
        String key = source.m_269150_().m_203543_()
            .map(value -> value.m_135782_().m_135815_())
            .orElse("");
        if (key.equals("hot_floor")) {
            return weights(0.0D, 1.0D, 0.0D, 0.0D, 5.0D, 5.0D);
        }
        if (key.equals("in_wall")) {
            return weights(4.0D, 6.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        if (key.equals("fly_into_wall")) {
            return weights(5.0D, 4.0D, 0.5D, 0.5D, 0.0D, 0.0D);
        }
        if (key.equals("falling_anvil")
            || key.equals("falling_block")
            || key.equals("falling_stalactite")) {
            return weights(5.0D, 3.5D, 0.5D, 0.5D, 0.25D, 0.25D);
        }
        if (key.equals("stalagmite")) {
            return weights(0.0D, 4.0D, 0.0D, 0.0D, 3.0D, 3.0D);
        }
        if (key.equals("cactus")
            || key.equals("sweet_berry_bush")
            || key.equals("thorns")) {
            return weights(0.0D, 3.5D, 2.0D, 2.0D, 1.25D, 1.25D);
        }
        if (key.equals("cramming")) {
            return weights(0.5D, 5.0D, 1.0D, 1.0D, 1.25D, 1.25D);
        }
        if (key.equals("sonic_boom")) {
            return weights(1.0D, 6.0D, 0.75D, 0.75D, 0.75D, 0.75D);
        }
        if (key.equals("dry_out")) {
            return weights(0.0D, 7.0D, 0.75D, 0.75D, 0.75D, 0.75D);
        }
        if (key.equals("out_of_world") || key.equals("generic_kill")) {
            return weights(2.0D, 8.0D, 1.0D, 1.0D, 4.0D, 4.0D);
        }
        // These key constants are checked after the path names, so a path match takes precedence.
        if (source.m_276093_(DamageTypes.f_268722_)) {
            return weights(0.0D, 10.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        if (source.m_276093_(DamageTypes.f_268441_)) {
            return weights(0.0D, 6.0D, 1.0D, 1.0D, 1.0D, 1.0D);
        }
        if (source.m_276093_(DamageTypes.f_268444_)) {
            return weights(0.0D, 2.0D, 2.0D, 2.0D, 2.0D, 2.0D);
        }
        if (source.m_276093_(DamageTypes.f_268450_)) {
            return weights(1.0D, 5.0D, 1.0D, 1.0D, 1.0D, 1.0D);
        }
        if (source.m_276093_(DamageTypes.f_268515_)
            || source.m_276093_(DamageTypes.f_268530_)
            || source.m_276093_(DamageTypes.f_268493_)
            || source.m_276093_(DamageTypes.f_268482_)) {
            return weights(1.0D, 5.0D, 1.0D, 1.0D, 1.0D, 1.0D);
        }
        // Types in the namespace tested here, other than the "summon" path, get a torso-heavy
        // spread.
        if (source.m_269150_().m_203543_()
            .map(damageKey -> "goety".equals(damageKey.m_135782_().m_135827_())
                && !"summon".equals(damageKey.m_135782_().m_135815_()))
            .orElse(false)) {
            return weights(0.75D, 5.0D, 1.0D, 1.0D, 1.0D, 1.0D);
        }
        // The tag checks come last and are broader, catching types not named above.
        if (source.m_269533_(DamageTypeTags.f_268415_)) {
            return weights(1.5D, 4.0D, 1.25D, 1.25D, 1.0D, 1.0D);
        }
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            return weights(0.75D, 3.5D, 1.5D, 1.5D, 1.375D, 1.375D);
        }
        return null;
    }

    /**
     * Builds a full six-entry map and clamps negative weights to zero.
     */
    private static EnumMap<BodyPart, Double> weights(
        double head,
        double torso,
        double leftArm,
        double rightArm,
        double leftLeg,
        double rightLeg
    ) {
        EnumMap<BodyPart, Double> result = new EnumMap<>(BodyPart.class);
        result.put(BodyPart.HEAD, Math.max(0.0D, head));
        result.put(BodyPart.TORSO, Math.max(0.0D, torso));
        result.put(BodyPart.LEFT_ARM, Math.max(0.0D, leftArm));
        result.put(BodyPart.RIGHT_ARM, Math.max(0.0D, rightArm));
        result.put(BodyPart.LEFT_LEG, Math.max(0.0D, leftLeg));
        result.put(BodyPart.RIGHT_LEG, Math.max(0.0D, rightLeg));
        return result;
    }

    /**
     * The highest injury percentage wins, and damage HP breaks near ties. Undamaged parts and the
     * excluded part are skipped, and null means nothing is left to heal.
     */
    private static BodyPart mostInjuredPart(IObviLinData data, BodyPart excluded) {
        BodyPart best = null;
        double bestScore = 0.0D;
        for (BodyPart part : BodyPart.values()) {
            if (part == excluded) {
                continue;
            }
            BodyPartState state = data.getBodyPartState(part);
            double score = state.getInjuryPercent() * 1000.0D + state.getDamageHp();
            if (state.getDamageHp() > 0.0D && score > bestScore) {
                bestScore = score;
                best = part;
            }
        }
        return best;
    }

    private static double restoreLocalizedDamage(IObviLinData data, double requestedHp) {
        if (data == null || requestedHp <= 0.0D) {
            return 0.0D;
        }
        double remaining = quantizedHp(requestedHp);
        double restored = data.getBodyPartState(BodyPart.TORSO).restoreDamageHp(remaining);
        remaining = quantizedHp(Math.max(0.0D, remaining - restored));
        while (remaining >= 0.099999D) {
            BodyPart next = mostInjuredPart(data, BodyPart.TORSO);
            if (next == null) {
                break;
            }
            double healed = data.getBodyPartState(next).restoreDamageHp(remaining);
            if (healed <= 0.0D) {
                break;
            }
            restored += healed;
            remaining = quantizedHp(Math.max(0.0D, remaining - healed));
        }
        return restored;
    }

    /**
     * Rounds to the nearest 0.1 HP but never returns less than 0.1 for an amount above 0.000001:
     * 2.34 gives 2.3, 2.36 gives 2.4 and 0.04 gives 0.1, while 0.0000005 and NaN give 0.
     */
    public static double quantizedHp(double amount) {
        if (!Double.isFinite(amount) || amount <= 0.000001D) {
            return 0.0D;
        }
        int units = hpUnits(amount);
        return units <= 0 ? 0.10D : units / 10.0D;
    }

    /** Alias of {@link #quantizedHp(double)}; amounts are quantized to 0.1 HP. */
    public static double wholeHp(double amount) {
        return quantizedHp(amount);
    }

    /**
     * Rounds amount × 10 to the nearest unit, capped at Integer.MAX_VALUE; non-finite or
     * non-positive input gives 0.
     */
    private static int hpUnits(double amount) {
        if (!Double.isFinite(amount) || amount <= 0.0D) {
            return 0;
        }
        return (int) Math.min(
            Integer.MAX_VALUE,
            Math.round(amount * 10.0D)
        );
    }

    /**
     * Healer kits may replace any dressing. Other treatments may replace only an empty dressing,
     * or one that is expired, dirty, at least 90 saturated or below 0.2 effective suppression.
     */
    private static boolean mayReplaceDressing(
        MedicalTreatmentType treatmentType,
        DressingState current
    ) {
        if (current == null || current.isEmpty()) {
            return true;
        }
        if (treatmentType == MedicalTreatmentType.HEALER_KIT) {
            return true;
        }
        return current.isExpired()
            || current.isDirty()
            || current.getBloodSaturation() >= 90.0D
            || current.getEffectiveSuppression() < 0.2D;
    }

    /**
     * Fires only when head injury crosses a threshold during the hit. Crossing 80 applies f_19610_
     * for 60 ticks and f_19604_ at amplifier 1 for 160 ticks; crossing only 55 applies f_19604_
     * for 100 ticks. A jump from below 55 to past 80 gets only the 80 set.
     */
    private static void applyHeadThresholdEffects(
        LivingEntity target,
        double previousTrauma,
        double currentTrauma
    ) {
        if (previousTrauma < 80.0D && currentTrauma >= 80.0D) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 160, 1, false, false, true));
        } else if (previousTrauma < 55.0D && currentTrauma >= 55.0D) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false, true));
        }
    }

    /**
     * The worse limb counts 0.65 and the better one 0.35, so injuries of 80 and 20 give 0.59.
     */
    private static double pairedSeverity(
        IObviLinData data,
        BodyPart first,
        BodyPart second
    ) {
        double a = stateValue(data, first) / 100.0D;
        double b = stateValue(data, second) / 100.0D;
        return clamp(Math.max(a, b) * 0.65D + Math.min(a, b) * 0.35D, 0.0D, 1.0D);
    }

    /**
     * Parts without a state are skipped.
     */
    private static int disabledCount(IObviLinData data, BodyPart... parts) {
        int count = 0;
        if (data == null) {
            return count;
        }
        Map<BodyPart, BodyPartState> states = data.getBodyPartStates();
        for (BodyPart part : parts) {
            BodyPartState state = states.get(part);
            if (state != null && state.isDisabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts parts whose dressing is an active tourniquet.
     */
    private static int activeTourniquetCount(IObviLinData data, BodyPart... parts) {
        int count = 0;
        if (data == null) {
            return count;
        }
        Map<BodyPart, BodyPartState> states = data.getBodyPartStates();
        for (BodyPart part : parts) {
            BodyPartState state = states.get(part);
            if (state != null
                && state.getDressing().type() == DressingType.TOURNIQUET
                && state.getDressing().isActive()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The part's injury percentage, or 0 when data or the state is missing.
     */
    private static double stateValue(IObviLinData data, BodyPart part) {
        if (data == null) {
            return 0.0D;
        }
        BodyPartState state = data.getBodyPartStates().get(part);
        if (state == null) {
            return 0.0D;
        }
        return state.getInjuryPercent();
    }

    /**
     * Absent keys stay absent.
     */
    private static void multiply(
        Map<BodyPart, Double> weights,
        BodyPart part,
        double multiplier
    ) {
        weights.computeIfPresent(part, (ignored, value) -> value * multiplier);
    }

    /**
     * NaN and the infinities become 0.
     */
    private static double positive(double value) {
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }

    /**
     * Non-finite values go to min, whatever their sign.
     */
    private static double clamp(double value, double min, double max) {
        if (!Double.isFinite(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Sort key for selectMostNeeded, where a larger key means a greater need.
     */
    private record NeedKey(
        int bleeding,
        double pressure,
        double injury,
        int priority,
        int ordinal
    ) {
        /**
         * Fields compare in declaration order, each one only breaking ties left by the earlier
         * ones.
         */
        private static final Comparator<NeedKey> COMPARATOR = Comparator
            .comparingInt(NeedKey::bleeding)
            .thenComparingDouble(NeedKey::pressure)
            .thenComparingDouble(NeedKey::injury)
            .thenComparingInt(NeedKey::priority)
            .thenComparingInt(NeedKey::ordinal);
    }

    /**
     * Snapshot from aggregate: bleeding totals, thresholded effective bleeding, pressure 0..10,
     * bleeding level 0..3, wounded level 0..3, and head and torso injury.
     */
    public record BodyAggregate(
        double rawLocalBleeding,
        double effectiveLocalBleeding,
        double effectiveBleeding,
        int bleedingPressure,
        int bleedingLevel,
        int woundedLevel,
        double headInjury,
        double torsoInjury
    ) {
    }

    public record TreatmentResult(
        BodyPart bodyPart,
        MedicalTreatmentType treatmentType,
        Optional<DressingState> replacedDressing
    ) {
        public TreatmentResult {
            Objects.requireNonNull(bodyPart, "bodyPart");
            Objects.requireNonNull(treatmentType, "treatmentType");
            // A null replacedDressing is turned into an empty Optional.
            replacedDressing = replacedDressing == null ? Optional.empty() : replacedDressing;
        }
    }

    /**
     * Both fields must be non-null.
     */
    public record RemovalResult(BodyPart bodyPart, DressingState dressingState) {
        public RemovalResult {
            Objects.requireNonNull(bodyPart, "bodyPart");
            Objects.requireNonNull(dressingState, "dressingState");
        }
    }
}
