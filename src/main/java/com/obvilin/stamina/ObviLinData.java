/*
 * Keeps one living entity's combat state: stamina with its maximum and regeneration, wounded and
 * bleeding levels, bleeding pressure, counter exposure, pressure stacks, an exhausted damage
 * floor, variant rolls and per-part body damage. tick runs once per game tick. It initializes
 * stamina lazily, reconciles body health through BodyDamageManager, decays timed statuses,
 * refreshes the status multiplier and then regenerates stamina unless a recovery delay is pending.
 * Spending goes through subtractStamina, which logs the change, feeds conditioning and sets the
 * broken flag and delay at zero. The maximum is recomputed on every call from several multipliers,
 * so anything that lowers one must be followed by clampStamina.
 */
package com.obvilin.stamina;

import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.body.DressingType;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.BossProfileResolver;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.entity.EntityVariantManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ObviLinData implements IObviLinData {
    /**
     * Written as the body-damage version tag: 6 when body health was reconciled, 5 otherwise, so
     * unreconciled data is prepared again after a reload; stored values below 6 leave
     * bodyHealthReconciled false.
     */
    private static final int BODY_DAMAGE_DATA_VERSION = 6;
    /**
     * Pressure from 5 to 9 lifts bleeding to level 2 and 10 lifts it to level 3; 10 is also the
     * hard cap on pressure.
     */
    private static final int BLEEDING_PRESSURE_LEVEL_2_THRESHOLD = 5;
    private static final int BLEEDING_PRESSURE_LEVEL_3_THRESHOLD = 10;
    /**
     * Ticks between one-point pressure decay steps, applied only while bleeding is below level 3.
     */
    private static final int BLEEDING_PRESSURE_DECAY_TICKS = 200;

    /**
     * Both start at -1; initializeIfNeeded treats a non-positive base or negative stamina as
     * uninitialized, and setVariant and clearVariant restore these values to force a recompute.
     */
    private double baseMaxStamina = -1.0;
    private double stamina = -1.0;
    /**
     * Raw progress in [0, 1]; getters and bonuses use its square root.
     */
    private double recoveryConditioningProgress;
    /**
     * Refreshed from StatusCombatImpairment on each tick and never saved, so it is 1.0 after
     * loading until the first tick.
     */
    private transient double statusMaxStaminaMultiplier = 1.0;
    private int recoveryDelayTicks;
    private boolean broken;

    /**
     * A ticks value of -1 on wounded or bleeding means no timed decay; it marks body-derived
     * statuses and level-3 bleeding.
     */
    private int woundedLevel;
    private int woundedTicks;

    private int bleedingLevel;
    private int bleedingTicks;
    private int bleedingPressure;
    private int bleedingPressureDecayTicks;

    private int exposedTicks;
    private int exposedCooldownTicks;
    /**
     * Fraction in [0, 0.5] by which counter exposure cuts defense and raises stamina damage.
     */
    private double counterExposedDefenseControlLoss;
    /**
     * True while the first hit after a counter still gets the defense cut; cleared by
     * consumeCounterExposedFirstHit or when exposure ends.
     */
    private boolean counterExposedFirstHit;
    private @Nullable UUID counterExposedSourceEntityId;
    private boolean counterExposedPerfect;

    /**
     * Stacks count only while pressureTicks is positive; getPressureStacks hides stale values.
     */
    private int pressureStacks;
    private int pressureTicks;
    private int exhaustedDamageFloorStacks;
    private int exhaustedDamageFloorGraceTicks;
    private int exhaustedDamageFloorDecayTicks;
    private long lastCombatGameTime;
    /**
     * Last-change fields record only the most recent stamina change and delay; they are not saved.
     */
    private String lastStaminaChangeSource = "none";
    private double lastStaminaChangeAmount;
    private double lastStaminaBefore;
    private double lastStaminaAfter;
    private long lastStaminaChangeGameTime;
    private String lastRecoveryDelaySource = "none";
    private int lastRecoveryDelaySetTicks;
    private boolean variantInitialized;
    /**
     * Default of 2 together with the 1.0 rolls is the neutral variant that clearVariant checks for
     * and restores.
     */
    private int sizeTierOrdinal = 2;
    private double sizeScale = 1.0;
    private double constitutionRoll = 1.0;
    private double strengthRoll = 1.0;
    private double agilityRoll = 1.0;
    private boolean spawnedFromSpawner;
    /**
     * Recovered stamina not yet turned into food cost, carried across ticks.
     */
    private double recoveredStaminaFoodDebt;

    /**
     * Entries are created lazily by getBodyPartState; the read-only map is a live view of the same
     * entries.
     */
    private final EnumMap<BodyPart, BodyPartState> bodyPartStates = new EnumMap<>(BodyPart.class);
    private final Map<BodyPart, BodyPartState> readOnlyBodyPartStates = Collections.unmodifiableMap(bodyPartStates);
    /**
     * True when bleeding and wounded levels come from body-part damage via setBodyDerivedStatuses
     * instead of direct apply calls.
     */
    private boolean bodyDerivedStatusesActive;
    private boolean bodyHealthReconciled;
    private int bodyHealthCapacityHp;
    private double systemicBloodLossHp;
    /**
     * Health capacity, rounded, that part maxima were last scaled to; 0 means unknown.
     */
    private double systemicShockHp;
    private boolean bodyDownedLatched;
    /**
     * Set on load for stored versions 1 to 5 with body data; prepareBodyHealth then wipes a
     * non-player's body state once.
     */
    private boolean repairLegacyMobBodyOnNextPrepare;

    @Override
    public void initializeIfNeeded(LivingEntity entity) {
        // Already initialized: only trim stamina to the current maximum, which may have dropped.
        if (baseMaxStamina > 0 && stamina >= 0) {
            clampStamina();
            return;
        }

        // Players use the config base. A boss final override is taken as is. Otherwise an entity
        // override or the health formula applies, and then the boss and entity multipliers.
        if (entity instanceof Player) {
            baseMaxStamina = ObviLinConfig.PLAYER_BASE_MAX_STAMINA.get();
        } else {
            OptionalDouble bossFinalStamina = BossProfileResolver.finalStaminaOverride(entity);
            if (bossFinalStamina.isPresent()) {
                baseMaxStamina = bossFinalStamina.getAsDouble();
            } else {
                OptionalDouble entityMaxStamina = EntityStatOverrideLoader.maxStamina(entity);
                if (entityMaxStamina.isPresent()) {
                    baseMaxStamina = entityMaxStamina.getAsDouble();
                } else {
                    // The floor of 1 keeps the ratio positive. The formula gives 100 at 20 health;
                    // at 80 health it gives 100 × 4^0.25 ≈ 141.4.
                    double maxHealth = Math.max(1.0, entity.m_21133_(Attributes.f_22276_));
                    baseMaxStamina = 100.0 * Math.pow(maxHealth / 20.0, 0.25);
                    // Variant scaling applies only when the variant was set before this run.
                    // Example: sizeScale 1.5 gives 1.5^1.2 ≈ 1.63, times constitutionRoll.
                    if (variantInitialized && EntityVariantManager.isSizeVariantEligible(entity)) {
                        baseMaxStamina *= Math.pow(sizeScale, 1.2) * constitutionRoll;
                    }
                    // Entities of this one MobType get triple stamina.
                    if (entity.m_6336_() == MobType.f_21641_) {
                        baseMaxStamina *= 3.0;
                    }
                }
                baseMaxStamina *= BossProfileResolver.staminaMultiplier(entity);
                baseMaxStamina *= EntityStatOverrideLoader.staminaMultiplier(entity);
            }
        }

        // A fresh or recomputed base always refills stamina and clears the broken flag and delay.
        stamina = getMaxStamina();
        recoveryDelayTicks = 0;
        broken = false;
    }

    @Override
    public void tick(LivingEntity entity) {
        // Initialization comes first so that every later step sees a positive base.
        initializeIfNeeded(entity);

        boolean bodyDamageEligible = BodyDamageManager.isEligible(entity);
        if (bodyDamageEligible) {
            prepareBodyHealth(entity);
            // Leftover level statuses that are not body-derived are moved into the torso; with
            // none, existing part injuries still produce derived statuses.
            if (!bodyDerivedStatusesActive) {
                if (bleedingLevel > 0 || woundedLevel > 0) {
                    migrateLegacyStatusesToTorso();
                } else if (hasBodyInjury()) {
                    BodyDamageManager.updateDerivedStatuses(this);
                }
            }
        } else {
            // Entities outside the body system drop only their untimed, body-derived statuses.
            releaseBodyDerivedStatuses();
        }
        clearRecoveredWounded(entity);
        tickStatusDecay();

        // When exposure runs out, the counter data goes with it, so a later plain expose does not
        // inherit a first-hit defense cut.
        if (exposedTicks > 0 && --exposedTicks <= 0) {
            counterExposedDefenseControlLoss = 0.0;
            counterExposedFirstHit = false;
            counterExposedSourceEntityId = null;
            counterExposedPerfect = false;
        }
        if (exposedCooldownTicks > 0) exposedCooldownTicks--;
        // The pressure window ending wipes all stacks at once.
        if (pressureTicks > 0 && --pressureTicks <= 0) {
            pressureStacks = 0;
        }
        tickBleedingPressureDecay();

        tickExhaustedDamageFloor();
        if (bodyDamageEligible) {
            BodyDamageManager.tick(entity, this);
        }
        // Refreshed before reading the maximum, because getMaxStamina multiplies by it.
        statusMaxStaminaMultiplier = StatusCombatImpairment.maxStaminaMultiplier(entity, this);

        double max = getMaxStamina();
        // The maximum may have fallen this tick through wounds, torso damage or status, so stamina
        // is trimmed first.
        if (stamina > max) stamina = max;

        // Iron golems and creative players are pinned at full stamina and never break.
        if (entity instanceof IronGolem || isCreativePlayer(entity)) {
            stamina = max;
            broken = false;
            recoveryDelayTicks = 0;
            return;
        }

        // A pending delay takes the whole tick: no regeneration, and the broken flag cannot clear.
        if (recoveryDelayTicks > 0) {
            recoveryDelayTicks--;
            return;
        }

        if (stamina < max) {
            // Per-second recovery is a share of max capped by a flat amount, then divided by 20
            // ticks. Example: max 100, ratio 0.2 and cap 15 give min(20, 15) / 20 = 0.75 per tick
            // before multipliers.
            double ratioRecovery = max * ObviLinConfig.STAMINA_RECOVERY_RATIO_PER_SECOND.get();
            double cappedRecovery = Math.min(ratioRecovery, ObviLinConfig.STAMINA_RECOVERY_PER_SECOND.get());
            double recovery = cappedRecovery / 20.0;
            double before = stamina;
            stamina = Math.min(max, stamina + recovery * recoveryMultiplier(entity) * recoveryCurveMultiplier(max));
            // Only real gains are logged and billed as food, so regeneration at full stamina costs
            // nothing.
            if (stamina > before) {
                double recovered = stamina - before;
                recordStaminaChange(entity, "recovery", recovered, before, stamina);
                queueRecoveryFoodCost(entity, recovered);
            }
        }

        // Broken clears only once stamina climbs back to the configured fraction of max, not as
        // soon as regeneration starts.
        if (broken && stamina >= max * ObviLinConfig.BROKEN_RECOVER_THRESHOLD.get()) {
            broken = false;
        }
    }

    @Override
    public void prepareBodyHealth(LivingEntity entity) {
        if (entity == null || !BodyDamageManager.isEligible(entity)) return;
        // Rounded health capacity, at least 1; it is compared with bodyHealthCapacityHp to detect
        // changes.
        int currentCapacity = Math.max(1, Math.round(entity.m_21233_()));
        // The 1e-6 tolerance ignores residue left by floating-point restoration.
        boolean hasRecordedInjury = hasBodyInjury()
                || systemicBloodLossHp > 1.0E-6
                || systemicShockHp > 1.0E-6
                || bodyDerivedStatusesActive;
        // One-time repair for non-players flagged on load: every part, systemic loss and bleeding
        // or wounded status is wiped, so the branches below treat the mob as unhurt.
        if (!(entity instanceof Player) && repairLegacyMobBodyOnNextPrepare) {
            resetBodyPartStates();
            systemicBloodLossHp = 0.0;
            systemicShockHp = 0.0;
            bodyDerivedStatusesActive = false;
            bleedingLevel = 0;
            bleedingTicks = 0;
            bleedingPressure = 0;
            bleedingPressureDecayTicks = 0;
            woundedLevel = 0;
            woundedTicks = 0;
            repairLegacyMobBodyOnNextPrepare = false;
            hasRecordedInjury = false;
        }
        if (!bodyHealthReconciled) {
            // First preparation of older data: rebuild part maxima and resync entity health from the body.
            BodyDamageManager.refreshPartMaxHealth(entity, this);
            BodyDamageManager.updateDerivedStatuses(this);
            BodyDamageManager.syncEntityHealthFromBody(entity, this);
            bodyHealthReconciled = true;
            bodyHealthCapacityHp = currentCapacity;
        } else if (bodyHealthCapacityHp <= 0) {
            BodyDamageManager.refreshPartMaxHealth(entity, this);
            bodyHealthCapacityHp = currentCapacity;
            if (!(entity instanceof Player) && !hasRecordedInjury) {
                BodyDamageManager.syncEntityHealthFromBody(entity, this);
            }
        } else if (bodyHealthCapacityHp != currentCapacity) {
            // Max health changed since the last preparation: rescale part maxima to the new capacity.
            BodyDamageManager.refreshPartMaxHealth(entity, this);
            bodyHealthCapacityHp = currentCapacity;
            BodyDamageManager.syncEntityHealthFromBody(entity, this);
        }
    }

    @Override
    public boolean needsBodyHealthPreparation(LivingEntity entity) {
        // Must test the same three conditions as prepareBodyHealth, so callers can skip that call
        // when it would do nothing.
        if (entity == null || !BodyDamageManager.isEligible(entity)) return false;
        int currentCapacity = Math.max(1, Math.round(entity.m_21233_()));
        return !bodyHealthReconciled || bodyHealthCapacityHp <= 0 || bodyHealthCapacityHp != currentCapacity;
    }

    @Override
    public boolean needsPeriodicTick() {
        // Uninitialized data never counts as recovering, since the -1 sentinels would compare as
        // below max.
        boolean initialized = baseMaxStamina > 0 && stamina >= 0;
        // The 1e-6 margin keeps rounding residue from holding an entity in the periodic tick.
        boolean staminaRecovering = initialized && stamina + 1.0E-6 < getMaxStamina();
        // True while any counter, status, body state or food debt would still change on a tick;
        // each countdown handled in tick needs a matching term here.
        return staminaRecovering
                || recoveryDelayTicks > 0
                || broken
                || woundedLevel > 0
                || woundedTicks > 0
                || bleedingLevel > 0
                || bleedingTicks > 0
                || bleedingPressure > 0
                || bleedingPressureDecayTicks > 0
                || exposedTicks > 0
                || exposedCooldownTicks > 0
                || pressureTicks > 0
                || exhaustedDamageFloorStacks > 0
                || exhaustedDamageFloorGraceTicks > 0
                || exhaustedDamageFloorDecayTicks > 0
                || BodyDamageManager.hasActiveState(this)
                || recoveredStaminaFoodDebt > 0.0;
    }

    @Override
    public double getStamina() {
        // Hides the -1 sentinel by reporting 0 before initialization.
        return Math.max(0.0, stamina);
    }

    @Override
    public double getMaxStamina() {
        // Example: base 100, raw progress 0.0625 (displayed 0.25), capacity bonus 0.2 and wounded
        // level 2 give 100 × 1.05 × 0.8 = 84, times the torso and status multipliers; the result
        // is never below 1.
        double conditioningCapacity = 1.0
                + getRecoveryConditioningProgress() * ObviLinConfig.STAMINA_CONDITIONING_MAX_CAPACITY_BONUS.get();
        return Math.max(1.0, baseMaxStamina * conditioningCapacity * woundedMaxStaminaMultiplier() * bodyMaxStaminaMultiplier() * statusMaxStaminaMultiplier);
    }

    @Override
    public double getBaseMaxStamina() {
        return baseMaxStamina;
    }

    @Override
    public void setBaseMaxStamina(double value) {
        // The floor of 1 makes the base count as initialized, so later calls no longer recompute
        // it.
        baseMaxStamina = Math.max(1.0, value);
        clampStamina();
    }

    @Override
    public void setStamina(double value) {
        // Negative values become 0; there is no upper bound here unless the base is already
        // positive.
        stamina = Math.max(0.0, value);
        clampStamina();
    }

    @Override
    public int getRecoveryConditioningLevel() {
        // Levels 0 to 5 follow the displayed progress: raw 0.36 gives sqrt 0.6, times 5 is 3, so
        // level 3. The 1e-6 absorbs products such as 2.9999 that should floor to the next level.
        return Math.min(5, (int) Math.floor(getRecoveryConditioningProgress() * 5.0 + 1.0E-6));
    }

    @Override
    public double getRecoveryConditioningProgress() {
        // When disabled, both bonuses vanish, but the stored raw progress is kept for later.
        if (!ObviLinConfig.ENABLE_STAMINA_RECOVERY_CONDITIONING.get()) return 0.0;
        return Math.sqrt(clamp01(recoveryConditioningProgress));
    }

    @Override
    public void applyStaminaDamage(LivingEntity entity, double damage) {
        initializeIfNeeded(entity);
        // Negative damage spends nothing but still marks combat and may still set the delay
        // through the threshold check.
        double adjusted = Math.max(0.0, damage);
        markCombat(entity);
        // Damage always may reset the delay and never builds conditioning, unlike consumeStamina.
        subtractStamina(entity, adjusted, true, "stamina_damage", false);
    }

    @Override
    public void consumeStamina(LivingEntity entity, double cost, boolean resetRecoveryDelay) {
        initializeIfNeeded(entity);
        // Spending by the entity itself counts toward conditioning.
        subtractStamina(entity, Math.max(0.0, cost), resetRecoveryDelay, "consume_stamina", true);
    }

    @Override
    public void consumeStamina(LivingEntity entity, double cost, boolean resetRecoveryDelay, String source) {
        initializeIfNeeded(entity);
        subtractStamina(entity, Math.max(0.0, cost), resetRecoveryDelay, source, true);
    }

    @Override
    public int getPressureStacks() {
        return pressureTicks > 0 ? pressureStacks : 0;
    }

    @Override
    public double pressureMultiplier() {
        if (!ObviLinConfig.ENABLE_PRESSURE.get()) return 1.0;
        // Example: 2 active stacks at 0.1 per stack give 1.2.
        return 1.0 + getPressureStacks() * ObviLinConfig.PRESSURE_STACK_STAMINA_DAMAGE_MULTIPLIER.get();
    }

    @Override
    public void recordPressure(double staminaDamage) {
        // Broken entities gain no pressure, and neither do zero or negative hits.
        if (!ObviLinConfig.ENABLE_PRESSURE.get() || staminaDamage <= 0 || broken) return;
        // A hit must reach a share of max to count. Example: max 100 at ratio 0.15 needs 15 or
        // more.
        double threshold = getMaxStamina() * ObviLinConfig.PRESSURE_MIN_STAMINA_DAMAGE_RATIO.get();
        if (staminaDamage < threshold) return;
        // Each qualifying hit adds one stack up to the cap and restarts the whole window.
        pressureStacks = Math.min(ObviLinConfig.PRESSURE_MAX_STACKS.get(), getPressureStacks() + 1);
        pressureTicks = secondsToTicks(ObviLinConfig.PRESSURE_WINDOW_SECONDS.get());
    }

    @Override
    public int getExhaustedDamageFloorStacks() {
        if (!ObviLinConfig.ENABLE_EXHAUSTED_DAMAGE_FLOOR.get()) return 0;
        // Clamped to 0 through 1 plus the configured bonus stacks.
        return Math.max(0, Math.min(maxExhaustedDamageFloorStacks(), exhaustedDamageFloorStacks));
    }

    @Override
    public double getExhaustedDamageFloorRatio() {
        int stacks = getExhaustedDamageFloorStacks();
        if (stacks <= 0) return 0.0;
        double base = ObviLinConfig.EXHAUSTED_DAMAGE_FLOOR_BASE.get();
        double increment = ObviLinConfig.EXHAUSTED_DAMAGE_FLOOR_STACK_INCREMENT.get();
        // Example: base 0.2, increment 0.1 and 3 stacks give 0.4; never above 1.
        return Math.min(1.0, base + (stacks - 1) * increment);
    }

    @Override
    public double previewExhaustedDamageFloorHit() {
        if (!ObviLinConfig.ENABLE_EXHAUSTED_DAMAGE_FLOOR.get()) return 0.0;
        // Gives the ratio the next recordExhaustedDamageFloorHit would return, without changing
        // any state.
        int nextStacks = Math.min(maxExhaustedDamageFloorStacks(), Math.max(0, exhaustedDamageFloorStacks) + 1);
        double base = ObviLinConfig.EXHAUSTED_DAMAGE_FLOOR_BASE.get();
        double increment = ObviLinConfig.EXHAUSTED_DAMAGE_FLOOR_STACK_INCREMENT.get();
        return Math.min(1.0, base + Math.max(0, nextStacks - 1) * increment);
    }

    @Override
    public double recordExhaustedDamageFloorHit() {
        if (!ObviLinConfig.ENABLE_EXHAUSTED_DAMAGE_FLOOR.get()) {
            clearExhaustedDamageFloor();
            return 0.0;
        }
        // Adds one stack up to the cap, then restarts both the grace window and the decay
        // interval.
        exhaustedDamageFloorStacks = Math.min(maxExhaustedDamageFloorStacks(), Math.max(0, exhaustedDamageFloorStacks) + 1);
        exhaustedDamageFloorGraceTicks = secondsToTicks(ObviLinConfig.EXHAUSTED_DAMAGE_FLOOR_STACK_WINDOW_SECONDS.get());
        exhaustedDamageFloorDecayTicks = exhaustedDamageFloorDecayIntervalTicks();
        return getExhaustedDamageFloorRatio();
    }

    private void tickExhaustedDamageFloor() {
        // Disabling the feature drops any stacks on the next tick.
        if (!ObviLinConfig.ENABLE_EXHAUSTED_DAMAGE_FLOOR.get()) {
            clearExhaustedDamageFloor();
            return;
        }
        exhaustedDamageFloorStacks = Math.min(maxExhaustedDamageFloorStacks(), Math.max(0, exhaustedDamageFloorStacks));
        if (exhaustedDamageFloorStacks <= 0) {
            clearExhaustedDamageFloor();
            return;
        }
        // The grace window runs out first; decay begins only after it.
        if (exhaustedDamageFloorGraceTicks > 0) {
            exhaustedDamageFloorGraceTicks--;
            return;
        }
        // A zero counter with stacks present, as after loading, restarts a full interval instead
        // of dropping a stack at once.
        if (exhaustedDamageFloorDecayTicks <= 0) exhaustedDamageFloorDecayTicks = exhaustedDamageFloorDecayIntervalTicks();
        // Each full interval removes one stack. Example: 3 stacks at a 2 s interval drop to 0 in
        // 120 ticks after grace ends.
        if (--exhaustedDamageFloorDecayTicks <= 0) {
            exhaustedDamageFloorStacks--;
            if (exhaustedDamageFloorStacks <= 0) {
                clearExhaustedDamageFloor();
            } else {
                exhaustedDamageFloorDecayTicks = exhaustedDamageFloorDecayIntervalTicks();
            }
        }
    }

    private void clearExhaustedDamageFloor() {
        exhaustedDamageFloorStacks = 0;
        exhaustedDamageFloorGraceTicks = 0;
        exhaustedDamageFloorDecayTicks = 0;
    }

    private static int maxExhaustedDamageFloorStacks() {
        // Always at least one stack, even with a negative bonus setting.
        return 1 + Math.max(0, ObviLinConfig.EXHAUSTED_DAMAGE_FLOOR_MAX_BONUS_STACKS.get());
    }

    private static int exhaustedDamageFloorDecayIntervalTicks() {
        // At least 1, so the pre-decrement in tickExhaustedDamageFloor can reach zero.
        return Math.max(1, secondsToTicks(ObviLinConfig.EXHAUSTED_DAMAGE_FLOOR_DECAY_INTERVAL_SECONDS.get()));
    }

    private void subtractStamina(LivingEntity entity, double amount, boolean resetRecoveryDelay) {
        subtractStamina(entity, amount, resetRecoveryDelay, "consume_stamina", true);
    }

    private void subtractStamina(LivingEntity entity, double amount, boolean resetRecoveryDelay, String source, boolean countConditioning) {
        // Iron golems and creative players lose nothing and are refilled; no change or delay is
        // logged.
        if (entity instanceof IronGolem || isCreativePlayer(entity)) {
            initializeIfNeeded(entity);
            stamina = getMaxStamina();
            broken = false;
            recoveryDelayTicks = 0;
            return;
        }
        String sourceName = source == null || source.isBlank() ? "unspecified" : source;
        double before = stamina;
        // Stamina stops at 0, so the amount logged and used for conditioning can be smaller than
        // requested. Example: 10 stamina and a 25 cost spend 10.
        stamina = Math.max(0.0, stamina - amount);
        double actuallySpent = Math.max(0.0, before - stamina);
        if (actuallySpent > 0.0) {
            recordStaminaChange(entity, sourceName, -actuallySpent, before, stamina);
            if (countConditioning) recordRecoveryConditioning(entity, actuallySpent);
        }
        if (resetRecoveryDelay) {
            // The threshold compares the requested amount, not the spent one, with a share of max
            // taken after the spend.
            double resetThreshold = getMaxStamina() * ObviLinConfig.STAMINA_DAMAGE_RESET_DELAY_THRESHOLD.get();
            if (amount >= resetThreshold) {
                recoveryDelayTicks = secondsToTicks(ObviLinConfig.BROKEN_RECOVERY_DELAY_SECONDS.get());
                recordRecoveryDelay(sourceName, recoveryDelayTicks);
            }
        }
        // Reaching zero always sets the broken flag and the full delay, overwriting any shorter
        // delay set just above.
        if (stamina <= 0) {
            stamina = 0.0;
            broken = true;
            recoveryDelayTicks = secondsToTicks(ObviLinConfig.BROKEN_RECOVERY_DELAY_SECONDS.get());
            recordRecoveryDelay(sourceName, recoveryDelayTicks);
        }
    }

    private void recordStaminaChange(LivingEntity entity, String source, double amount, double before, double after) {
        lastStaminaChangeSource = source;
        lastStaminaChangeAmount = amount;
        lastStaminaBefore = before;
        lastStaminaAfter = after;
        // Stores -1 as the game time when the entity has no level.
        lastStaminaChangeGameTime = entity.m_9236_() == null ? -1L : entity.m_9236_().m_46467_();
    }

    private static boolean isCreativePlayer(LivingEntity entity) {
        return entity instanceof Player player && player.m_7500_();
    }

    private void recordRecoveryDelay(String source, int ticks) {
        lastRecoveryDelaySource = source;
        lastRecoveryDelaySetTicks = ticks;
    }

    /**
     * Returns the first frame from a com.obvilin. class outside Thread and this class. Failing
     * that, it returns the first frame not from java. or jdk.
     */
    private static String traceSource() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.equals(Thread.class.getName()) || className.equals(ObviLinData.class.getName())) continue;
            if (className.startsWith("com.obvilin.")) {
                return shortClassName(className) + "." + element.getMethodName() + ":" + element.getLineNumber();
            }
        }
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.startsWith("java.") || className.startsWith("jdk.")) continue;
            return shortClassName(className) + "." + element.getMethodName() + ":" + element.getLineNumber();
        }
        return "unknown";
    }

    private static String shortClassName(String className) {
        int index = className.lastIndexOf('.');
        // Returns the text after the last dot, for example "a.b.Foo" becomes "Foo"; with no dot
        // the whole name is returned.
        return index >= 0 ? className.substring(index + 1) : className;
    }

    @Override
    public boolean isBroken() {
        return broken;
    }

    @Override
    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    @Override
    public int getRecoveryDelayTicks() {
        return recoveryDelayTicks;
    }

    @Override
    public void setRecoveryDelayTicks(int ticks) {
        // Negative values become 0, and the change is logged under a fixed source name.
        recoveryDelayTicks = Math.max(0, ticks);
        recordRecoveryDelay("set_recovery_delay", recoveryDelayTicks);
    }

    @Override
    public String getLastStaminaChangeSource() {
        return lastStaminaChangeSource;
    }

    @Override
    public double getLastStaminaChangeAmount() {
        return lastStaminaChangeAmount;
    }

    @Override
    public double getLastStaminaBefore() {
        return lastStaminaBefore;
    }

    @Override
    public double getLastStaminaAfter() {
        return lastStaminaAfter;
    }

    @Override
    public long getLastStaminaChangeGameTime() {
        return lastStaminaChangeGameTime;
    }

    @Override
    public String getLastRecoveryDelaySource() {
        return lastRecoveryDelaySource;
    }

    @Override
    public int getLastRecoveryDelaySetTicks() {
        return lastRecoveryDelaySetTicks;
    }

    @Override
    public int getWoundedLevel() {
        return woundedLevel;
    }

    @Override
    public int getWoundedTicks() {
        // Hides leftover ticks once the level is 0; may return -1 for untimed, body-derived
        // wounds.
        return woundedLevel > 0 ? woundedTicks : 0;
    }

    @Override
    public boolean applyWounded(int level) {
        level = clampLevel(level);
        if (level <= 0) return false;
        // The result is true when level 3 is applied while already at 3 or when it raises the
        // level to 3.
        boolean severeTrigger = level >= 3 && woundedLevel >= 3;
        // A higher level resets the timer to its base. An equal level adds 5 s up to the cap:
        // level 2 at 1750 ticks becomes min(1850, 1800) = 1800. A lower level changes nothing.
        if (level > woundedLevel) {
            woundedLevel = level;
            woundedTicks = woundedBaseTicks(level);
            severeTrigger = level >= 3;
        } else if (level == woundedLevel) {
            woundedTicks = Math.min(woundedTicks + secondsToTicks(5), woundedMaxTicks(level));
        }
        // A higher wound lowers max, so stamina is trimmed.
        clampStamina();
        return severeTrigger;
    }

    @Override
    public int getBleedingLevel() {
        return bleedingLevel;
    }

    @Override
    public int getBleedingTicks() {
        return bleedingLevel > 0 ? bleedingTicks : 0;
    }

    @Override
    public int getBleedingPressure() {
        return Math.max(0, bleedingPressure);
    }

    @Override
    public boolean applyBleeding(int level) {
        level = clampLevel(level);
        if (level <= 0) return false;
        // Pressure is added before the level is chosen, so repeated light bleeds can escalate.
        // Example: pressure 4 plus a level-1 hit reaches 5 and lifts the result to level 2.
        addBleedingPressure(level);
        level = Math.max(level, bleedingLevelFromPressure());
        boolean upgraded = level > bleedingLevel;
        if (upgraded) {
            bleedingLevel = level;
            bleedingTicks = bleedingBaseTicks(level);
        } else if (level == bleedingLevel) {
            // At level 3 an equal hit keeps the bleed untimed. Lower levels add 5 s, but their cap
            // equals the base, so the timer never exceeds a fresh bleed.
            bleedingTicks = bleedingLevel >= 3 ? -1 : Math.min(bleedingTicks + secondsToTicks(5), bleedingMaxTicks(level));
        }
        // The result is true only when the level rose; refreshes and weaker hits give false.
        return upgraded;
    }

    @Override
    public void reduceBleedingPressure(int amount) {
        if (amount <= 0 || bleedingPressure <= 0) return;
        bleedingPressure = Math.max(0, bleedingPressure - amount);
        if (bleedingPressure <= 0) {
            bleedingPressureDecayTicks = 0;
        } else if (bleedingLevel < 3) {
            // Remaining pressure restarts a full decay interval, except at level 3 where it is
            // frozen.
            bleedingPressureDecayTicks = BLEEDING_PRESSURE_DECAY_TICKS;
        }
    }

    @Override
    public void reduceBleeding(int levels) {
        if (levels <= 0 || bleedingLevel <= 0) return;
        bleedingLevel = Math.max(0, bleedingLevel - levels);
        // The timer resets to the new level's base. Example: level 3 reduced by 1 becomes level 2
        // with 1200 ticks, and pressure is capped at 9 so it cannot lift the level straight back.
        bleedingTicks = bleedingBaseTicks(bleedingLevel);
        capBleedingPressureToCurrentLevel();
    }

    @Override
    public void reduceWounded(int levels) {
        if (levels <= 0 || woundedLevel <= 0) return;
        woundedLevel = Math.max(0, woundedLevel - levels);
        // The new level gets a fresh base timer; level 0 gives 0 ticks.
        woundedTicks = woundedBaseTicks(woundedLevel);
        clampStamina();
    }

    @Override
    public Map<BodyPart, BodyPartState> getBodyPartStates() {
        // Holds only parts that were ever touched; callers cannot add or remove entries but see
        // later changes.
        return readOnlyBodyPartStates;
    }

    @Override
    public BodyPartState getBodyPartState(BodyPart bodyPart) {
        // A null part means the torso. A missing entry is created, so even a read adds a pristine
        // state, which serializeNBT then skips.
        BodyPart resolved = bodyPart == null ? BodyPart.TORSO : bodyPart;
        return bodyPartStates.computeIfAbsent(resolved, BodyPartState::new);
    }

    @Override
    public void setBodyDerivedStatuses(int derivedBleedingLevel, int derivedBleedingPressure, int derivedWoundedLevel) {
        // Derived levels get ticks of -1 so tickStatusDecay leaves them alone and
        // releaseBodyDerivedStatuses can tell them apart from timed ones.
        bodyDerivedStatusesActive = true;
        bleedingLevel = clampLevel(derivedBleedingLevel);
        // Pressure is held within 0 to 10, and its decay countdown is cleared.
        bleedingPressure = Math.max(0, Math.min(BLEEDING_PRESSURE_LEVEL_3_THRESHOLD, derivedBleedingPressure));
        bleedingTicks = bleedingLevel > 0 ? -1 : 0;
        bleedingPressureDecayTicks = 0;
        woundedLevel = clampLevel(derivedWoundedLevel);
        woundedTicks = woundedLevel > 0 ? -1 : 0;
        clampStamina();
    }

    @Override
    public double getSystemicBloodLossHp() {
        return Math.max(0.0, systemicBloodLossHp);
    }

    @Override
    public double addSystemicBloodLossHp(double amount, double maximumTotalHealthHp) {
        // Non-finite or non-positive amounts add nothing and return 0.
        if (!Double.isFinite(amount) || amount <= 0.0) return 0.0;
        // Blood loss and shock share one budget: each add leaves their sum at or below the given
        // total. Example: total 20, shock 5, loss 12, add 6 gives a limit of 15 and a return of 3.
        double maximum = Math.max(0.0, maximumTotalHealthHp - getSystemicShockHp());
        double before = Math.min(maximum, getSystemicBloodLossHp());
        systemicBloodLossHp = Math.min(maximum, before + amount);
        return systemicBloodLossHp - before;
    }

    @Override
    public double restoreSystemicBloodLossHp(double amount) {
        if (!Double.isFinite(amount) || amount <= 0.0 || systemicBloodLossHp <= 0.0) return 0.0;
        // The result is what was actually removed; a remainder below 1e-6 is snapped to 0 so it no
        // longer counts as recorded injury.
        double restored = Math.min(systemicBloodLossHp, amount);
        systemicBloodLossHp -= restored;
        if (systemicBloodLossHp < 1.0E-6) systemicBloodLossHp = 0.0;
        return restored;
    }

    @Override
    public double getSystemicShockHp() {
        return Math.max(0.0, systemicShockHp);
    }

    @Override
    public double addSystemicShockHp(double amount, double maximumTotalHealthHp) {
        if (!Double.isFinite(amount) || amount <= 0.0) return 0.0;
        // Shock uses the same shared budget as blood loss, with the roles swapped.
        double maximum = Math.max(0.0, maximumTotalHealthHp - getSystemicBloodLossHp());
        double before = Math.min(maximum, getSystemicShockHp());
        systemicShockHp = Math.min(maximum, before + amount);
        return systemicShockHp - before;
    }

    @Override
    public double restoreSystemicShockHp(double amount) {
        // Mirrors restoreSystemicBloodLossHp for shock.
        if (!Double.isFinite(amount) || amount <= 0.0 || systemicShockHp <= 0.0) return 0.0;
        double restored = Math.min(systemicShockHp, amount);
        systemicShockHp -= restored;
        if (systemicShockHp < 1.0E-6) systemicShockHp = 0.0;
        return restored;
    }

    @Override
    public boolean isExposed() {
        return exposedTicks > 0;
    }

    @Override
    public void expose(int ticks) {
        // Only lengthens exposure and never touches counter data.
        exposedTicks = Math.max(exposedTicks, ticks);
    }

    @Override
    public void exposeCounter(int ticks, double defenseControlLoss, @Nullable UUID sourceEntityId, boolean perfect) {
        int requestedTicks = Math.max(0, ticks);
        // The loss is clamped to 0 through 0.5, matching what deserializeNBT accepts.
        double requestedLoss = Math.max(0.0, Math.min(0.5, defenseControlLoss));
        // An armed perfect counter is not downgraded by a plain one: only duration and loss may
        // grow, and the perfect flag and source are kept.
        if (isExposed() && counterExposedFirstHit && counterExposedPerfect && !perfect) {
            exposedTicks = Math.max(exposedTicks, requestedTicks);
            counterExposedDefenseControlLoss = Math.max(counterExposedDefenseControlLoss, requestedLoss);
            return;
        }

        // A perfect counter merges with the current exposure by taking the larger values; a plain
        // one replaces both.
        exposedTicks = perfect ? Math.max(exposedTicks, requestedTicks) : requestedTicks;
        counterExposedDefenseControlLoss = perfect
                ? Math.max(counterExposedDefenseControlLoss, requestedLoss)
                : requestedLoss;
        // The first hit is armed only when both duration and loss are positive; the source and
        // perfect flag are kept only when it is armed.
        counterExposedFirstHit = exposedTicks > 0 && counterExposedDefenseControlLoss > 0.0;
        counterExposedSourceEntityId = counterExposedFirstHit ? sourceEntityId : null;
        counterExposedPerfect = counterExposedFirstHit && perfect;
    }

    @Override
    public void exposeCounter(int ticks, double defenseControlLoss) {
        exposeCounter(ticks, defenseControlLoss, null, false);
    }

    @Override
    public double getCounterExposedDefenseMultiplier() {
        // Example: loss 0.3 gives 0.7 defense, but only until the first hit is consumed.
        return isExposed() && counterExposedFirstHit ? 1.0 - counterExposedDefenseControlLoss : 1.0;
    }

    @Override
    public double getCounterExposedStaminaDamageMultiplier() {
        // Unlike the defense cut, this lasts the whole exposure even after the first hit. Example:
        // loss 0.3 gives 1.3.
        return isExposed() ? 1.0 + counterExposedDefenseControlLoss : 1.0;
    }

    @Override
    public boolean hasCounterExposedFirstHit() {
        return isExposed() && counterExposedFirstHit;
    }

    @Override
    public boolean isPerfectCounterExposed() {
        return hasCounterExposedFirstHit() && counterExposedPerfect;
    }

    @Override
    public boolean isPerfectCounterExposedBy(@Nullable LivingEntity entity) {
        // True only for the entity whose id was stored with an armed perfect counter; a null
        // entity or stored id gives false.
        return entity != null
                && isPerfectCounterExposed()
                && counterExposedSourceEntityId != null
                && counterExposedSourceEntityId.equals(entity.m_20148_());
    }

    @Override
    public void consumeCounterExposedFirstHit() {
        // Exposure time and loss stay, so the stamina damage multiplier still applies.
        counterExposedFirstHit = false;
        counterExposedSourceEntityId = null;
        counterExposedPerfect = false;
    }

    @Override
    public boolean canExpose() {
        return exposedCooldownTicks <= 0;
    }

    @Override
    public void startExposedCooldown(int ticks) {
        // Only lengthens the cooldown.
        exposedCooldownTicks = Math.max(exposedCooldownTicks, ticks);
    }

    @Override
    public long getLastCombatGameTime() {
        return lastCombatGameTime;
    }

    @Override
    public void markCombat(LivingEntity entity) {
        // Without a level, the previous combat time is kept.
        if (entity.m_9236_() != null) lastCombatGameTime = entity.m_9236_().m_46467_();
    }

    @Override
    public boolean isBodyDownedLatched() {
        return bodyDownedLatched;
    }

    @Override
    public void setBodyDownedLatched(boolean downed) {
        bodyDownedLatched = downed;
    }

    @Override
    public boolean isVariantInitialized() {
        return variantInitialized;
    }

    @Override
    public void setVariant(int sizeTierOrdinal, double sizeScale, double constitutionRoll, double strengthRoll, double agilityRoll) {
        this.variantInitialized = true;
        this.sizeTierOrdinal = sizeTierOrdinal;
        // Floors keep rolls positive, so the stamina formula cannot fall to zero or below.
        this.sizeScale = Math.max(0.25, sizeScale);
        this.constitutionRoll = Math.max(0.1, constitutionRoll);
        this.strengthRoll = Math.max(0.1, strengthRoll);
        this.agilityRoll = Math.max(0.1, agilityRoll);
        // Clearing the sentinels makes the next initializeIfNeeded rebuild the base with this
        // variant and refill stamina.
        baseMaxStamina = -1.0;
        stamina = -1.0;
    }

    @Override
    public void clearVariant() {
        // Already neutral: return early so stamina is not reset and refilled needlessly.
        if (!variantInitialized
                && sizeTierOrdinal == 2
                && Math.abs(sizeScale - 1.0) <= 1.0E-6
                && Math.abs(constitutionRoll - 1.0) <= 1.0E-6
                && Math.abs(strengthRoll - 1.0) <= 1.0E-6
                && Math.abs(agilityRoll - 1.0) <= 1.0E-6) {
            return;
        }
        variantInitialized = false;
        sizeTierOrdinal = 2;
        sizeScale = 1.0;
        constitutionRoll = 1.0;
        strengthRoll = 1.0;
        agilityRoll = 1.0;
        baseMaxStamina = -1.0;
        stamina = -1.0;
    }

    @Override
    public int getSizeTierOrdinal() {
        return sizeTierOrdinal;
    }

    @Override
    public double getSizeScale() {
        return sizeScale;
    }

    @Override
    public double getConstitutionRoll() {
        return constitutionRoll;
    }

    @Override
    public double getStrengthRoll() {
        return strengthRoll;
    }

    @Override
    public double getAgilityRoll() {
        return agilityRoll;
    }

    @Override
    public boolean isSpawnedFromSpawner() {
        return spawnedFromSpawner;
    }

    @Override
    public void setSpawnedFromSpawner(boolean spawnedFromSpawner) {
        this.spawnedFromSpawner = spawnedFromSpawner;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("BaseMaxStamina", baseMaxStamina);
        tag.m_128347_("Stamina", stamina);
        tag.m_128347_("RecoveryConditioningProgress", recoveryConditioningProgress);
        tag.m_128405_("RecoveryDelayTicks", recoveryDelayTicks);
        tag.m_128379_("Broken", broken);
        tag.m_128405_("WoundedLevel", woundedLevel);
        tag.m_128405_("WoundedTicks", woundedTicks);
        tag.m_128405_("BleedingLevel", bleedingLevel);
        tag.m_128405_("BleedingTicks", bleedingTicks);
        tag.m_128405_("BleedingPressure", bleedingPressure);
        tag.m_128405_("BleedingPressureDecayTicks", bleedingPressureDecayTicks);
        tag.m_128405_("ExposedTicks", exposedTicks);
        tag.m_128405_("ExposedCooldownTicks", exposedCooldownTicks);
        tag.m_128347_("CounterExposedDefenseControlLoss", counterExposedDefenseControlLoss);
        tag.m_128379_("CounterExposedFirstHit", counterExposedFirstHit);
        // The source id is written only when present; deserializeNBT then reads null.
        if (counterExposedSourceEntityId != null) {
            tag.m_128362_("CounterExposedSourceEntityId", counterExposedSourceEntityId);
        }
        tag.m_128379_("CounterExposedPerfect", counterExposedPerfect);
        tag.m_128405_("PressureStacks", pressureStacks);
        tag.m_128405_("PressureTicks", pressureTicks);
        tag.m_128405_("ExhaustedDamageFloorStacks", exhaustedDamageFloorStacks);
        tag.m_128405_("ExhaustedDamageFloorGraceTicks", exhaustedDamageFloorGraceTicks);
        tag.m_128405_("ExhaustedDamageFloorDecayTicks", exhaustedDamageFloorDecayTicks);
        tag.m_128356_("LastCombatGameTime", lastCombatGameTime);
        tag.m_128379_("VariantInitialized", variantInitialized);
        tag.m_128405_("SizeTierOrdinal", sizeTierOrdinal);
        tag.m_128347_("SizeScale", sizeScale);
        tag.m_128347_("ConstitutionRoll", constitutionRoll);
        tag.m_128347_("StrengthRoll", strengthRoll);
        tag.m_128347_("AgilityRoll", agilityRoll);
        tag.m_128379_("SpawnedFromSpawner", spawnedFromSpawner);
        tag.m_128347_("RecoveredStaminaFoodDebt", recoveredStaminaFoodDebt);
        tag.m_128379_("BodyDerivedStatusesActive", bodyDerivedStatusesActive);
        tag.m_128405_("BodyHealthCapacityHp", bodyHealthCapacityHp);
        tag.m_128347_("SystemicBloodLossHp", systemicBloodLossHp);
        tag.m_128347_("SystemicShockHp", systemicShockHp);
        tag.m_128379_("BodyDownedLatched", bodyDownedLatched);
        // Written as one below the current version while unreconciled, so prepareBodyHealth
        // reconciles again after loading.
        tag.m_128405_("BodyDamageVersion", bodyHealthReconciled ? BODY_DAMAGE_DATA_VERSION : BODY_DAMAGE_DATA_VERSION - 1);
        // Only damaged parts are saved, and the BodyParts tag is left out when none are.
        if (!bodyPartStates.isEmpty()) {
            CompoundTag bodyPartsTag = new CompoundTag();
            for (Map.Entry<BodyPart, BodyPartState> entry : bodyPartStates.entrySet()) {
                if (!entry.getValue().isPristine()) bodyPartsTag.m_128365_(entry.getKey().name(), entry.getValue().serializeNBT());
            }
            if (!bodyPartsTag.m_128456_()) tag.m_128365_("BodyParts", bodyPartsTag);
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        baseMaxStamina = tag.m_128459_("BaseMaxStamina");
        stamina = tag.m_128459_("Stamina");
        // Missing progress loads as 0; stored values are clamped to [0, 1].
        recoveryConditioningProgress = tag.m_128425_("RecoveryConditioningProgress", 6)
                ? clamp01(tag.m_128459_("RecoveryConditioningProgress"))
                : 0.0;
        recoveryDelayTicks = tag.m_128451_("RecoveryDelayTicks");
        broken = tag.m_128471_("Broken");
        woundedLevel = tag.m_128451_("WoundedLevel");
        woundedTicks = tag.m_128451_("WoundedTicks");
        bleedingLevel = tag.m_128451_("BleedingLevel");
        bleedingTicks = tag.m_128451_("BleedingTicks");
        bleedingPressure = Math.max(0, tag.m_128451_("BleedingPressure"));
        bleedingPressureDecayTicks = Math.max(0, tag.m_128451_("BleedingPressureDecayTicks"));
        exposedTicks = tag.m_128451_("ExposedTicks");
        exposedCooldownTicks = tag.m_128451_("ExposedCooldownTicks");
        // Loss is read from the current key, else from the alternate key, clamped to [0, 0.5],
        // else 0.
        counterExposedDefenseControlLoss = tag.m_128441_("CounterExposedDefenseControlLoss")
                ? Math.max(0.0, Math.min(0.5, tag.m_128459_("CounterExposedDefenseControlLoss")))
                : tag.m_128441_("CounterExposedMinimumBodyDamageRatio")
                ? Math.max(0.0, Math.min(0.5, tag.m_128459_("CounterExposedMinimumBodyDamageRatio")))
                : 0.0;
        // A saved first hit survives only with time and loss left, and perfect requires it,
        // matching the rules exposeCounter enforces.
        counterExposedFirstHit = tag.m_128471_("CounterExposedFirstHit")
                && exposedTicks > 0
                && counterExposedDefenseControlLoss > 0.0;
        counterExposedSourceEntityId = tag.m_128403_("CounterExposedSourceEntityId")
                ? tag.m_128342_("CounterExposedSourceEntityId")
                : null;
        counterExposedPerfect = tag.m_128471_("CounterExposedPerfect") && counterExposedFirstHit;
        pressureStacks = tag.m_128451_("PressureStacks");
        pressureTicks = tag.m_128451_("PressureTicks");
        exhaustedDamageFloorStacks = Math.max(0, tag.m_128451_("ExhaustedDamageFloorStacks"));
        exhaustedDamageFloorGraceTicks = Math.max(0, tag.m_128451_("ExhaustedDamageFloorGraceTicks"));
        exhaustedDamageFloorDecayTicks = Math.max(0, tag.m_128451_("ExhaustedDamageFloorDecayTicks"));
        lastCombatGameTime = tag.m_128454_("LastCombatGameTime");
        variantInitialized = tag.m_128471_("VariantInitialized");
        // Missing variant keys fall back to the neutral values clearVariant uses.
        sizeTierOrdinal = tag.m_128441_("SizeTierOrdinal") ? tag.m_128451_("SizeTierOrdinal") : 2;
        sizeScale = tag.m_128441_("SizeScale") ? tag.m_128459_("SizeScale") : 1.0;
        constitutionRoll = tag.m_128441_("ConstitutionRoll") ? tag.m_128459_("ConstitutionRoll") : 1.0;
        strengthRoll = tag.m_128441_("StrengthRoll") ? tag.m_128459_("StrengthRoll") : 1.0;
        agilityRoll = tag.m_128441_("AgilityRoll") ? tag.m_128459_("AgilityRoll") : 1.0;
        spawnedFromSpawner = tag.m_128471_("SpawnedFromSpawner");
        recoveredStaminaFoodDebt = tag.m_128441_("RecoveredStaminaFoodDebt") ? tag.m_128459_("RecoveredStaminaFoodDebt") : 0.0;
        bodyDerivedStatusesActive = tag.m_128471_("BodyDerivedStatusesActive");
        bodyHealthCapacityHp = Math.max(0, tag.m_128451_("BodyHealthCapacityHp"));
        systemicBloodLossHp = tag.m_128425_("SystemicBloodLossHp", 6)
                ? Math.max(0.0, tag.m_128459_("SystemicBloodLossHp"))
                : 0.0;
        systemicShockHp = tag.m_128425_("SystemicShockHp", 6)
                ? Math.max(0.0, tag.m_128459_("SystemicShockHp"))
                : 0.0;
        bodyDownedLatched = tag.m_128471_("BodyDownedLatched");
        // A missing version reads as 0, which also keeps the mob repair below from triggering.
        int storedBodyDamageVersion = tag.m_128425_("BodyDamageVersion", 3)
                ? tag.m_128451_("BodyDamageVersion")
                : 0;
        bodyHealthReconciled = storedBodyDamageVersion >= BODY_DAMAGE_DATA_VERSION;
        // Repair is scheduled only for stored versions 1 to 5 that carry body data;
        // prepareBodyHealth applies it only to non-players.
        repairLegacyMobBodyOnNextPrepare = storedBodyDamageVersion > 0
                && storedBodyDamageVersion < BODY_DAMAGE_DATA_VERSION
                && (tag.m_128425_("BodyParts", 10) || tag.m_128471_("BodyDerivedStatusesActive"));

        // Parts are cleared before loading, so any part absent from the tag starts pristine.
        resetBodyPartStates();
        if (tag.m_128425_("BodyParts", 10)) {
            CompoundTag bodyPartsTag = tag.m_128469_("BodyParts");
            for (BodyPart bodyPart : BodyPart.values()) {
                if (bodyPartsTag.m_128425_(bodyPart.name(), 10)) {
                    getBodyPartState(bodyPart).deserializeNBT(bodyPartsTag.m_128469_(bodyPart.name()));
                }
            }
            // Separate foot entries are folded into the matching leg.
            mergeLegacyFootState(bodyPartsTag, "LEFT_FOOT", BodyPart.LEFT_LEG);
            mergeLegacyFootState(bodyPartsTag, "RIGHT_FOOT", BodyPart.RIGHT_LEG);
            // When the flag key is absent, injured parts together with untimed statuses mean those
            // statuses came from the body.
            if (!tag.m_128441_("BodyDerivedStatusesActive") && hasBodyInjury() && (bleedingTicks < 0 || woundedTicks < 0)) {
                bodyDerivedStatusesActive = true;
            }
        } else if (!tag.m_128425_("BodyDamageVersion", 3)) {
            migrateLegacyStatusesToTorso();
        }
    }

    private void resetBodyPartStates() {
        bodyPartStates.clear();
    }

    private void mergeLegacyFootState(CompoundTag bodyPartsTag, String legacyKey, BodyPart targetLeg) {
        if (!bodyPartsTag.m_128425_(legacyKey, 10)) return;
        BodyPartState leg = getBodyPartState(targetLeg);
        BodyPartState foot = BodyPartState.fromNBT(targetLeg, bodyPartsTag.m_128469_(legacyKey));
        // Trauma keeps the worse value, bleeding adds up, and the foot's dressing is copied when
        // the leg has none or the foot's suppresses more.
        leg.setTrauma(Math.max(leg.getTrauma(), foot.getTrauma()));
        leg.setLocalBleeding(leg.getLocalBleeding() + foot.getLocalBleeding());
        if (!foot.getDressing().isEmpty()
                && (leg.getDressing().isEmpty()
                || foot.getDressing().getEffectiveSuppression() > leg.getDressing().getEffectiveSuppression())) {
            leg.setDressing(foot.getDressing().copy());
        }
    }

    private void migrateLegacyStatusesToTorso() {
        if (bleedingLevel <= 0 && woundedLevel <= 0) return;
        BodyPartState torso = getBodyPartState(BodyPart.TORSO);
        // Levels become torso damage. Example: wounded 2 and bleeding 1 give trauma 55 and
        // bleeding 12, only ever raising the torso's current values.
        double migratedTrauma = switch (clampLevel(woundedLevel)) {
            case 1 -> 30.0;
            case 2 -> 55.0;
            case 3 -> 82.0;
            default -> 0.0;
        };
        double migratedBleeding = switch (clampLevel(bleedingLevel)) {
            case 1 -> 12.0;
            case 2 -> 50.0;
            case 3 -> 100.0;
            default -> 0.0;
        };
        torso.setTrauma(Math.max(torso.getTrauma(), migratedTrauma));
        torso.setLocalBleeding(Math.max(torso.getLocalBleeding(), migratedBleeding));
        BodyDamageManager.updateDerivedStatuses(this);
    }

    private boolean hasBodyInjury() {
        for (BodyPartState state : bodyPartStates.values()) {
            if (state != null && state.hasInjury()) return true;
        }
        return false;
    }

    private void releaseBodyDerivedStatuses() {
        if (!bodyDerivedStatusesActive) return;
        // Only untimed entries (ticks -1) are cleared; timed statuses from applyBleeding or
        // applyWounded stay and decay normally.
        if (bleedingTicks < 0) {
            bleedingLevel = 0;
            bleedingTicks = 0;
            bleedingPressure = 0;
            bleedingPressureDecayTicks = 0;
        }
        if (woundedTicks < 0) {
            woundedLevel = 0;
            woundedTicks = 0;
        }
        bodyDerivedStatusesActive = false;
        // Clearing a wound can only raise max, so the clamp here just keeps the order consistent.
        clampStamina();
    }

    private void queueRecoveryFoodCost(LivingEntity entity, double recovered) {
        // Only server players pay, and only when the feature is on.
        if (!(entity instanceof ServerPlayer player) || recovered <= 0.0 || !ObviLinConfig.STAMINA_RECOVERY_FOOD_COST_ENABLED.get()) return;
        double staminaPerFoodPoint = recoveredStaminaPerFoodPoint();
        if (staminaPerFoodPoint <= 0.0 || !Double.isFinite(staminaPerFoodPoint)) return;

        recoveredStaminaFoodDebt += recovered;
        int foodCost = 0;
        // Whole food points are charged, at most 20 per call, and the rest stays as debt. Example:
        // 50 per point, debt 30 plus 25 recovered gives a cost of 1 and leaves 5.
        while (recoveredStaminaFoodDebt >= staminaPerFoodPoint && foodCost < 20) {
            recoveredStaminaFoodDebt -= staminaPerFoodPoint;
            foodCost++;
        }
        if (foodCost > 0) {
            FoodExhaustionGuard.queueFoodCost(player, foodCost);
        }
    }

    private double recoveredStaminaPerFoodPoint() {
        double baseMax = Math.max(1.0, ObviLinConfig.STAMINA_RECOVERY_FOOD_COST_BASE_MAX_STAMINA.get());
        double baseRecovered = Math.max(1.0, ObviLinConfig.STAMINA_RECOVERY_FOOD_COST_BASE_RECOVERED_STAMINA.get());
        // highMax is forced above baseMax so the log in the exponent's denominator is never 0.
        double highMax = Math.max(baseMax + 1.0E-6, ObviLinConfig.STAMINA_RECOVERY_FOOD_COST_HIGH_MAX_STAMINA.get());
        double highRecovered = Math.max(1.0, ObviLinConfig.STAMINA_RECOVERY_FOOD_COST_HIGH_RECOVERED_STAMINA.get());
        // A power curve through (baseMax, baseRecovered) and (highMax, highRecovered). Example:
        // 100→50 and 400→100 give an exponent of 0.5, so base max 200 costs one point per about
        // 70.7 stamina.
        double exponent = Math.log(highRecovered / baseRecovered) / Math.log(highMax / baseMax);
        // Uses the unmodified base max where set; bases below baseMax cost the same as baseMax.
        double scaledMaxStamina = Math.max(baseMax, baseMaxStamina > 0.0 ? baseMaxStamina : getMaxStamina());
        return baseRecovered * Math.pow(scaledMaxStamina / baseMax, exponent);
    }

    private void tickStatusDecay() {
        // Wounds step down 3→2 with 75 s, 2→1 with 30 s, then 1→0; untimed or zero timers do not
        // step.
        if (woundedTicks > 0 && --woundedTicks <= 0) {
            if (woundedLevel >= 3) {
                woundedLevel = 2;
                woundedTicks = secondsToTicks(75);
            } else if (woundedLevel == 2) {
                woundedLevel = 1;
                woundedTicks = secondsToTicks(30);
            } else {
                woundedLevel = 0;
            }
        }
        // Level-3 bleeding, untimed bleeds and unfinished timers stop here; otherwise the level
        // drops by one.
        if (bleedingLevel >= 3 || bleedingTicks <= 0 || --bleedingTicks > 0) return;
        if (bleedingLevel == 2) {
            bleedingLevel = 1;
            bleedingTicks = secondsToTicks(30);
            // Pressure is capped to the lower level so it cannot push the level straight back up.
            capBleedingPressureToCurrentLevel();
        } else {
            bleedingLevel = 0;
            capBleedingPressureToCurrentLevel();
        }
    }

    private void addBleedingPressure(int level) {
        // Hit pressure is 1, 3 or 10 by level, so one level-3 hit saturates pressure and fixes
        // level 3.
        int pressure = switch (level) {
            case 1 -> 1;
            case 2 -> 3;
            case 3 -> BLEEDING_PRESSURE_LEVEL_3_THRESHOLD;
            default -> 0;
        };
        if (pressure <= 0) return;
        bleedingPressure = Math.min(BLEEDING_PRESSURE_LEVEL_3_THRESHOLD, bleedingPressure + pressure);
        bleedingPressureDecayTicks = BLEEDING_PRESSURE_DECAY_TICKS;
    }

    private int bleedingLevelFromPressure() {
        if (bleedingPressure >= BLEEDING_PRESSURE_LEVEL_3_THRESHOLD) return 3;
        if (bleedingPressure >= BLEEDING_PRESSURE_LEVEL_2_THRESHOLD) return 2;
        // Pressure alone never yields level 1; below 5 it leaves the hit's own level.
        return 0;
    }

    private void tickBleedingPressureDecay() {
        if (bleedingPressure <= 0) {
            bleedingPressure = 0;
            bleedingPressureDecayTicks = 0;
            return;
        }
        // Pressure is frozen while bleeding is at level 3.
        if (bleedingLevel >= 3) {
            bleedingPressureDecayTicks = 0;
            return;
        }
        // Drops one point every 200 ticks. A zero counter with pressure left, as after
        // setBodyDerivedStatuses, drops a point on this very tick.
        if (bleedingPressureDecayTicks > 0 && --bleedingPressureDecayTicks > 0) return;
        bleedingPressure = Math.max(0, bleedingPressure - 1);
        bleedingPressureDecayTicks = bleedingPressure > 0 ? BLEEDING_PRESSURE_DECAY_TICKS : 0;
    }

    private void capBleedingPressureToCurrentLevel() {
        // Caps of 4, 9 and 10 keep pressure below the next level's threshold; level 0 allows none.
        int cap = switch (bleedingLevel) {
            case 1 -> BLEEDING_PRESSURE_LEVEL_2_THRESHOLD - 1;
            case 2 -> BLEEDING_PRESSURE_LEVEL_3_THRESHOLD - 1;
            case 3 -> BLEEDING_PRESSURE_LEVEL_3_THRESHOLD;
            default -> 0;
        };
        bleedingPressure = Math.min(Math.max(0, bleedingPressure), cap);
        if (bleedingPressure <= 0) bleedingPressureDecayTicks = 0;
    }

    private void clearRecoveredWounded(LivingEntity entity) {
        // Only entities outside the body system clear wounds by health, and only when not
        // bleeding.
        if (BodyDamageManager.isEligible(entity)) return;
        if (woundedLevel <= 0 || bleedingLevel > 0) return;
        double healthRatio = entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
        // Example: 16 of 20 health is exactly 0.8 and clears the wound.
        if (healthRatio >= 0.8) {
            woundedLevel = 0;
            woundedTicks = 0;
            clampStamina();
        }
    }

    private double recoveryMultiplier(LivingEntity entity) {
        double multiplier = 1.0;
        if (!bodyDerivedStatusesActive) {
            // A body-derived wound level does not slow recovery here; bleeding always does.
            // Example: wounded 2 and bleeding 1 give 0.75 × 0.9 = 0.675.
            multiplier *= switch (woundedLevel) {
                case 1 -> 0.9;
                case 2 -> 0.75;
                case 3 -> 0.6;
                default -> 1.0;
            };
        }
        multiplier *= switch (bleedingLevel) {
            case 1 -> 0.9;
            case 2 -> 0.75;
            case 3 -> 0.6;
            default -> 1.0;
        };
        multiplier *= bodyStaminaRecoveryMultiplier();
        multiplier *= StatusCombatImpairment.staminaRecoveryMultiplier(entity, this);
        multiplier *= ArmorWeightResolver.staminaRecoveryMultiplier(entity);
        return multiplier;
    }

    private double recoveryCurveMultiplier(double max) {
        // Recovery scales linearly from the full to the empty multiplier by missing stamina.
        // Example: full 0.5, empty 1.5, 25 of 100 stamina gives 1.25; a conditioning bonus of 1.2
        // then makes 1.5.
        double missingRatio = max <= 0.0 ? 0.0 : clamp01((max - stamina) / max);
        double baseCurve = ObviLinConfig.STAMINA_RECOVERY_FULL_MULTIPLIER.get()
                + (ObviLinConfig.STAMINA_RECOVERY_EMPTY_MULTIPLIER.get() - ObviLinConfig.STAMINA_RECOVERY_FULL_MULTIPLIER.get()) * missingRatio;
        double conditioning = 1.0 + getRecoveryConditioningProgress() * ObviLinConfig.STAMINA_RECOVERY_CONDITIONING_MAX_BONUS.get();
        // Never negative, so recovery cannot drain stamina.
        return Math.max(0.0, baseCurve * conditioning);
    }

    private void recordRecoveryConditioning(LivingEntity entity, double actuallySpent) {
        // Only server players gain conditioning, and gains stop once raw progress reaches 1.
        if (!(entity instanceof ServerPlayer)
                || !ObviLinConfig.ENABLE_STAMINA_RECOVERY_CONDITIONING.get()
                || actuallySpent <= 0.0
                || recoveryConditioningProgress >= 1.0) {
            return;
        }

        int previousLevel = getRecoveryConditioningLevel();
        double required = Math.max(1.0, ObviLinConfig.STAMINA_RECOVERY_CONDITIONING_STAMINA_TO_MAX.get());
        // Progress grows by spent over required. Example: 500 spent toward 10000 adds 0.05 raw.
        recoveryConditioningProgress = clamp01(recoveryConditioningProgress + actuallySpent / required);
        int currentLevel = getRecoveryConditioningLevel();
        // A message is sent only when the displayed level rises, with both bonuses as rounded
        // percentages.
        if (currentLevel > previousLevel) {
            int capacityBonus = (int) Math.round(getRecoveryConditioningProgress()
                    * ObviLinConfig.STAMINA_CONDITIONING_MAX_CAPACITY_BONUS.get() * 100.0);
            int recoveryBonus = (int) Math.round(getRecoveryConditioningProgress()
                    * ObviLinConfig.STAMINA_RECOVERY_CONDITIONING_MAX_BONUS.get() * 100.0);
            ((ServerPlayer) entity).m_5661_(Component.m_237113_(
                    "Conditioning improved " + currentLevel + "/5: capacity +" + capacityBonus
                            + "%, recovery +" + recoveryBonus + "%").m_130940_(ChatFormatting.GREEN), true);
        }
    }

    private double woundedMaxStaminaMultiplier() {
        // Body-derived wounds leave max alone; the torso multiplier covers body damage.
        if (bodyDerivedStatusesActive) return 1.0;
        return switch (woundedLevel) {
            case 1 -> 0.9;
            case 2 -> 0.8;
            case 3 -> 0.6;
            default -> 1.0;
        };
    }

    private double bodyMaxStaminaMultiplier() {
        if (!ObviLinConfig.ENABLE_BODY_DAMAGE.get()) return 1.0;
        BodyPartState torso = bodyPartStates.get(BodyPart.TORSO);
        if (torso == null) return 1.0;
        // Torso injury from 30% to 100% maps max from 1.0 down to 0.6. Example: 65% gives progress
        // 0.5 and a multiplier of 0.8.
        double injuryProgress = clamp01((torso.getInjuryPercent() - 30.0) / 70.0);
        return Math.max(0.6, 1.0 - injuryProgress * 0.4);
    }

    private double bodyStaminaRecoveryMultiplier() {
        if (!ObviLinConfig.ENABLE_BODY_DAMAGE.get()) return 1.0;
        BodyPartState torso = bodyPartStates.get(BodyPart.TORSO);
        if (torso == null) return 1.0;
        // Torso injury from 20% to 100% maps recovery from 1.0 down to 0.5, and each tourniquet
        // anywhere multiplies it by 0.96. Example: 60% with two tourniquets gives 0.75 × 0.9216 ≈
        // 0.69, floored at 0.5.
        double injuryProgress = clamp01((torso.getInjuryPercent() - 20.0) / 80.0);
        double tourniquetPenalty = 1.0;
        for (BodyPartState state : bodyPartStates.values()) {
            if (state.getDressing().getDressingType() == DressingType.TOURNIQUET) {
                tourniquetPenalty *= 0.96;
            }
        }
        return Math.max(0.5, (1.0 - injuryProgress * 0.5) * tourniquetPenalty);
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private void clampStamina() {
        // Does nothing before initialization and only ever lowers stamina.
        if (baseMaxStamina <= 0) return;
        if (stamina > getMaxStamina()) stamina = getMaxStamina();
    }

    private static int woundedBaseTicks(int level) {
        // At 20 ticks per second: 800, 1500 and 2100 ticks.
        return switch (level) {
            case 1 -> secondsToTicks(40);
            case 2 -> secondsToTicks(75);
            case 3 -> secondsToTicks(105);
            default -> 0;
        };
    }

    private static int woundedMaxTicks(int level) {
        return switch (level) {
            case 1 -> secondsToTicks(45);
            case 2 -> secondsToTicks(90);
            case 3 -> secondsToTicks(120);
            default -> 0;
        };
    }

    private static int bleedingBaseTicks(int level) {
        return switch (level) {
            case 1 -> secondsToTicks(30);
            case 2 -> secondsToTicks(60);
            // Level 3 returns -1, an untimed bleed that tickStatusDecay never counts down.
            case 3 -> -1;
            default -> 0;
        };
    }

    /**
     * Equal to the base durations, so refreshing a level-1 or level-2 bleed never goes past a
     * fresh one.
     */
    private static int bleedingMaxTicks(int level) {
        return switch (level) {
            case 1 -> secondsToTicks(30);
            case 2 -> secondsToTicks(60);
            case 3 -> -1;
            default -> 0;
        };
    }

    private static int secondsToTicks(double seconds) {
        // Rounded to whole ticks, negative values become 0. Example: 2.5 s gives 50 ticks.
        return Math.max(0, (int) Math.round(seconds * 20.0));
    }

    private static int clampLevel(int level) {
        // Levels outside 0 to 3 are clamped instead of rejected.
        return Math.max(0, Math.min(3, level));
    }
}
