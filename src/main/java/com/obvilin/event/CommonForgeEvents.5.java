package com.obvilin.event;
import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyDownedManager;
import com.obvilin.body.BodyPart;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.BossProfileResolver;
import com.obvilin.combat.CombatCalculator;
import com.obvilin.combat.CombatContext;
import com.obvilin.combat.CombatResult;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.DirectionResolver;
import com.obvilin.combat.GenericWeakPointManager;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.combat.VulnerabilityRules;
import com.obvilin.combat.WeakPointRegion;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.data.ObviLinTags;
import com.obvilin.entity.CreatureHealthCurve;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StaminaSyncPacket;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    /**
     * Per-entity state lives in WeakHashMaps, so an entity's entries go once the entity itself is
     * collected.
     */
    private static final Map<LivingEntity, Long> LAST_ATTACK_STAMINA_COST_TICK = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> NO_KNOCKBACK_UNTIL = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> SLIME_KNOCKBACK_UNTIL = new WeakHashMap<>();
    private static final Map<Player, Long> NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL = new WeakHashMap<>();
    private static final Map<ServerPlayer, StaminaSyncSnapshot> LAST_STAMINA_SYNC = new WeakHashMap<>();
    private static final Map<LivingEntity, DirectAttackSnapshot> DIRECT_ATTACK_SNAPSHOTS = new WeakHashMap<>();
    /**
     * A fixed ID lets applyHealthOverride find and replace its own modifier.
     */
    private static final UUID CREATURE_HEALTH_CURVE_MODIFIER_ID = UUID.fromString("f9d9b381-52d1-4536-9cc8-5a552cb06522");

    /**
     * Snapshot of a direct hit, keyed by target. A missing attacker or direct entity is stored and
     * compared as -1.
     */
    private record DirectAttackSnapshot(long gameTime, int attackerId, int directEntityId, float originalAmount,
                                        boolean vanillaArmorBypassed) {
        private boolean matches(LivingEntity target, DamageSource source) {
            Entity attacker = source.m_7639_();
            Entity direct = source.m_7640_();
            return target.m_9236_().m_46467_() == gameTime
                    && (attacker == null ? -1 : attacker.m_19879_()) == attackerId
                    && (direct == null ? -1 : direct.m_19879_()) == directEntityId;
        }

        private DirectAttackSnapshot withVanillaArmorBypassed() {
            return new DirectAttackSnapshot(gameTime, attackerId, directEntityId, originalAmount, true);
        }
    }

    /**
     * Stats after every attack adjustment, plus the final HP damage of the hit.
     */
    private record HitPreview(WeaponStats stats, double hpDamage) {
    }

    /**
     * Returns true only when this target's snapshot matches the source's attacker, direct entity
     * and the stored gameTime. The record is immutable, so on the first match it is replaced with
     * a copy flagged as bypassed.
     */
    public static boolean bypassVanillaArmorForLocalizedHit(LivingEntity target, DamageSource source) {
        if (target == null || source == null || target.m_9236_().f_46443_) {
            return false;
        }
        DirectAttackSnapshot snapshot = DIRECT_ATTACK_SNAPSHOTS.get(target);
        if (snapshot == null || !snapshot.matches(target, source)) {
            return false;
        }
        if (!snapshot.vanillaArmorBypassed()) {
            DIRECT_ATTACK_SNAPSHOTS.put(target, snapshot.withVanillaArmorBypassed());
        }
        return true;
    }

    private static float vanillaArmorAbsorb(float amount, float armor, float toughness) {
        if (amount <= 0.0F || armor <= 0.0F) {
            return amount;
        }
        // Toughness 8 gives a factor of 4.0, so a 10-point hit takes 2.5 off armor before
        // bounding. Zero armor or a non-positive amount returns the amount unchanged.
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float reduction = Mth.m_14036_(armor - amount / toughnessFactor, armor * 0.2F, 20.0F);
        return amount * (1.0F - reduction / 25.0F);
    }

    private static void playExplosionArmorFeedback(LivingEntity target) {
        // Sound plays only for HARD chest armor. Volume and pitch each take their own random
        // factor.
        if (DefenseResolver.resolveChestArmorResponse(target) != ArmorResponse.HARD) {
            return;
        }
        target.m_9236_().m_5594_(
                null,
                target.m_20183_(),
                (SoundEvent) ObviLinSounds.ARMOR_STRIKE.get(),
                SoundSource.PLAYERS,
                0.7F * randomRange(target, 0.75F, 1.25F),
                randomRange(target, 0.75F, 1.25F)
        );
    }

    /**
     * Preview without zero-power contact.
     */
    private static HitPreview previewHit(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            DamageSource source,
            float originalDamage,
            BlockType blockType
    ) {
        return previewHit(attacker, target, source, originalDamage, blockType, false);
    }

    /**
     * Stat adjustments run in a fixed order, each feeding the next. Falling-attack stats apply
     * only to direct melee contact.
     */
    private static HitPreview previewHit(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            DamageSource source,
            float originalDamage,
            BlockType blockType,
            boolean zeroPowerContact
    ) {
        WeaponStats stats = WeaponStatsResolver.resolve(source, originalDamage);
        stats = scaleStatsForAttacker(attacker, source, stats);
        stats = applyAttackEffectStats(attacker, source, stats);
        stats = applyStaminaAttackQuality(attacker, stats);
        boolean fallingAttack = isDirectMeleeContact(attacker, source) && isFallingAttack(attacker, target);
        stats = applyFallingAttackStats(stats, fallingAttack);

        DirectionType direction = DirectionResolver.resolve(attacker, target);
        BodyPart resolvedBodyPart = null;
        GenericWeakPointManager.WeakPointHit weakPointHit = null;
        // Body parts are resolved only for unblocked hits. Body-damage eligibility wins over
        // generic weak points, and a weak point uses its armorProxy as the body part.
        if (blockType == BlockType.NONE) {
            if (BodyDamageManager.isEligible(target)) {
                resolvedBodyPart = BodyDamageManager.resolveHitPart(target, attacker, source.m_7640_(), direction, stats.category());
            } else if (GenericWeakPointManager.isEligible(target)) {
                weakPointHit = GenericWeakPointManager.resolve(target, attacker, source.m_7640_(), direction, stats.category(), fallingAttack);
                resolvedBodyPart = weakPointHit.armorProxy();
            }
        }
        WeakPointRegion weakPointRegion = weakPointHit == null ? null : weakPointHit.region();
        double defense = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefense(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null
                ? DefenseResolver.resolveBaseDefense(target)
                : DefenseResolver.resolveBodyPartDefense(target, resolvedBodyPart);
        double defenseFloorBase = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefenseFloorBase(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null
                ? DefenseResolver.resolveDefenseFloorBase(target)
                : DefenseResolver.resolveBodyPartDefenseFloorBase(target, resolvedBodyPart);
        // Without the capability, the target counts as neither broken nor exposed, with stamina
        // and max stamina of 1.0.
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }
        ArmorResponse armorResponse = weakPointHit != null
                ? DefenseResolver.resolveWeakPointArmorResponse(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveArmorResponse(target) : DefenseResolver.resolveBodyPartArmorResponse(target, resolvedBodyPart);
        double defenseControl = StatusCombatImpairment.effectiveDefenseMultiplier(target, targetData, stats.category(), armorResponse);
        // Defense and its floor base share one multiplier, so their ratio is unchanged.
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
            result = CombatCalculator.applyZeroPowerContact(context, result);
        }
        result = CombatCalculator.applyFallingThrustPenetrationFloor(
                context,
                result,
                fallingAttack,
                resolvedBodyPart == BodyPart.HEAD || resolvedBodyPart == BodyPart.TORSO
        );

        double hpDamage = result.hpDamage();
        // Zero-power contact skips the weak point, boss and slime adjustments. The vulnerability
        // floor still applies last as a lower bound.
        if (!zeroPowerContact) {
            if (weakPointRegion != null) {
                hpDamage *= weakPointHit.damageMultiplier();
            }
            hpDamage *= BossProfileResolver.damageTakenMultiplier(target);
            hpDamage = applySlimeArmorDamageFloor(attacker, target, blockType, defense, stats, hpDamage);
        }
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
        hpDamage = Math.max(hpDamage, vulnerability.floorHp());
        return new HitPreview(stats, hpDamage);
    }

    private static void applyHealthOverride(LivingEntity entity, boolean loadedFromDisk) {
        // Players keep their health attributes untouched.
        if (entity instanceof Player) {
            return;
        }
        OptionalDouble maxHealth = BossProfileResolver.maxHealthOverride(entity);
        if (maxHealth.isEmpty()) {
            maxHealth = EntityStatOverrideLoader.maxHealth(entity);
        }
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        if (attribute == null) {
            return;
        }

        // The ratio is taken before the modifier and base value change, so a reloaded entity keeps
        // its proportion of health. The floor of 1 avoids division by zero.
        double previousMax = Math.max(1.0, entity.m_21233_());
        double healthRatio = Mth.m_14008_(entity.m_21223_() / previousMax, 0.0, 1.0);
        // Removing this fixed-ID modifier before reading the new maximum keeps the curve from
        // compounding on itself each time the override runs.
        attribute.m_22120_(CREATURE_HEALTH_CURVE_MODIFIER_ID);
        if (maxHealth.isPresent()) {
            attribute.m_22100_(Math.max(1.0, maxHealth.getAsDouble()));
        }
        double rawEffectiveMax = Math.max(1.0, entity.m_21233_());
        double targetMax = rawEffectiveMax;
        if (ObviLinConfig.ENABLE_CREATURE_HEALTH_CURVE.get()
                && !entity.m_6095_().m_204039_(ObviLinTags.NORMALIZED_HEALTH_ENTITIES)) {
            // LESSER_DRAGONS always use 0.43 and ignore the configured exponent.
            // NORMALIZED_HEALTH_ENTITIES skip the curve entirely.
            double exponent = entity.m_6095_().m_204039_(ObviLinTags.LESSER_DRAGONS)
                    ? 0.43
                    : ObviLinConfig.CREATURE_HEALTH_CURVE_EXPONENT.get();
            targetMax = CreatureHealthCurve.scale(
                    rawEffectiveMax,
                    ObviLinConfig.CREATURE_HEALTH_CURVE_THRESHOLD.get(),
                    exponent
            );
        }
        // MULTIPLY_TOTAL scales by (1 + amount). A raw maximum of 200 curved to 100 gives -0.5, so
        // 200 * 0.5 = 100.
        double multiplierAmount = targetMax / rawEffectiveMax - 1.0;
        // Near-zero multipliers add no modifier, leaving the attribute as it was after removal.
        if (Math.abs(multiplierAmount) > 0.000001) {
            attribute.m_22125_(new AttributeModifier(
                    CREATURE_HEALTH_CURVE_MODIFIER_ID,
                    "ObviLin creature health curve",
                    multiplierAmount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
        // Fresh entities start at full health. Loaded ones keep their saved ratio of the new
        // maximum, never below 1.
        if (!loadedFromDisk) {
            entity.m_21153_(entity.m_21233_());
        } else {
            entity.m_21153_((float) Math.max(1.0, Math.min(entity.m_21233_(), entity.m_21233_() * healthRatio)));
        }
    }

    private static boolean shouldSuppressKnockback(WeaponStats stats) {
        return !stats.supportsKnockback();
    }

    private static boolean isSlimeContactAgainstPlayer(@Nullable LivingEntity attacker, LivingEntity target) {
        return attacker instanceof Slime && target instanceof Player;
    }

    private static double applySlimeArmorDamageFloor(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            BlockType blockType,
            double defense,
            WeaponStats stats,
            double hpDamage
    ) {
        // The floor applies only to unblocked slime contact on a player with positive defense.
        // Lethality 4 gives at least 0.4.
        if (!isSlimeContactAgainstPlayer(attacker, target) || blockType != BlockType.NONE || defense <= 0.0) {
            return hpDamage;
        }
        return Math.max(hpDamage, stats.lethality() * 0.10);
    }

    private static void markSlimeContactKnockback(LivingEntity target) {
        // Each UNTIL map stores the current clock value plus 2, marking a short window after this
        // hit.
        SLIME_KNOCKBACK_UNTIL.put(target, target.m_9236_().m_46467_() + 2L);
    }

    private static void applySlimeContactKnockback(LivingEntity attacker, LivingEntity target) {
        double ratioX = attacker.m_20185_() - target.m_20185_();
        double ratioZ = attacker.m_20189_() - target.m_20189_();
        // Below 0.01 blocks of horizontal separation, the push direction comes from the attacker's
        // yaw.
        if (ratioX * ratioX + ratioZ * ratioZ < 0.0001) {
            double yaw = Math.toRadians(attacker.m_146908_());
            ratioX = -Math.sin(yaw);
            ratioZ = Math.cos(yaw);
        }
        target.m_147240_(0.60, ratioX, ratioZ);
    }

    private static void markNoKnockback(LivingEntity target) {
        NO_KNOCKBACK_UNTIL.put(target, target.m_9236_().m_46467_() + 2L);
    }

    private static void markNoDamageAttackSound(Player player) {
        NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL.put(player, player.m_9236_().m_46467_() + 2L);
    }

    private static void syncPlayerStamina(LivingEntity entity, IObviLinData data) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        boolean bodyDamageEnabled = BodyDamageManager.isEligible(player);
        double headTrauma = 0.0;
        double torsoTrauma = 0.0;
        double miningArmTrauma = 0.0;
        double maxLowerLimbTrauma = 0.0;
        int leftArmTraumaPercent = 0;
        int rightArmTraumaPercent = 0;
        int leftLegTraumaPercent = 0;
        int rightLegTraumaPercent = 0;
        // Without body damage, trauma fields stay zero and health comes from the entity. Max
        // health is floored at 0.1.
        double bodyHealth = Math.max(0.0, player.m_21223_());
        double bodyMaxHealth = Math.max(0.1, player.m_21233_());
        if (bodyDamageEnabled) {
            headTrauma = BodyDamageManager.getHeadTrauma(data);
            torsoTrauma = BodyDamageManager.getTorsoTrauma(data);
            miningArmTrauma = bodyMiningTraumaBurden(player, data);
            maxLowerLimbTrauma = Math.max(lowerLimbTrauma(data, true), lowerLimbTrauma(data, false));
            leftArmTraumaPercent = traumaPercent(data, BodyPart.LEFT_ARM);
            rightArmTraumaPercent = traumaPercent(data, BodyPart.RIGHT_ARM);
            leftLegTraumaPercent = traumaPercent(data, BodyPart.LEFT_LEG);
            rightLegTraumaPercent = traumaPercent(data, BodyPart.RIGHT_LEG);
            bodyHealth = BodyDamageManager.entityHealthFromBody(data);
            bodyMaxHealth = BodyDamageManager.totalBodyMaxHealthHp(data);
        }
        StaminaSyncSnapshot snapshot = new StaminaSyncSnapshot(
                data.getStamina(),
                data.getMaxStamina(),
                data.getBaseMaxStamina(),
                data.isBroken(),
                data.getRecoveryDelayTicks(),
                headTrauma,
                torsoTrauma,
                miningArmTrauma,
                maxLowerLimbTrauma,
                leftArmTraumaPercent,
                rightArmTraumaPercent,
                leftLegTraumaPercent,
                rightLegTraumaPercent,
                bodyHealth,
                bodyMaxHealth,
                BodyDownedManager.isDowned(player, data),
                bodyDamageEnabled,
                player.m_9236_().m_46467_()
        );
        // A snapshot is stored only when sent, so later comparisons run against the last sent
        // state.
        StaminaSyncSnapshot previous = LAST_STAMINA_SYNC.get(player);
        if (previous != null && !snapshot.shouldSendAfter(previous)) {
            return;
        }
        LAST_STAMINA_SYNC.put(player, snapshot);
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StaminaSyncPacket(
                snapshot.stamina(),
                snapshot.maxStamina(),
                snapshot.baseMaxStamina(),
                snapshot.broken(),
                snapshot.recoveryDelayTicks(),
                snapshot.headTrauma(),
                snapshot.torsoTrauma(),
                snapshot.miningArmTrauma(),
                snapshot.maxLowerLimbTrauma(),
                snapshot.leftArmTraumaPercent(),
                snapshot.rightArmTraumaPercent(),
                snapshot.leftLegTraumaPercent(),
                snapshot.rightLegTraumaPercent(),
                snapshot.bodyHealth(),
                snapshot.bodyMaxHealth(),
                snapshot.bodyDowned()
        ));
    }

    private static int traumaPercent(IObviLinData data, BodyPart bodyPart) {
        // Bounded to 0..100 for the percent fields of the packet.
        return Mth.m_14045_(Mth.m_14165_(bodyTrauma(bodyState(data, bodyPart))), 0, 100);
    }

    private static void applyAttackerStaminaCost(@Nullable LivingEntity attacker, DamageSource source, WeaponStats stats, boolean fallingAttack) {
        // Skips null attackers, players for which m_7500_ or m_5833_ holds, excluded entities,
        // disabled stamina, and external suppression.
        if (attacker == null
                || attacker instanceof Player player && (player.m_7500_() || player.m_5833_())
                || isObviLinExcluded(attacker)
                || !ObviLinConfig.ENABLE_STAMINA.get()) {
            return;
        }
        if (ExternalStaminaCompat.shouldSuppressObviLinAttackCost(attacker)) {
            return;
        }
        ObviLinCapabilities.get(attacker).ifPresent(capability ->
                _lambda$applyAttackerStaminaCost$33(attacker, source, stats, fallingAttack, (IObviLinData) capability));
    }

    private static boolean markAttackStaminaCost(LivingEntity attacker) {
        long now = attacker.m_9236_().m_46467_();
        Long previous = LAST_ATTACK_STAMINA_COST_TICK.get(attacker);
        // A charge within one tick of the previous one is refused and does not move the timestamp.
        // Charged at 100, tick 101 is refused and tick 102 is allowed.
        if (previous != null && now - previous <= 1L) {
            return false;
        }
        LAST_ATTACK_STAMINA_COST_TICK.put(attacker, now);
        return true;
    }

    /**
     * Players are never cancelled here. The cost uses unadjusted stats with no falling multiplier,
     * so it can differ from the cost charged on a landed hit.
     */
    private static boolean shouldCancelNonPlayerAttackForStamina(@Nullable LivingEntity attacker, DamageSource source, float originalDamage) {
        if (attacker == null
                || attacker instanceof Player
                || isObviLinExcluded(attacker)
                || !ObviLinConfig.ENABLE_STAMINA.get()) {
            return false;
        }
        if (ExternalStaminaCompat.shouldSuppressObviLinAttackCost(attacker)) {
            return false;
        }
        WeaponStats stats = WeaponStatsResolver.resolve(source, originalDamage);
        double cost = attackStaminaCost(attacker, source, stats, false);
        if (cost <= 0.0) {
            return false;
        }
        IObviLinData data = ObviLinCapabilities.get(attacker).orElse(null);
        if (data == null) {
            return false;
        }
        if (attacker instanceof Mob mob) {
            ensureMobCombatHooks(mob);
        }
        // Initialization happens before the broken and stamina checks so they read set-up values.
        data.initializeIfNeeded(attacker);
        if (data.isBroken()) {
            return true;
        }
        // Stamina is not consumed when it suffices. Partial stamina is drained to zero and the
        // attack still goes through. Only zero stamina marks the entity broken and cancels.
        if (data.getStamina() >= cost) {
            return false;
        }
        if (data.getStamina() > 0.0) {
            data.consumeStamina(attacker, data.getStamina(), true, "Attack:insufficient");
            return false;
        }
        data.setBroken(true);
        // The recovery delay can only grow here, never shorten an existing one.
        data.setRecoveryDelayTicks(Math.max(
                data.getRecoveryDelayTicks(),
                secondsToTicks(ObviLinConfig.BROKEN_RECOVERY_DELAY_SECONDS.get())
        ));
        return true;
    }

    private static void interruptExhaustedMobAttack(@Nullable LivingEntity attacker) {
        // Only Mob attackers are interrupted. Others are left untouched.
        if (!(attacker instanceof Mob mob)) {
            return;
        }
        mob.m_21573_().m_26573_();
        mob.m_21561_(false);
        mob.m_5810_();
        ExternalStaminaCompat.interruptMobAttackAnimation(mob);
    }

    private static double resolveExhaustedDamageFloorRatio(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            @Nullable IObviLinData targetData,
            BlockType blockType,
            boolean recordHit
    ) {
        if (targetData == null
                || attacker == null
                || attacker == target
                || blockType != BlockType.NONE
                || !ObviLinConfig.ENABLE_STAMINA.get()
                || !ObviLinConfig.ENABLE_EXHAUSTED_DAMAGE_FLOOR.get()) {
            return 0.0;
        }
        // Once stacks exist, the floor keeps applying even after stamina recovers above zero.
        boolean alreadyStacked = targetData.getExhaustedDamageFloorStacks() > 0;
        if (!alreadyStacked && targetData.getStamina() > 0.0) {
            return 0.0;
        }
        // recordHit true adds a stack. False only previews, so a preview never changes target
        // state.
        return recordHit
                ? targetData.recordExhaustedDamageFloorHit()
                : targetData.previewExhaustedDamageFloorHit();
    }

    private static double attackStaminaCost(LivingEntity attacker, DamageSource source, WeaponStats stats, boolean fallingAttack) {
        // Bow and crossbow arrows cost nothing at impact for players, or when the arrow carries
        // the ObviLinMonsterStaminaPaid tag.
        if (source.m_7640_() instanceof AbstractArrow arrow
                && (stats.category() == WeaponCategory.BOW || stats.category() == WeaponCategory.CROSSBOW)
                && (attacker instanceof Player || arrow.getPersistentData().m_128471_("ObviLinMonsterStaminaPaid"))) {
            return 0.0;
        }
        // Multipliers chain. Base 10, weight 1.2, speed and armor 1.0, falling: 10 * 1.2 * 1.8 =
        // 21.6.
        double cost = stats.category().normalAttackStaminaCost();
        cost *= stats.weaponWeightAttackMultiplier();
        cost *= attackSpeedStaminaMultiplier(attacker, stats.category());
        cost *= ArmorWeightResolver.attackStaminaCostMultiplier(attacker);
        if (fallingAttack) {
            cost *= 1.8;
        }
        return Math.max(0.0, cost);
    }

}
