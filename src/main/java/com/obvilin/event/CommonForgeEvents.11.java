package com.obvilin.event;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyDownedManager;
import com.obvilin.body.NaturalRegenerationContext;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.CombatCalculator;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ObviLinTags;
import com.obvilin.entity.EntityVariantManager;
import com.obvilin.entity.ExhaustedAttackLockGoal;
import com.obvilin.entity.HumanoidEquipmentManager;
import com.obvilin.stamina.FoodExhaustionGuard;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event handlers for stamina, body damage, bleeding, healing and spawner rules.
 */
@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {

    private static boolean canBleed(LivingEntity entity) {
        // Order matters. The explicit allow tag beats the deny tag, and both beat the MobType,
        // entity tag and class checks.
        if (entity.m_6095_().m_204039_(ObviLinTags.CAN_BLEED_ENTITIES)) {
            return true;
        }
        if (entity.m_6095_().m_204039_(ObviLinTags.CANNOT_BLEED_ENTITIES)) {
            return false;
        }
        if (entity.m_6336_() == MobType.f_21641_) {
            return false;
        }
        if (entity.m_6095_().m_204039_(EntityTypeTags.f_13120_)) {
            return false;
        }
        return !(entity instanceof Slime) && !(entity instanceof AbstractGolem);
    }

    private static boolean shouldApplyNausea(LivingEntity target) {
        return !ObviLinConfig.NAUSEA_PLAYERS_ONLY.get() || target instanceof Player;
    }

    private static int secondsToTicks(double seconds) {
        // 20 ticks per second, rounded. For example, 1.5 s gives 30, and negative input gives 0.
        return Math.max(0, (int) Math.round(seconds * 20.0));
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private static void consumeActiveUseStaminaStep(
            double baseCostPerTick,
            Player player,
            boolean[] consumed,
            IObviLinData data
    ) {
        double cost = baseCostPerTick * ArmorWeightResolver.attackStaminaCostMultiplier(player);
        data.initializeIfNeeded(player);
        // This step only ever writes false into consumed[0], so the caller must set it true
        // beforehand.
        if (data.isBroken() || data.getStamina() <= 0.0) {
            consumed[0] = false;
            return;
        }
        // Never asks for more than the stamina that remains.
        data.consumeStamina(player, Math.min(cost, data.getStamina()), false);
        suppressActiveRecovery(data);
    }

    private static void consumeActionStaminaStep(
            double baseCost,
            Player player,
            boolean[] consumed,
            boolean resetRecoveryDelay,
            IObviLinData data
    ) {
        double cost = baseCost * ArmorWeightResolver.attackStaminaCostMultiplier(player);
        data.initializeIfNeeded(player);
        if (data.isBroken() || data.getStamina() <= 0.0) {
            consumed[0] = false;
            return;
        }
        data.consumeStamina(player, Math.min(cost, data.getStamina()), resetRecoveryDelay);
        // A zero cost neither spends stamina nor suppresses active recovery.
        if (cost > 0.0) {
            suppressActiveRecovery(data);
        }
    }

    private static void applyAttackerStaminaCostStep(
            LivingEntity attacker,
            DamageSource source,
            WeaponStats stats,
            boolean fallingAttack,
            IObviLinData data
    ) {
        double cost = attackStaminaCost(attacker, source, stats, fallingAttack);
        if (cost <= 0.0) {
            return;
        }

        // Stamina is only charged when markAttackStaminaCost returns true.
        if (!markAttackStaminaCost(attacker)) {
            return;
        }

        if (attacker instanceof Mob mob) {
            ensureMobCombatHooks(mob);
        }

        data.consumeStamina(attacker, cost, false);
        // The delay is only ever extended here, never shortened.
        data.setRecoveryDelayTicks(Math.max(
                data.getRecoveryDelayTicks(),
                secondsToTicks(ObviLinConfig.ATTACK_RECOVERY_DELAY_SECONDS.get())
        ));
    }

    private static void applySleepRecoveryStep(Player player, IObviLinData data) {
        BodyDamageManager.applyCompletedSleepRecovery(player, data);
    }

    private static void adjustLivingHealStep(LivingEntity entity, LivingHealEvent event, IObviLinData data) {
        boolean naturalPulse = NaturalRegenerationContext.isActive();
        if (naturalPulse) {
            if (!ObviLinConfig.NATURAL_REGEN_ENABLED.get()) {
                // Cancelling regen alone would still cost food for server players, so their
                // exhaustion is suppressed as well.
                if (entity instanceof ServerPlayer player) {
                    FoodExhaustionGuard.suppressNaturalRegenerationExhaustion(player);
                }
                event.setCanceled(true);
                return;
            }

            if (ObviLinConfig.NATURAL_REGEN_SLOWED.get()) {
                // Tiers are checked from worst first, so a wound level of 3 with bleeding level 1
                // still gets 5%. A heal of 1.0 at wound level 2 becomes 0.3.
                if (ObviLinConfig.BLEEDING_BLOCKS_REGEN.get() && data.getBleedingLevel() >= 2) {
                    event.setCanceled(true);
                    return;
                }

                if (data.getWoundedLevel() >= 3) {
                    event.setAmount(event.getAmount() * 0.05F);
                } else if (data.getWoundedLevel() == 2 || data.getBleedingLevel() == 1) {
                    event.setAmount(event.getAmount() * 0.30F);
                } else if (data.getWoundedLevel() == 1) {
                    event.setAmount(event.getAmount() * 0.60F);
                }
            }
        }

        // These multipliers apply to every heal, not only natural pulses. Each step skips
        // cancelled or zero amounts.
        if (!event.isCanceled() && event.getAmount() > 0.0F) {
            event.setAmount((float) (event.getAmount() * StatusCombatImpairment.healingMultiplier(entity, data)));
        }

        if (!event.isCanceled() && event.getAmount() > 0.0F) {
            event.setAmount((float) (event.getAmount() * ObviLinConfig.EXTERNAL_HEALING_MULTIPLIER.get()));
        }

        if (!event.isCanceled() && event.getAmount() > 0.0F) {
            // Only the healing that can land is localized, capped at m_21233_() minus m_21223_()
            // and never below zero. An amount of 4 with a gap of 1.5 passes 1.5.
            double actualHealing = Math.min(event.getAmount(), Math.max(0.0F, entity.m_21233_() - entity.m_21223_()));
            if (BodyDamageManager.isEligible(entity)) {
                double localizedHealing = BodyDamageManager.applyEntityHealing(entity, data, actualHealing);
                event.setAmount((float) localizedHealing);
            }
        }
    }

    private static void localizeUnresolvedDamageStep(
            LivingEntity target,
            LivingDamageEvent event,
            double localizedDamage,
            IObviLinData data
    ) {
        data.initializeIfNeeded(target);
        double appliedDamage = BodyDamageManager.applyDamageSource(target, data, event.getSource(), localizedDamage);
        event.setAmount((float) appliedDamage);

        // && binds tighter than ||. The config flag only gates the vital part check, and an empty
        // body health is fatal regardless of it.
        if (ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get() && BodyDamageManager.isVitalPartDestroyed(target, data)
                || BodyDamageManager.entityHealthFromBody(data) <= 0.000001) {
            // Raises the amount to at least m_21223_() + 1 so the hit exceeds that value. A larger
            // applied amount is kept.
            event.setAmount(Math.max(event.getAmount(), target.m_21223_() + 1.0F));
        }
    }

    private static void applySystemicBloodLossStep(
            LivingEntity target,
            double finalDamage,
            LivingDamageEvent event,
            IObviLinData data
    ) {
        data.initializeIfNeeded(target);
        double applied = BodyDamageManager.applySystemicBloodLoss(target, data, finalDamage);
        event.setAmount((float) (BodyDamageManager.entityHealthFromBody(data) <= 0.000001
                ? Math.max(applied, target.m_21223_() + 1.0F)
                : applied));
    }

    private static void onLivingDamageStep(LivingEntity target, LivingDamageEvent event, IObviLinData data) {
        data.initializeIfNeeded(target);
        // Damage is quantized before fall handling so body parts receive the same step sizes as
        // other paths.
        double localizedDamage = BodyDamageManager.quantizedHp(event.getAmount());
        double appliedDamage = BodyDamageManager.applyFallDamageHp(target, data, localizedDamage);
        event.setAmount((float) appliedDamage);

        // Unlike the unresolved damage path, the fatal override only fires when this hit actually
        // applied damage.
        boolean fatalBodyState = appliedDamage > 0.0 && ((ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get() && BodyDamageManager.isVitalPartDestroyed(target, data))
                || BodyDamageManager.entityHealthFromBody(data) <= 0.000001);
        if (fatalBodyState) {
            // Stamina is synced before the amount is forced up.
            syncPlayerStamina(target, data);
            event.setAmount(Math.max(event.getAmount(), target.m_21223_() + 1.0F));
        }
    }

    private static void applyShieldBlockStaminaStep(
            LivingEntity defender,
            DamageSource source,
            ShieldBlockEvent event,
            LivingEntity attacker,
            IObviLinData data
    ) {
        data.initializeIfNeeded(defender);
        // Blocked damage is floored at 0.1 so a zero-damage block still resolves weapon stats.
        WeaponStats stats = WeaponStatsResolver.resolve(source, Math.max(0.1F, event.getOriginalBlockedDamage()));
        stats = scaleStatsForAttacker(attacker, source, stats);
        stats = applyAttackEffectStats(attacker, source, stats);
        stats = applyStaminaAttackQuality(attacker, stats);
        double staminaCost = (
                stats.penetration() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_PENETRATION.get()
                        + stats.lethality() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_LETHALITY.get()
                ) * ObviLinConfig.SHIELD_BLOCK_STAMINA_SCALE.get()
                * stats.weaponWeightStaminaMultiplier()
                * CombatCalculator.localizedStatsStaminaNormalization();
        // Effectiveness is floored at 0.30, so wear can raise the cost by at most about 3.33x. An
        // effectiveness of 0.5 doubles it.
        staminaCost *= 1.0 / Math.max(0.30, DurabilityUtil.effectiveness(defender.m_21211_()));
        staminaCost *= ArmorWeightResolver.blockGuardStaminaCostMultiplier(defender);
        staminaCost *= bodyGuardStaminaDamageMultiplier(defender, data);
        // A block always costs at least 1% of max stamina, so 1.0 when max is 100, even when the
        // weighted stats give nearly zero.
        staminaCost = Math.max(data.getMaxStamina() * 0.01, staminaCost);

        data.applyStaminaDamage(defender, staminaCost);
        markShieldStaminaCharged(defender);
        syncPlayerStamina(defender, data);
    }

    private static void removeSpawnerDropsStep(LivingDropsEvent event, IObviLinData data) {
        if (data.isSpawnedFromSpawner()) {
            // Only applies to spawner mobs, removing each drop whose stack returns true for
            // m_41763_().
            event.getDrops().removeIf(itemEntity -> itemEntity.m_32055_().m_41763_());
        }
    }

    private static void applyBreakSpeedStep(PlayerEvent.BreakSpeed event, Player player, IObviLinData data) {
        event.setNewSpeed((float) (event.getNewSpeed() * bodyMiningSpeedMultiplier(player, data)));
    }

    private static void applyLivingJumpStep(ServerPlayer player, IObviLinData data) {
        data.initializeIfNeeded(player);
        if (BodyDownedManager.isDowned(player, data)) {
            player.m_6858_(false);
            Vec3 movement = player.m_20184_();
            // While downed, upward motion is removed but falling motion is kept.
            player.m_20334_(movement.f_82479_, Math.min(0.0, movement.f_82480_), movement.f_82481_);
            player.f_19812_ = true;
            return;
        }

        boolean bodyDamageEnabled = BodyDamageManager.isEligible(player);
        double bodyJumpMultiplier = bodyDamageEnabled ? bodyJumpHeightMultiplier(data) : 1.0;
        if (bodyJumpMultiplier < 1.0) {
            Vec3 movement = player.m_20184_();
            player.m_20334_(movement.f_82479_, movement.f_82480_ * bodyJumpMultiplier, movement.f_82481_);
            player.f_19812_ = true;
            // At a multiplier of 0.35 or below the jump is scaled and m_6858_(false) is also
            // called.
            if (bodyJumpMultiplier <= 0.35) {
                player.m_6858_(false);
            }
        }

        if (!ObviLinConfig.ENABLE_STAMINA.get() || !ObviLinConfig.ENABLE_MOVEMENT_STAMINA_COSTS.get()) {
            return;
        }

        // The multipliers stack. A base of 2 with armor 1.5 and body 1.2 costs 3.6.
        double cost = ObviLinConfig.JUMP_STAMINA_COST.get()
                * ArmorWeightResolver.jumpStaminaCostMultiplier(player)
                * (bodyDamageEnabled ? bodyJumpStaminaCostMultiplier(data) : 1.0);
        if (data.isBroken() || data.getStamina() <= 0.0) {
            // No stamina left: cancel the jump's upward motion entirely
            player.m_6858_(false);
            player.m_20334_(player.m_20184_().f_82479_, 0.0, player.m_20184_().f_82481_);
            return;
        }

        // With too little stamina the rest is drained and m_6858_(false) is called. The scaled
        // vertical motion is kept, unlike the empty case above.
        if (data.getStamina() < cost) {
            data.consumeStamina(player, data.getStamina(), true, "MovementJump:insufficient");
            player.m_6858_(false);
            return;
        }

        data.consumeStamina(player, cost, true, "MovementJump");
    }

    private static void prepareSpawnerEquipmentStep(Mob mob, IObviLinData data) {
        if (data.isSpawnedFromSpawner()) {
            HumanoidEquipmentManager.clearSpawnerEquipment(
                    mob,
                    !ObviLinConfig.SPAWNER_EQUIPMENT_ENABLED.get(),
                    !ObviLinConfig.SPAWNER_WEAPON_ENABLED.get()
            );
        }
    }

    private static void tickLivingStep(LivingEntity entity, boolean staminaEnabled, IObviLinData data) {
        // Players always run hemostasis, downed, movement and bleeding ticks. Only the
        // stamina-specific steps depend on staminaEnabled.
        if (entity instanceof ServerPlayer player) {
            data.initializeIfNeeded(entity);
            HemostasisManager.tick(player);
            ExternalStaminaCompat.tickMedicalTreatmentMode(player);
            enforceGuardEligibility(player, data);

            if (staminaEnabled) {
                enforceExhaustedMovement(player, data);
                applyMovementStaminaTick(player, data);
                ExternalStaminaCompat.tickPlayer(player, data);
            }
            profileSlowEntity(entity, "stamina_data", () -> data.tick(entity));
            BodyDownedManager.tickServer(entity, data);
            enforceBodyMovement(player, data);
            enforceWoundedHealthFloor(entity, data);
            // Visible effects resync once every 20 ticks.
            if (entity.f_19797_ % 20 == 0) {
                syncVisibleEffects(entity, data);
            }
            tickBleedingDamage(entity, data);
            syncPlayerStamina(entity, data);
        } else {
            // Excluded non-players, or ones that fail shouldTickNonPlayerData, skip every step
            // below, including bleeding.
            if (isObviLinExcluded(entity)) {
                return;
            }

            if (!shouldTickNonPlayerData(entity, data)) {
                return;
            }

            profileSlowEntity(entity, "stamina_data", () -> data.tick(entity));
            BodyDownedManager.tickServer(entity, data);
            if (entity instanceof Mob mob) {
                if (shouldTickMobCombatControl(mob, data)) {
                    profileSlowEntity(entity, "mob_attack_lock", () -> {
                        ensureMobCombatHooks(mob);
                        ExhaustedAttackLockGoal.enforce(mob, data);
                    });
                    profileSlowEntity(entity, "epicfight_mob_bridge", () -> ExternalStaminaCompat.tickMob(entity, data));
                }
            }
            enforceWoundedHealthFloor(entity, data);
            if (entity.f_19797_ % 20 == 0) {
                syncVisibleEffects(entity, data);
            }
            tickBleedingDamage(entity, data);
        }
    }

    private static void cleanupLivingTickStep(LivingEntity entity, IObviLinData data) {
        // A negative bleeding or wound counter gets one final data tick before effects are
        // cleared.
        if (data.getBleedingTicks() < 0 || data.getWoundedTicks() < 0) {
            profileSlowEntity(entity, "stamina_data_disable_cleanup", () -> data.tick(entity));
        }
        clearObviLinVisibleEffects(entity);
        if (entity instanceof ServerPlayer) {
            syncPlayerStamina(entity, data);
        }
    }

    private static void scaleEntitySizeStep(LivingEntity living, EntityEvent.Size event, IObviLinData data) {
        if (!EntityVariantManager.shouldScaleDimensions(living, data)) {
            return;
        }

        float scale = (float) data.getSizeScale();
        EntityDimensions original = event.getOriginalSize();
        // Dimensions and eye height are scaled by the same factor to keep them consistent.
        event.setNewSize(original.m_20388_(scale), true);
        event.setNewEyeHeight(event.getNewEyeHeight() * scale);
    }

    private static void markSpawnedFromSpawnerStep(IObviLinData data) {
        data.setSpawnedFromSpawner(true);
    }

    private static void prepareLivingJoinStep(LivingEntity living, IObviLinData data) {
        data.prepareBodyHealth(living);
        syncVisibleEffects(living, data);
    }

    /**
     * Values last sent to the client, compared by shouldSendAfter to decide whether a new sync is
     * due.
     */
    private record StaminaSyncSnapshot(
            double stamina,
            double maxStamina,
            double baseMaxStamina,
            boolean broken,
            int recoveryDelayTicks,
            double headTrauma,
            double torsoTrauma,
            double miningArmTrauma,
            double maxLowerLimbTrauma,
            int leftArmTraumaPercent,
            int rightArmTraumaPercent,
            int leftLegTraumaPercent,
            int rightLegTraumaPercent,
            double bodyHealth,
            double bodyMaxHealth,
            boolean bodyDowned,
            boolean bodyDamageEnabled,
            long gameTime
    ) {
        private boolean shouldSendAfter(StaminaSyncSnapshot previous) {
            // Field changes that matter to the client return true at once, whatever the elapsed
            // time. Everything else is rate limited by the checks below.
            if (bodyDamageEnabled != previous.bodyDamageEnabled
                    || broken != previous.broken
                    || bodyDowned != previous.bodyDowned
                    || Math.abs(maxStamina - previous.maxStamina) > 1.0E-6
                    || Math.abs(baseMaxStamina - previous.baseMaxStamina) > 1.0E-6
                    || Math.abs(bodyHealth - previous.bodyHealth) >= 0.049
                    || Math.abs(bodyMaxHealth - previous.bodyMaxHealth) >= 0.049
                    || Math.abs(headTrauma - previous.headTrauma) >= 0.25
                    || Math.abs(torsoTrauma - previous.torsoTrauma) >= 0.25
                    || Math.abs(miningArmTrauma - previous.miningArmTrauma) >= 0.25
                    || Math.abs(maxLowerLimbTrauma - previous.maxLowerLimbTrauma) >= 0.25
                    || leftArmTraumaPercent != previous.leftArmTraumaPercent
                    || rightArmTraumaPercent != previous.rightArmTraumaPercent
                    || leftLegTraumaPercent != previous.leftLegTraumaPercent
                    || rightLegTraumaPercent != previous.rightLegTraumaPercent
                    || (recoveryDelayTicks == 0) != (previous.recoveryDelayTicks == 0)) {
                return true;
            }

            // A send happens at least every 40 ticks even when nothing changed. This check must
            // stay ahead of the 2 tick minimum, or a stale snapshot could be held back.
            if (gameTime - previous.gameTime >= 40L) {
                return true;
            }

            // Small stamina drift is sent at most every 2 ticks. For example, a 0.01 change one
            // tick later is not sent, while a 0.03 change three ticks later is.
            if (gameTime - previous.gameTime < 2L) {
                return false;
            }

            return Math.abs(stamina - previous.stamina) >= 0.02
                    || recoveryDelayTicks != previous.recoveryDelayTicks;
        }
    }

    private record MagicDamageSnapshot(
            long gameTime,
            float originalAmount,
            double armorBypassRatio
    ) {
        /**
         * Valid only during the game tick it was recorded in.
         */
        private boolean isCurrent(LivingEntity entity) {
            return entity.m_9236_().m_46467_() == this.gameTime;
        }
    }

    private record DirectAttackSnapshot(
            long gameTime,
            int attackerId,
            int directEntityId,
            float originalAmount,
            boolean vanillaArmorBypassed
    ) {
        /**
         * Matches only the same game tick, attacker id and direct entity id. A null entity
         * compares as -1.
         */
        private boolean matches(LivingEntity target, DamageSource source) {
            Entity attacker = source.m_7639_();
            Entity direct = source.m_7640_();
            return target.m_9236_().m_46467_() == this.gameTime
                    && (attacker == null ? -1 : attacker.m_19879_()) == this.attackerId
                    && (direct == null ? -1 : direct.m_19879_()) == this.directEntityId;
        }

        /**
         * Copy with vanillaArmorBypassed set true; all other fields are kept.
         */
        private DirectAttackSnapshot withVanillaArmorBypassed() {
            return new DirectAttackSnapshot(
                    this.gameTime,
                    this.attackerId,
                    this.directEntityId,
                    this.originalAmount,
                    true
            );
        }
    }

    /**
     * Pending blood pool growth at a fixed position. Only nextTick changes; it advances by
     * intervalTicks until endTick.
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

        private DeathBloodPoolGrowth(
                ServerLevel level,
                double x,
                double y,
                double z,
                int bleedingLevel,
                int intervalTicks,
                long nextTick,
                long endTick
        ) {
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

    private record ProcessedHit(double hpDamage, double staminaDamage) {
    }

    private record HitPreview(WeaponStats stats, double hpDamage) {
    }

}
