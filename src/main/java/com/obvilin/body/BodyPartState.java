package com.obvilin.body;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * Canonical per-part body state.
 *
 * <p>{@link #damageHp()} is the authoritative condition value. It is stored in
 * internal units where 1.0 HP equals 10 units, so 0.1-HP installments remain
 * lossless. The historical condition API remains as percentages over the part's
 * maximum HP; at 80% or more the part is disabled.
 *
 * <p>The old {@code trauma} methods remain as percentage compatibility helpers.
 * {@code localBleeding} and the attached {@link DressingState} are not derived
 * from condition.
 */
public final class BodyPartState {
    /**
     * Retained for source compatibility. Disabling is HP-derived through the
     * same numeric threshold.
     */
    @Deprecated
    public static final double DISABLED_TRAUMA_THRESHOLD = 80.0D;
    /**
     * Same value as the deprecated constant. isDisabled compares injuryPercent against it, so 160
     * damage units over a 200-unit maximum (80%) already counts as disabled.
     */
    public static final double DISABLED_INJURY_THRESHOLD = DISABLED_TRAUMA_THRESHOLD;

    /**
     * needsPeriodicTick compares strictly against this, so bleeding of exactly 3.0 does not by
     * itself keep the part ticking.
     */
    private static final double PERIODIC_BLEEDING_THRESHOLD = 3.000001D;
    private static final int HP_UNITS_PER_POINT = 10;

    private final BodyPart bodyPart;
    /**
     * Every writer in this class keeps this between 0 and max(1, maxHealthDeciHp).
     */
    private int damageDeciHp;
    /**
     * Zero means no capacity is attached yet. Readers treat it as one unit, so divisions and caps
     * stay defined.
     */
    private int maxHealthDeciHp;
    /**
     * Compatibility buffer for tags that only stored a trauma percentage.
     * Non-NaN only while such a value waits for a real maximum HP capacity.
     */
    private double legacyTraumaPercent = Double.NaN;
    /** Carried sub-0.1 HP of protected impact damage. */
    private double protectedImpactRemainder;
    /** Simulation tick last touched by {@link #protectedImpactRemainder}. */
    private long lastProtectedImpactGameTime = Long.MIN_VALUE;
    /** Carried sub-0.1 HP of systemic overflow damage. */
    private double systemicOverflowRemainder;
    /**
     * Sub-0.1 HP healing installment. Whole units are applied immediately to HP;
     * this remains below one unit.
     */
    private double healingRemainder;
    private double localBleeding;
    private DressingState dressing;

    public BodyPartState(BodyPart bodyPart) {
        this.bodyPart = Objects.requireNonNull(bodyPart, "bodyPart");
        this.dressing = DressingState.none(bodyPart);
    }

    public BodyPart bodyPart() {
        return bodyPart;
    }

    /** Java-bean alias for {@link #bodyPart()}. */
    public BodyPart getBodyPart() {
        return bodyPart;
    }

    /** Physical damage accumulated by this part, in HP over this part's maximum HP. */
    public double damageHp() {
        return fromUnits(damageDeciHp);
    }

    /** Java-bean alias for {@link #damageHp()}. */
    public double getDamageHp() {
        return damageHp();
    }

    /** Maximum HP capacity for this body part, at least 0.1 HP. */
    public double maxHealthHp() {
        return fromUnits(Math.max(1, maxHealthDeciHp));
    }

    /** Java-bean alias for {@link #maxHealthHp()}. */
    public double getMaxHealthHp() {
        return maxHealthHp();
    }

    /** Remaining capacity before this part reaches 100% trauma. */
    public double remainingHealthHp() {
        // Example: a maximum of 200 units with 150 units of damage leaves 5.0 HP.
        return fromUnits(Math.max(0, Math.max(1, maxHealthDeciHp) - damageDeciHp));
    }

    /** Java-bean alias for {@link #remainingHealthHp()}. */
    public double getRemainingHealthHp() {
        return remainingHealthHp();
    }

    /** Legacy trauma percentage derived from {@link #damageHp()} and {@link #maxHealthHp()}. */
    public double injuryPercent() {
        // A pending legacy percentage takes precedence over the unit ratio until
        // refreshMaxHealthHp or a unit write clears it.
        if (Double.isFinite(legacyTraumaPercent)) {
            return clamp100(legacyTraumaPercent);
        }
        return clamp100(damageDeciHp * 100.0D / Math.max(1, maxHealthDeciHp));
    }

    public double getInjuryPercent() {
        return injuryPercent();
    }

    /** Compatibility name for {@link #injuryPercent()}. */
    public double trauma() {
        return injuryPercent();
    }

    public double getTrauma() {
        return injuryPercent();
    }

    /** Sets physical damage by converting the percentage to {@link #maxHealthHp()}. */
    public void setTrauma(double traumaPercent) {
        double safe = clamp100(traumaPercent);
        // Without a capacity the percentage cannot become units, so it is parked here and damage
        // stays zero.
        if (maxHealthDeciHp <= 0) {
            legacyTraumaPercent = safe;
            damageDeciHp = 0;
            return;
        }
        legacyTraumaPercent = Double.NaN;
        damageDeciHp = percentToUnits(safe, maxHealthDeciHp);
    }

    public void addTrauma(double amount) {
        // Negative and non-finite amounts add nothing, and setTrauma clamps the sum to 0..100.
        setTrauma(injuryPercent() + Math.max(0.0D, finiteOrZero(amount)));
    }

    public void reduceTrauma(double amount) {
        setTrauma(injuryPercent() - Math.max(0.0D, finiteOrZero(amount)));
    }

    /**
     * Applies a new maximum HP capacity. A pending legacy percentage is converted
     * to damage against the new maximum, and damage is capped at that maximum.
     */
    public void refreshMaxHealthHp(double newMaxHealthHp) {
        int newMax = Math.max(1, toUnits(newMaxHealthHp));
        // Converted before the capacity is replaced, so the percentage is measured against the new
        // maximum. A pending 50% with a 30 HP maximum becomes 150 units.
        if (Double.isFinite(legacyTraumaPercent)) {
            damageDeciHp = percentToUnits(legacyTraumaPercent, newMax);
            legacyTraumaPercent = Double.NaN;
        }
        maxHealthDeciHp = newMax;
        // Damage above a smaller new maximum is cut down to that maximum.
        damageDeciHp = Math.max(0, Math.min(damageDeciHp, maxHealthDeciHp));
    }

    /** Sets physical damage directly, capped at the body part's maximum HP. */
    public void setDamageHp(double damageHp) {
        legacyTraumaPercent = Double.NaN;
        damageDeciHp = Math.max(0, Math.min(toUnits(damageHp), Math.max(1, maxHealthDeciHp)));
        // Clearing the carry at zero damage keeps a leftover healing fraction from applying to
        // later damage.
        if (damageDeciHp == 0) {
            healingRemainder = 0.0D;
        }
    }

    public void addDamageHp(double amount) {
        applyDamageHp(amount);
    }

    /** Adds physical condition and returns the amount actually accepted after the 100% HP ceiling. */
    public double applyDamageHp(double amount) {
        int requested = toUnits(amount);
        if (requested <= 0) {
            return 0.0D;
        }
        int before = damageDeciHp;
        // A part with no capacity yet still accepts up to one unit. Example: maximum 200, damage
        // 190, a request of 3.0 HP (30 units) accepts 10 units and returns 1.0.
        int capacity = Math.max(0, Math.max(1, maxHealthDeciHp) - damageDeciHp);
        damageDeciHp += Math.min(requested, capacity);
        // Any write of real units discards a pending legacy percentage.
        legacyTraumaPercent = Double.NaN;
        return fromUnits(damageDeciHp - before);
    }

    /**
     * Adds protected impact damage to the carried remainder and returns the whole
     * 0.1-HP installments. The sub-0.1 remainder is carried only while impacts
     * follow each other within 100 ticks.
     *
     * @return damage in whole 0.1-HP installments
     */
    public double consumeProtectedImpactDamageHp(double damageHp, long gameTime) {
        if (!Double.isFinite(damageHp) || damageHp <= 0.0D) {
            return 0.0D;
        }
        // The carry restarts when there was no earlier impact, when game time ran backwards, or
        // after a gap of more than 100 ticks. A gap of exactly 100 still carries.
        if (lastProtectedImpactGameTime == Long.MIN_VALUE
                || gameTime < lastProtectedImpactGameTime
                || gameTime - lastProtectedImpactGameTime > 100L) {
            protectedImpactRemainder = 0.0D;
        }
        lastProtectedImpactGameTime = gameTime;

        double total = protectedImpactRemainder + damageHp;
        // The small epsilon lets a sum that lands a hair below a whole unit still count that unit.
        // Example: a carry of 0.07 plus 0.05 HP gives 1 unit, returns 0.1 and keeps 0.02.
        int applyUnits = (int) Math.floor(total * HP_UNITS_PER_POINT + 1.0E-6D);
        double applied = fromUnits(Math.max(0, applyUnits));
        // Capped below one unit, so float error can never leave a whole installment sitting in the
        // carry.
        protectedImpactRemainder = Math.max(0.0D, Math.min(0.099999D, total - applied));
        return applied;
    }

    /** Carried sub-0.1 HP of protected impact damage. */
    public double getProtectedImpactRemainder() {
        return Math.max(0.0D, protectedImpactRemainder);
    }

    /** Drops the carried remainder once no protected impact followed within 100 ticks. */
    public void expireProtectedImpact(long gameTime) {
        // Unlike the consume path, this also forgets the last impact time, so the next impact
        // opens a fresh window.
        if (protectedImpactRemainder > 0.0D
                && (gameTime < lastProtectedImpactGameTime
                || gameTime - lastProtectedImpactGameTime > 100L)) {
            protectedImpactRemainder = 0.0D;
            lastProtectedImpactGameTime = Long.MIN_VALUE;
        }
    }

    /**
     * Adds systemic overflow damage to its own carried remainder and returns the
     * whole 0.1-HP installments. The carrier is independent of the
     * protected-impact carrier.
     *
     * @return damage in whole 0.1-HP installments
     */
    public double consumeSystemicOverflowDamageHp(double amount) {
        if (!Double.isFinite(amount) || amount <= 0.0D) {
            return 0.0D;
        }
        // This carry has no time window. It persists until it is used or deserializeNBT resets it.
        double total = systemicOverflowRemainder + amount;
        int applyUnits = (int) Math.floor(total * HP_UNITS_PER_POINT + 1.0E-6D);
        double applied = fromUnits(Math.max(0, applyUnits));
        systemicOverflowRemainder = Math.max(0.0D, Math.min(0.099999D, total - applied));
        return applied;
    }

    public void healDamageHp(double amount) {
        restoreDamageHp(amount);
    }

    /** Removes HP condition and returns the amount actually healed after the zero-HP floor. */
    public double restoreDamageHp(double amount) {
        int requested = toUnits(amount);
        if (requested <= 0) {
            return 0.0D;
        }
        int before = damageDeciHp;
        // Healing past zero is floored, and the return value reports only what was actually
        // removed.
        damageDeciHp = Math.max(0, damageDeciHp - requested);
        legacyTraumaPercent = Double.NaN;
        if (damageDeciHp == 0) {
            healingRemainder = 0.0D;
        }
        return fromUnits(before - damageDeciHp);
    }

    /**
     * Applies positive healing in 0.1-HP installments. Existing sub-0.1 carry is
     * added to the incoming amount first; only whole installments enter
     * {@link #restoreDamageHp(double)}. At full health the carry is dropped.
     */
    public void applyHealingHp(double amount) {
        applyHealingHpAndGet(amount);
    }

    /** Applies healing, returns actual restored HP, and cancels a full-health carry. */
    public double applyHealingHpAndGet(double amount) {
        // Non-finite and non-positive amounts are ignored. With no damage the carry is dropped as
        // well.
        if (!Double.isFinite(amount) || amount <= 0.0D || damageDeciHp <= 0) {
            if (damageDeciHp <= 0) {
                healingRemainder = 0.0D;
            }
            return 0.0D;
        }
        healingRemainder += amount;
        int wholeUnits = (int) Math.floor(healingRemainder * HP_UNITS_PER_POINT + 1.0E-6D);
        if (wholeUnits <= 0) {
            return 0.0D;
        }
        double wholeAmount = fromUnits(wholeUnits);
        // Must run before restoreDamageHp, which zeroes the carry once damage reaches zero.
        // Subtracting afterwards would leave the carry negative.
        healingRemainder -= wholeAmount;
        double actuallyRestored = restoreDamageHp(wholeAmount);
        // Healing that hit the zero floor drops the carry. Example: 2 units of damage and 0.35 HP
        // of healing restore 0.2 HP, and the rest is not kept.
        if (actuallyRestored + 1.0E-6D < wholeAmount) {
            healingRemainder = 0.0D;
        }
        return actuallyRestored;
    }

    public double localBleeding() {
        return localBleeding;
    }

    public double getLocalBleeding() {
        return localBleeding;
    }

    public void setLocalBleeding(double localBleeding) {
        // Stored bleeding always stays within 0..100; non-finite input becomes 0.
        this.localBleeding = clamp100(localBleeding);
    }

    public void addLocalBleeding(double amount) {
        setLocalBleeding(localBleeding + Math.max(0.0D, finiteOrZero(amount)));
    }

    public void reduceLocalBleeding(double amount) {
        setLocalBleeding(localBleeding - Math.max(0.0D, finiteOrZero(amount)));
    }

    public DressingState dressing() {
        return dressing;
    }

    public DressingState getDressing() {
        return dressing;
    }

    public void setDressing(DressingState dressing) {
        // A dressing that belongs to another part is never attached; this part gets an empty
        // dressing instead.
        if (dressing == null || dressing.bodyPart() != bodyPart) {
            this.dressing = DressingState.none(bodyPart);
        } else {
            this.dressing = dressing;
        }
    }

    public DressingState removeDressing() {
        // The caller receives a copy of the removed dressing, and the part keeps a fresh empty
        // one.
        DressingState removed = dressing.copy();
        dressing = DressingState.none(bodyPart);
        return removed;
    }

    public boolean isDisabled() {
        return injuryPercent() >= DISABLED_INJURY_THRESHOLD;
    }

    public double effectiveLocalBleeding() {
        // Raw bleeding scaled by the unsuppressed fraction. Example: 50 bleeding under 0.6
        // suppression gives 20.
        return localBleeding * (1.0D - dressing.effectiveSuppression());
    }

    public double getEffectiveLocalBleeding() {
        return effectiveLocalBleeding();
    }

    public boolean hasInjury() {
        return injuryPercent() > 0.0D || localBleeding > 0.0D;
    }

    /** Dressings and carried impact remainders count as persistent state. */
    public boolean isPristine() {
        return !hasInjury() && dressing.isEmpty() && protectedImpactRemainder <= 1.0E-6D;
    }

    public boolean hasActiveTreatment() {
        return dressing.isActive();
    }

    /**
     * Whether the periodic service must visit this part: bleeding above the
     * threshold, an active dressing, or a carried impact remainder.
     */
    public boolean needsPeriodicTick() {
        // Uses the same 1e-6 tolerance as isPristine, so a carried impact remainder keeps the part
        // ticking until expireProtectedImpact drops it.
        return localBleeding > PERIODIC_BLEEDING_THRESHOLD
                || dressing.isActive()
                || protectedImpactRemainder > 1.0E-6D;
    }

    public boolean tickDressing(long gameTime) {
        return dressing.tick(gameTime, localBleeding);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("BodyPart", bodyPart.name());
        // Units are written only once a capacity exists. Otherwise the pending percentage is kept
        // under "Trauma", so it survives a save made before sizing.
        if (maxHealthDeciHp > 0) {
            tag.m_128405_("DamageDeciHp", damageDeciHp);
            tag.m_128405_("MaxHealthDeciHp", maxHealthDeciHp);
        } else if (Double.isFinite(legacyTraumaPercent)) {
            tag.m_128347_("Trauma", clamp100(legacyTraumaPercent));
        }
        tag.m_128347_("LocalBleeding", localBleeding);
        // Zero carries, and the impact time that goes with the impact carry, are left out of the
        // tag.
        if (healingRemainder > 0.0D) {
            tag.m_128347_("HealingRemainder", healingRemainder);
        }
        if (protectedImpactRemainder > 0.0D) {
            tag.m_128347_("ProtectedImpactRemainder", protectedImpactRemainder);
            tag.m_128356_("LastProtectedImpactGameTime", lastProtectedImpactGameTime);
        }
        if (systemicOverflowRemainder > 0.0D) {
            tag.m_128347_("SystemicOverflowRemainder", systemicOverflowRemainder);
        }
        tag.m_128365_("Dressing", dressing.serializeNBT());
        return tag;
    }

    public CompoundTag save() {
        return serializeNBT();
    }

    public void deserializeNBT(CompoundTag tag) {
        // Every field is reset first, so a reused instance keeps nothing from earlier state, even
        // when the tag is null.
        damageDeciHp = 0;
        maxHealthDeciHp = 0;
        legacyTraumaPercent = Double.NaN;
        healingRemainder = 0.0D;
        protectedImpactRemainder = 0.0D;
        systemicOverflowRemainder = 0.0D;
        lastProtectedImpactGameTime = Long.MIN_VALUE;
        if (tag == null) {
            setLocalBleeding(0.0D);
            dressing = DressingState.none(bodyPart);
            return;
        }
        // 99 = any numeric tag, 4 = long, 10 = compound
        if (tag.m_128425_("DamageDeciHp", 99)) {
            // Deci-HP keys take precedence over whole-HP keys, which take precedence over a bare
            // percentage. Capacity is at least one unit, and damage is capped to it.
            maxHealthDeciHp = Math.max(1, tag.m_128451_("MaxHealthDeciHp"));
            damageDeciHp = Math.max(0, Math.min(tag.m_128451_("DamageDeciHp"), maxHealthDeciHp));
        } else if (tag.m_128425_("DamageHp", 99)) {
            // Whole-HP values are scaled by ten into units.
            maxHealthDeciHp = Math.max(1, tag.m_128451_("MaxHealthHp") * HP_UNITS_PER_POINT);
            damageDeciHp = Math.max(0, Math.min(tag.m_128451_("DamageHp") * HP_UNITS_PER_POINT, maxHealthDeciHp));
        } else {
            // Tags that only stored a percentage keep it until the part's real
            // maximum HP is attached.
            legacyTraumaPercent = clamp100(tag.m_128459_("Trauma"));
        }
        setLocalBleeding(tag.m_128459_("LocalBleeding"));
        // Carries read back are held below one unit, the same as at runtime.
        healingRemainder = Math.max(0.0D, Math.min(0.099999D, tag.m_128459_("HealingRemainder")));
        protectedImpactRemainder = Math.max(0.0D, Math.min(0.099999D, tag.m_128459_("ProtectedImpactRemainder")));
        systemicOverflowRemainder = Math.max(0.0D,
                Math.min(0.099999D, tag.m_128459_("SystemicOverflowRemainder")));
        lastProtectedImpactGameTime = tag.m_128425_("LastProtectedImpactGameTime", 4)
                ? tag.m_128454_("LastProtectedImpactGameTime") : Long.MIN_VALUE;
        dressing = tag.m_128425_("Dressing", 10)
                ? DressingState.fromNBT(tag.m_128469_("Dressing"), bodyPart)
                : DressingState.none(bodyPart);
        // A stored dressing that names another part is discarded.
        if (dressing.bodyPart() != bodyPart) {
            dressing = DressingState.none(bodyPart);
        }
    }

    public static BodyPartState fromNBT(CompoundTag tag) {
        // TORSO is passed as the fallback part, including for a null tag.
        BodyPart part = BodyPart.fromName(tag == null ? "" : tag.m_128461_("BodyPart"), BodyPart.TORSO);
        return fromNBT(part, tag);
    }

    public static BodyPartState fromNBT(BodyPart expectedPart, CompoundTag tag) {
        // A null expected part becomes TORSO.
        BodyPartState state = new BodyPartState(expectedPart == null ? BodyPart.TORSO : expectedPart);
        state.deserializeNBT(tag);
        return state;
    }

    public static BodyPartState load(BodyPart expectedPart, CompoundTag tag) {
        return fromNBT(expectedPart, tag);
    }

    private static int percentToUnits(double percent, int maxHealthDeciHp) {
        if (percent <= 0.0D) {
            return 0;
        }
        // Any positive percentage yields at least one unit and never more than the capacity.
        // Example: 50% of 200 units is 100, while 0.1% of 200 rounds to 0 and is raised to 1.
        return Math.max(1, Math.min(maxHealthDeciHp,
                (int) Math.round(maxHealthDeciHp * percent / 100.0D)));
    }

    private static int toUnits(double hp) {
        if (!Double.isFinite(hp) || hp <= 0.0D) {
            return 0;
        }
        // Rounds to the nearest unit, so 0.04 HP becomes 0 and 2.66 HP becomes 27. Very large
        // values saturate at Integer.MAX_VALUE.
        return (int) Math.min((long) Integer.MAX_VALUE, Math.round(hp * HP_UNITS_PER_POINT));
    }

    private static double fromUnits(int units) {
        return Math.max(0, units) / (double) HP_UNITS_PER_POINT;
    }

    private static double clamp100(double value) {
        return Math.max(0.0D, Math.min(100.0D, finiteOrZero(value)));
    }

    private static double finiteOrZero(double value) {
        return Double.isFinite(value) ? value : 0.0D;
    }
}
