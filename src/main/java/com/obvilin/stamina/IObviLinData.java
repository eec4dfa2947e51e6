/*
 * Defines the per-entity combat and body state, saved and loaded as a CompoundTag through
 * INBTSerializable. It covers stamina and its recovery delay, pressure stacks, wounded and
 * bleeding statuses with per-body-part states, systemic blood-loss and shock reserves, exposed and
 * counter-exposed windows, and a rolled size and attribute variant. Callers such as
 * HemostasisManager fetch it through ObviLinCapabilities, call initializeIfNeeded, and then read
 * and charge values.
 */
package com.obvilin.stamina;

import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.INBTSerializable;

import org.jetbrains.annotations.Nullable;

public interface IObviLinData extends INBTSerializable<CompoundTag> {
    /**
     * HemostasisManager.start calls this before it checks bleeding level and stamina.
     */
    void initializeIfNeeded(LivingEntity entity);

    void tick(LivingEntity entity);

    void prepareBodyHealth(LivingEntity entity);

    boolean needsBodyHealthPreparation(LivingEntity entity);

    boolean needsPeriodicTick();

    /**
     * HemostasisManager compares this against getMaxStamina multiplied by config ratios, so both
     * values share one scale.
     */
    double getStamina();

    double getMaxStamina();

    double getBaseMaxStamina();

    void setBaseMaxStamina(double maxStamina);

    void setStamina(double stamina);

    int getRecoveryConditioningLevel();

    double getRecoveryConditioningProgress();

    void applyStaminaDamage(LivingEntity source, double rawDamage);

    void consumeStamina(LivingEntity entity, double cost, boolean resetRecoveryDelay);

    /**
     * By default the source label is dropped and the call falls through to the three-argument
     * form; HemostasisManager passes "manual_hemostasis_pressure" here.
     */
    default void consumeStamina(LivingEntity entity, double cost, boolean resetRecoveryDelay, String source) {
        consumeStamina(entity, cost, resetRecoveryDelay);
    }

    int getPressureStacks();

    double pressureMultiplier();

    void recordPressure(double amount);

    int getExhaustedDamageFloorStacks();

    double getExhaustedDamageFloorRatio();

    double previewExhaustedDamageFloorHit();

    double recordExhaustedDamageFloorHit();

    boolean isBroken();

    void setBroken(boolean broken);

    int getRecoveryDelayTicks();

    void setRecoveryDelayTicks(int ticks);

    String getLastStaminaChangeSource();

    double getLastStaminaChangeAmount();

    double getLastStaminaBefore();

    double getLastStaminaAfter();

    long getLastStaminaChangeGameTime();

    String getLastRecoveryDelaySource();

    int getLastRecoveryDelaySetTicks();

    int getWoundedLevel();

    int getWoundedTicks();

    boolean applyWounded(int level);

    /**
     * HemostasisManager treats 0 or below as not bleeding, allows one-handed pressure and shield
     * use only at 1, and handles every value of 3 or higher alike.
     */
    int getBleedingLevel();

    int getBleedingTicks();

    int getBleedingPressure();

    boolean applyBleeding(int level);

    void reduceBleedingPressure(int amount);

    void reduceBleeding(int amount);

    void reduceWounded(int amount);

    Map<BodyPart, BodyPartState> getBodyPartStates();

    BodyPartState getBodyPartState(BodyPart part);

    void setBodyDerivedStatuses(int woundedLevel, int bleedingLevel, int bleedingPressure);

    double getSystemicBloodLossHp();

    double addSystemicBloodLossHp(double amount, double maxReserve);

    double restoreSystemicBloodLossHp(double amount);

    double getSystemicShockHp();

    double addSystemicShockHp(double amount, double maxReserve);

    double restoreSystemicShockHp(double amount);

    boolean isExposed();

    void expose(int ticks);

    void exposeCounter(int ticks, double defenseControlLoss, @Nullable UUID attackerId, boolean perfect);

    /**
     * Shorthand for a counter exposure with no attacker that is not perfect.
     */
    default void exposeCounter(int ticks, double defenseControlLoss) {
        exposeCounter(ticks, defenseControlLoss, null, false);
    }

    double getCounterExposedDefenseMultiplier();

    double getCounterExposedStaminaDamageMultiplier();

    boolean hasCounterExposedFirstHit();

    boolean isPerfectCounterExposed();

    boolean isPerfectCounterExposedBy(@Nullable LivingEntity attacker);

    void consumeCounterExposedFirstHit();

    boolean canExpose();

    void startExposedCooldown(int ticks);

    long getLastCombatGameTime();

    void markCombat(LivingEntity entity);

    boolean isBodyDownedLatched();

    void setBodyDownedLatched(boolean downed);

    boolean isVariantInitialized();

    void setVariant(int sizeTierOrdinal, double sizeScale, double constitutionRoll, double strengthRoll, double agilityRoll);

    void clearVariant();

    int getSizeTierOrdinal();

    double getSizeScale();

    double getConstitutionRoll();

    double getStrengthRoll();

    double getAgilityRoll();

    boolean isSpawnedFromSpawner();

    void setSpawnedFromSpawner(boolean fromSpawner);
}
