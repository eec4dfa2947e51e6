package com.obvilin.event;

import com.obvilin.ObviLinMod;
import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.api.EffectiveHitType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.BossProfileResolver;
import com.obvilin.combat.CombatCalculator;
import com.obvilin.combat.CombatContext;
import com.obvilin.combat.CombatResult;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.DirectionResolver;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.combat.GenericWeakPointManager;
import com.obvilin.combat.GuardEligibility;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.combat.VulnerabilityRules;
import com.obvilin.combat.WeakPointRegion;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.combat.ZeroPowerContact;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Forge event subscriber that turns incoming damage into Iron Blood HP and stamina damage. Every
 * entry point returns or posts values rather than applying vanilla health changes itself.
 */
@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    /**
     * Final HP and stamina damage for one hit. Both are read back from the posted event, so they
     * already include listener changes and the localized body-hit adjustment.
     */
    private record ProcessedHit(double hpDamage, double staminaDamage) {
    }

    /**
     * Runs the full hit pipeline for one contact. The steps are order-sensitive: stats, then hit
     * location, then defense, then the calculator, then stamina and HP scaling, then the event
     * post, then state changes that read the event. The result is never negative only where a
     * clamp below makes it so.
     */
    private static ProcessedHit processHit(@Nullable LivingEntity attacker,
                                           LivingEntity target,
                                           DamageSource source,
                                           float originalDamage,
                                           BlockType blockType,
                                           boolean zeroPowerContact,
                                           double nonArmorReductionMultiplier) {
        WeaponStats baseStats = WeaponStatsResolver.resolve(source, originalDamage);
        baseStats = WeaponStatsResolver.normalizeAttackerWeapon(attacker, baseStats);
        // Each stat step takes the previous step's output, so reordering these calls changes the
        // final stats.
        baseStats = scaleStatsForAttacker(attacker, source, baseStats);
        baseStats = applyAttackEffectStats(attacker, source, baseStats);
        baseStats = applyStaminaAttackQuality(attacker, baseStats);
        // Short-circuit: consumeFallingAttack is only called for direct melee contact, so other
        // sources leave the falling state untouched.
        boolean fallingAttack = isDirectMeleeContact(attacker, source) && consumeFallingAttack(attacker, target);
        WeaponStats stats = applyFallingAttackStats(baseStats, fallingAttack);
        DirectionType direction = DirectionResolver.resolve(attacker, target);
        BodyPart resolvedBodyPart = null;
        GenericWeakPointManager.WeakPointHit weakPointHit = null;
        // Hit location is resolved only for unblocked hits. Shield and guard hits fall through to
        // base defense with no body part.
        if (blockType == BlockType.NONE) {
            if (BodyDamageManager.isEligible(target)) {
                resolvedBodyPart = BodyDamageManager.resolveHitPart(
                        target,
                        attacker,
                        source.m_7640_(),
                        direction,
                        stats.category()
                );
            } else if (GenericWeakPointManager.isEligible(target)) {
                weakPointHit = GenericWeakPointManager.resolve(
                        target,
                        attacker,
                        source.m_7640_(),
                        direction,
                        stats.category(),
                        fallingAttack
                );
                // Weak-point hits also set a body part (the armor proxy). The defense lookups
                // below therefore test weakPointHit before resolvedBodyPart.
                resolvedBodyPart = weakPointHit.armorProxy();
            }
        }
        WeakPointRegion weakPointRegion = weakPointHit == null ? null : weakPointHit.region();
        // Precedence is weak point, then body part, then whole-body base. The same three-way
        // choice is repeated for floor and armor response so all three describe one location.
        double defense = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefense(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveBaseDefense(target)
                : DefenseResolver.resolveBodyPartDefense(target, resolvedBodyPart);
        double defenseFloorBase = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefenseFloorBase(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveDefenseFloorBase(target)
                : DefenseResolver.resolveBodyPartDefenseFloorBase(target, resolvedBodyPart);
        ArmorResponse armorResponse = weakPointHit != null
                ? DefenseResolver.resolveWeakPointArmorResponse(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveArmorResponse(target)
                : DefenseResolver.resolveBodyPartArmorResponse(target, resolvedBodyPart);
        // Capability data is initialized before any stamina or state is read. Without the
        // capability, neutral defaults are used: not broken, not exposed, stamina 1.0 of 1.0.
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }
        double defenseControl = StatusCombatImpairment.effectiveDefenseMultiplier(
                target,
                targetData,
                stats.category(),
                armorResponse
        );
        // Defense and its floor are scaled by the same factor, so their ratio is unchanged. For
        // example, 0.8 turns 20/5 into 16/4.
        defense *= defenseControl;
        defenseFloorBase *= defenseControl;

        CombatContext context = new CombatContext(
                attacker,
                target,
                originalDamage,
                stats,
                defense,
                defenseFloorBase,
                armorResponse,
                direction,
                blockType,
                targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0.0,
                0.0,
                0,
                targetData != null ? targetData.getStamina() : 1.0,
                targetData != null ? targetData.getMaxStamina() : 1.0
        );
        CombatResult result = CombatCalculator.calculate(context);
        if (zeroPowerContact) {
            // Zero-power contact rewrites the calculator result before the falling-thrust floor is
            // applied. The floor therefore still applies on top of it.
            result = CombatCalculator.applyZeroPowerContact(context, result);
        }
        result = CombatCalculator.applyFallingThrustPenetrationFloor(
                context,
                result,
                fallingAttack,
                resolvedBodyPart == BodyPart.HEAD || resolvedBodyPart == BodyPart.TORSO
        );

        double staminaDamage = result.staminaDamage()
                * stats.staminaDamageMultiplier()
                * BossProfileResolver.staminaDamageTakenMultiplier(target);
        if (blockType == BlockType.NONE) {
            // The direct-impact stamina multiplier applies only to unblocked hits, because
            // resolvedBodyPart is only set then.
            staminaDamage *= directImpactStaminaMultiplier(stats, resolvedBodyPart);
        }
        if (blockType == BlockType.SHIELD) {
            // Shield effectiveness is floored at 0.3, capping this factor at about 3.33x. For
            // example, effectiveness 0.5 doubles stamina damage, while 0.1 still only multiplies
            // by 3.33.
            staminaDamage *= 1.0 / Math.max(0.3, DurabilityUtil.effectiveness(target.m_21211_()));
        }
        if (blockType == BlockType.SHIELD || blockType == BlockType.GUARD) {
            staminaDamage *= ArmorWeightResolver.blockGuardStaminaCostMultiplier(target);
            if (targetData != null) {
                staminaDamage *= bodyGuardStaminaDamageMultiplier(target, targetData);
            }
        }
        if (targetData != null) {
            staminaDamage *= targetData.getCounterExposedStaminaDamageMultiplier();
            if (ObviLinConfig.ENABLE_STAMINA.get()) {
                // Pressure is recorded from the damage before the pressure multiplier. Only
                // stamina-enabled configs track pressure here.
                double pressureBaseDamage = staminaDamage;
                staminaDamage *= targetData.pressureMultiplier();
                targetData.recordPressure(pressureBaseDamage);
            }
        }
        double hpDamage = result.hpDamage();
        // Zero-power contact skips the weak-point, boss and slime-floor scaling. Only the
        // non-armor multiplier and vulnerability floor still apply.
        if (!zeroPowerContact) {
            if (weakPointRegion != null) {
                // weakPointRegion is non-null only when weakPointHit is, so this dereference is
                // covered by the check.
                hpDamage *= weakPointHit.damageMultiplier();
            }
            hpDamage *= BossProfileResolver.damageTakenMultiplier(target);
            hpDamage = applySlimeArmorDamageFloor(
                    attacker,
                    target,
                    blockType,
                    defense,
                    stats,
                    hpDamage
            );
        }
        // The non-armor multiplier is clamped to 0..4 here whatever the caller passed.
        hpDamage *= Mth.m_14008_(nonArmorReductionMultiplier, 0.0, 4.0);
        VulnerabilityRules.Resolution vulnerability = VulnerabilityRules.resolve(
                attacker,
                target,
                source,
                targetData,
                stats,
                armorResponse,
                blockType,
                resolvedBodyPart,
                isCompletedVulnerabilityMeleeContact(attacker, source)
        );
        // The epsilon stops rounding noise from marking a hit as floor-raised. The hit type
        // becomes EXPOSED_TARGET only when the floor actually increased damage.
        boolean vulnerabilityRaisedDamage = vulnerability.floorHp() > hpDamage + 1.0e-6;
        hpDamage = Math.max(hpDamage, vulnerability.floorHp());
        // Wounded and bleeding levels use HP damage after the vulnerability floor but before
        // listeners or body damage change it.
        int woundedLevel = woundedLevel(
                hpDamage,
                target.m_21233_(),
                BossProfileResolver.woundedThresholdMultiplier(target)
        );
        int bleedingLevel = bleedingLevel(hpDamage, target.m_21233_(), direction, stats, target);
        ObviLinDamageEvent apiEvent = new ObviLinDamageEvent(
                attacker,
                target,
                originalDamage,
                stats.lethality(),
                stats.penetration(),
                defense,
                result.effectiveDefense(),
                result.weaponPenetrationBias(),
                result.attackPenetrationRatio(),
                result.noDamageThreshold(),
                result.minimumDamageRatio(),
                staminaDamage,
                hpDamage,
                direction,
                blockType,
                stats.category(),
                armorResponse,
                stats.bleedingCapable(),
                ObviLinConfig.ENABLE_STAMINA.get() && targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0,
                woundedLevel,
                bleedingLevel,
                vulnerabilityRaisedDamage ? EffectiveHitType.EXPOSED_TARGET : result.effectiveHitType()
        );
        apiEvent.setVulnerabilityFloorHp(vulnerability.floorHp());
        // Listeners may change HP and stamina damage. Everything below reads the event, not the
        // local variables.
        MinecraftForge.EVENT_BUS.post(apiEvent);

        boolean localizedBodyHitApplied = false;
        if (targetData != null && BodyDamageManager.isEligible(target)) {
            // Localized damage is measured as the change in body damage plus systemic blood loss.
            // It is clamped at 0. For example, 10 before and 14 after gives 4, which replaces the
            // event's HP damage.
            double bodyDamageBefore = BodyDamageManager.totalBodyDamageHp(targetData)
                    + targetData.getSystemicBloodLossHp();
            localizedBodyHitApplied = BodyDamageManager.applyCombatHit(
                    target,
                    targetData,
                    apiEvent,
                    source.m_7640_(),
                    resolvedBodyPart
            ).isPresent();
            if (localizedBodyHitApplied) {
                double localizedDamage = Math.max(
                        0.0,
                        BodyDamageManager.totalBodyDamageHp(targetData)
                                + targetData.getSystemicBloodLossHp()
                                - bodyDamageBefore
                );
                apiEvent.setHpDamage(localizedDamage);
            }
            // Grouping: a localized hit must have been applied, and then either a fatal vital-part
            // destruction (when configured) or body health at about zero. Either case forces HP
            // damage to at least current health + 1 so the hit kills.
            if (localizedBodyHitApplied && ((ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get()
                    && BodyDamageManager.isVitalPartDestroyed(target, targetData))
                    || BodyDamageManager.entityHealthFromBody(targetData) <= 1.0e-6)) {
                syncPlayerStamina(target, targetData);
                apiEvent.setHpDamage(Math.max(apiEvent.getHpDamage(), target.m_21223_() + 1.0F));
            }
        }
        // Decided before stamina and statuses are applied but consumed only after them, so those
        // steps still see the counter-exposed state. A perfect counter defers to the vulnerability
        // rules; otherwise any unblocked hit from a different attacker qualifies.
        boolean consumesCounterExposedFirstHit = targetData != null
                && targetData.hasCounterExposedFirstHit()
                && (targetData.isPerfectCounterExposed()
                ? vulnerability.consumePerfectCounter()
                : attacker != null && attacker != target && blockType == BlockType.NONE);
        if (targetData != null && ObviLinConfig.ENABLE_STAMINA.get()) {
            targetData.applyStaminaDamage(target, apiEvent.getStaminaDamage());
            if (blockType == BlockType.SHIELD) {
                markShieldStaminaCharged(target);
            }
            if (apiEvent.getStaminaDamage() > 0.0) {
                // The recovery delay is only ever extended, never shortened, by a hit that dealt
                // stamina damage.
                targetData.setRecoveryDelayTicks(Math.max(
                        targetData.getRecoveryDelayTicks(),
                        secondsToTicks(ObviLinConfig.HIT_RECOVERY_DELAY_SECONDS.get())
                ));
            }
        }
        if (targetData != null) {
            applyTriggeredStatuses(
                    target,
                    targetData,
                    apiEvent,
                    localizedBodyHitApplied,
                    resolvedBodyPart
            );
        }
        if (targetData != null && consumesCounterExposedFirstHit) {
            targetData.consumeCounterExposedFirstHit();
        }
        applyCounterExposedToIneffectiveAttacker(attacker, target, source, apiEvent);
        // Attacker stamina cost uses the stats from before the falling-attack adjustment.
        applyAttackerStaminaCost(attacker, source, baseStats, fallingAttack);
        applyEquipmentWear(attacker, target, source, stats, apiEvent, resolvedBodyPart);
        playAttackerImpactFeedback(attacker, target, source, apiEvent, stats);
        playImpactFeedback(attacker, target, source, apiEvent, stats);

        if (ObviLinConfig.DEBUG_COMBAT_LOG.get()) {
            ObviLinMod.LOGGER.info(
                    "ObviLin hit: {} -> {}, block={}, dir={}, region={}, L={}, P={}, D={} effD={}, ratio={}, hp={}, stamina={}",
                    attacker == null ? "environment" : attacker.m_7755_().getString(),
                    target.m_7755_().getString(),
                    blockType,
                    direction,
                    weakPointRegion == null ? resolvedBodyPart : weakPointRegion,
                    stats.lethality(),
                    stats.penetration(),
                    defense,
                    apiEvent.getEffectiveDefense(),
                    apiEvent.getAttackPenetrationRatio(),
                    apiEvent.getHpDamage(),
                    apiEvent.getStaminaDamage()
            );
        }
        // The projectile impact is consumed last, after every step that reads it.
        BodyDamageManager.consumeProjectileImpact(source.m_7640_(), target);
        return new ProcessedHit(apiEvent.getHpDamage(), apiEvent.getStaminaDamage());
    }

    /**
     * Applies a pending zero-power contact as a guarded hit on a player, using nominal damage 1.
     * It returns false with no side effects when any precondition fails. The pending state is
     * consumed only after the hit is processed.
     */
    public static boolean processExternalZeroPowerGuardContact(LivingEntity attacker,
                                                               ServerPlayer defender,
                                                               DamageSource source) {
        if (attacker == null || defender == null || source == null
                || defender.m_9236_().f_46443_
                || defender.m_7500_()
                || defender.m_5833_()
                || isObviLinExcluded(attacker)
                || isObviLinExcluded(defender)
                || !ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()
                || !ZeroPowerContact.isPending(attacker)) {
            return false;
        }
        processHit(attacker, defender, source, 1.0F, BlockType.GUARD, true);
        ZeroPowerContact.consume(attacker);
        return true;
    }

    /**
     * Charges guard stamina for a player hit handled by another combat system, without dealing HP
     * damage. Returns false when stamina is off, the player cannot guard, or data is missing.
     */
    public static boolean applyExternalEpicFightGuardStamina(@Nullable LivingEntity attacker,
                                                            ServerPlayer defender,
                                                            DamageSource source,
                                                            float originalDamage) {
        if (defender == null || source == null
                || defender.m_9236_().f_46443_
                || defender.m_7500_()
                || defender.m_5833_()
                || !ObviLinConfig.ENABLE_STAMINA.get()
                || !GuardEligibility.canGuard(defender)) {
            return false;
        }
        IObviLinData data = ObviLinCapabilities.get(defender).orElse(null);
        if (data == null) {
            return false;
        }
        data.initializeIfNeeded(defender);
        // Contact damage is floored at 0.1 so a zero-damage hit still produces a stamina cost.
        float contactDamage = Math.max(0.1F, originalDamage);
        WeaponStats stats = WeaponStatsResolver.resolve(source, contactDamage);
        stats = WeaponStatsResolver.normalizeAttackerWeapon(attacker, stats);
        stats = scaleStatsForAttacker(attacker, source, stats);
        stats = applyAttackEffectStats(attacker, source, stats);
        stats = applyStaminaAttackQuality(attacker, stats);
        CombatContext context = new CombatContext(
                attacker,
                defender,
                contactDamage,
                stats,
                DefenseResolver.resolveBaseDefense(defender),
                DefenseResolver.resolveDefenseFloorBase(defender),
                DefenseResolver.resolveArmorResponse(defender),
                DirectionResolver.resolve(attacker, defender),
                BlockType.GUARD,
                data.isBroken(),
                data.isExposed(),
                0.0,
                0.0,
                0,
                data.getStamina(),
                data.getMaxStamina()
        );
        // These are the same guard multipliers processHit applies, without the direct-impact and
        // shield-durability factors, which do not apply to a guard.
        double staminaDamage = CombatCalculator.calculate(context).staminaDamage()
                * stats.staminaDamageMultiplier()
                * BossProfileResolver.staminaDamageTakenMultiplier(defender)
                * ArmorWeightResolver.blockGuardStaminaCostMultiplier(defender)
                * bodyGuardStaminaDamageMultiplier(defender, data)
                * data.getCounterExposedStaminaDamageMultiplier();
        // Pressure is recorded unconditionally here because the stamina config was already checked
        // above.
        double pressureBaseDamage = staminaDamage;
        staminaDamage *= data.pressureMultiplier();
        data.recordPressure(pressureBaseDamage);
        // Every guarded contact costs at least half a percent of max stamina.
        staminaDamage = Math.max(data.getMaxStamina() * 0.005, staminaDamage);
        data.applyStaminaDamage(defender, staminaDamage);
        data.setRecoveryDelayTicks(Math.max(
                data.getRecoveryDelayTicks(),
                secondsToTicks(ObviLinConfig.HIT_RECOVERY_DELAY_SECONDS.get())
        ));
        // Synced immediately because this path does not go through processHit's feedback steps.
        syncPlayerStamina(defender, data);
        return true;
    }

    /**
     * Explosion damage has no attacker, front direction and no block, and skips hit location. The
     * result is floored at 0 and scaled by the boss multiplier.
     */
    private static double processExplosionDamage(LivingEntity target, DamageSource source, float originalDamage) {
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }

        // Explosions only meet 30% of the target's defense.
        double defense = DefenseResolver.resolveBaseDefense(target) * 0.30;
        double defenseFloorBase = DefenseResolver.resolveDefenseFloorBase(target) * 0.30;
        WeaponStats stats = new WeaponStats(originalDamage, originalDamage, false);

        CombatContext context = new CombatContext(
                null,
                target,
                originalDamage,
                stats,
                defense,
                defenseFloorBase,
                DefenseResolver.resolveArmorResponse(target),
                DirectionType.FRONT,
                BlockType.NONE,
                targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0.0,
                0.0,
                0,
                targetData != null ? targetData.getStamina() : 1.0,
                targetData != null ? targetData.getMaxStamina() : 1.0
        );

        double hpDamage = CombatCalculator.calculate(context).hpDamage();
        hpDamage *= BossProfileResolver.damageTakenMultiplier(target);
        playExplosionArmorFeedback(target);
        if (ObviLinConfig.DEBUG_COMBAT_LOG.get()) {
            ObviLinMod.LOGGER.info(
                    "ObviLin explosion: {} dmg={}, defense30={} hp={}",
                    target.m_7755_().getString(),
                    originalDamage,
                    defense,
                    hpDamage
            );
        }
        return Math.max(0.0, hpDamage);
    }

    /**
     * Splits magic damage into an armor-bypassing share and a share reduced by Iron Blood defense,
     * then reapplies vanilla's non-armor reductions. For example, 10 damage with ratio 0.4 gives 4
     * bypassing and 6 reduced. The ratio is clamped to 0..1 first.
     */
    private static double processMagicArmorBypassDamage(LivingEntity target,
                                                        DamageSource source,
                                                        float originalDamage,
                                                        float postVanillaDamage,
                                                        double armorBypassRatio) {
        double bypassRatio = clamp01(armorBypassRatio);
        double original = Math.max(0.0, originalDamage);
        // With no raw damage, vanilla's own result is returned, floored at 0.
        if (original <= 0.0) {
            return Math.max(0.0F, postVanillaDamage);
        }

        double nonArmorReductionMultiplier = vanillaNonArmorReductionMultiplier(
                target,
                originalDamage,
                postVanillaDamage
        );
        double bypassDamage = original * bypassRatio;
        double normalDamage = original * (1.0 - bypassRatio);
        double reducedNormalDamage = applyObviLinMagicArmorReduction(target, normalDamage);
        double hpDamage = (reducedNormalDamage + bypassDamage) * nonArmorReductionMultiplier;
        hpDamage *= BossProfileResolver.damageTakenMultiplier(target);

        if (ObviLinConfig.DEBUG_COMBAT_LOG.get()) {
            ObviLinMod.LOGGER.info(
                    "ObviLin magic: {} type={} raw={} vanillaPost={} bypass={} normal={} reducedNormal={} hp={}",
                    target.m_7755_().getString(),
                    source.m_269150_().m_203543_()
                            .map(key -> key.m_135782_().toString())
                            .orElse("unknown"),
                    originalDamage,
                    postVanillaDamage,
                    bypassRatio,
                    normalDamage,
                    reducedNormalDamage,
                    hpDamage
            );
        }
        return Math.max(0.0, hpDamage);
    }

    /**
     * Runs only the defense part of the calculator for the non-bypassed share. With no defense and
     * no floor it returns the damage unchanged without building a context.
     */
    private static double applyObviLinMagicArmorReduction(LivingEntity target, double normalDamage) {
        if (normalDamage <= 0.0) {
            return 0.0;
        }
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }
        double defense = DefenseResolver.resolveBaseDefense(target);
        double defenseFloorBase = DefenseResolver.resolveDefenseFloorBase(target);
        if (defense <= 0.0 && defenseFloorBase <= 0.0) {
            return normalDamage;
        }
        WeaponStats stats = new WeaponStats(normalDamage, normalDamage, false, WeaponCategory.FALLBACK);
        CombatContext context = new CombatContext(
                null,
                target,
                (float) normalDamage,
                stats,
                defense,
                defenseFloorBase,
                DefenseResolver.resolveArmorResponse(target),
                DirectionType.FRONT,
                BlockType.NONE,
                targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0.0,
                0.0,
                0,
                targetData != null ? targetData.getStamina() : 1.0,
                targetData != null ? targetData.getMaxStamina() : 1.0
        );
        return CombatCalculator.calculate(context).hpDamage();
    }

    /**
     * Isolates vanilla reductions other than armor. It divides vanilla's final damage by what
     * vanilla armor alone would leave. For example, armor leaving 8 and a final 6 gives 0.75. The
     * result is clamped to 0..4.
     */
    private static double vanillaNonArmorReductionMultiplier(LivingEntity target,
                                                             float originalDamage,
                                                             float postVanillaDamage) {
        if (originalDamage <= 0.0F) {
            return 1.0;
        }
        float vanillaAfterArmor = vanillaArmorAbsorb(
                originalDamage,
                target.m_21230_(),
                (float) target.m_21133_(Attributes.f_22285_)
        );
        // When armor alone absorbs everything, the ratio is undefined. The multiplier is 0 if
        // vanilla dealt nothing, else 1.
        if (vanillaAfterArmor <= 1.0e-6F) {
            return postVanillaDamage <= 0.0F ? 0.0 : 1.0;
        }
        return Mth.m_14036_(postVanillaDamage / vanillaAfterArmor, 0.0F, 4.0F);
    }

    /**
     * Ratio of vanilla's final damage to the raw damage, clamped to 0..4. For example, 10 reduced
     * to 5 gives 0.5. Non-positive raw damage gives 1.
     */
    private static double directNonArmorReductionMultiplier(float originalDamage, float postVanillaDamage) {
        if (originalDamage <= 0.0F) {
            return 1.0;
        }
        return Mth.m_14036_(postVanillaDamage / originalDamage, 0.0F, 4.0F);
    }

}
