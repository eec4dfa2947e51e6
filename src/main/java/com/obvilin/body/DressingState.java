package com.obvilin.body;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * Type and continuously varying state of one body-part dressing.
 *
 * <p>Application time is retained together with accumulated blood saturation,
 * dirty state, effectiveness and the removable flag. A removed dressing is
 * represented by {@link DressingType#NONE} and cleared fields.</p>
 */
public final class DressingState {
    /** Full saturation scale, independent of bleeding magnitude. */
    private static final double MAX_SATURATION = 100.0D;

    private final BodyPart bodyPart;
    private DressingType dressingType;
    /** Server ticks left, 0 expired, and -1 for tourniquets that persist without timeout. */
    private int remainingTicks;
    private long appliedGameTime;
    /** 0 dry, 100 saturated. Independent of the stored bleeding value. */
    private double bloodSaturation;
    private boolean dirty;
    /** Stored product effectiveness before saturation and dirt are applied. */
    private double effectiveness;
    private boolean removable;

    public DressingState(BodyPart bodyPart) {
        this(bodyPart, DressingType.NONE, 0, 0L, 0.0D, false, 0.0D, false);
    }

    /** Creates a fresh dressing at the type's default duration and base effectiveness, with no retained blood. */
    public DressingState(BodyPart bodyPart, DressingType dressingType, long appliedGameTime) {
        this(bodyPart, dressingType, dressingType == null ? 0 : dressingType.defaultDurationTicks(),
                appliedGameTime, 0.0D, false,
                dressingType == null ? 0.0D : dressingType.baseEffectiveness(),
                dressingType != null && dressingType.isRemovable());
    }

    public DressingState(BodyPart bodyPart, DressingType dressingType, int remainingTicks,
                         long appliedGameTime, double bloodSaturation, boolean dirty,
                         double effectiveness, boolean removable) {
        this.bodyPart = Objects.requireNonNull(bodyPart, "bodyPart");
        this.dressingType = dressingType == null ? DressingType.NONE : dressingType;
        // Normalized against the resolved type rather than the argument, so a null type gives 0.
        this.remainingTicks = normalizeDuration(this.dressingType, remainingTicks);
        this.appliedGameTime = Math.max(0L, appliedGameTime);
        this.bloodSaturation = clamp(bloodSaturation, 0.0D, MAX_SATURATION);
        this.dirty = dirty;
        this.effectiveness = clamp01(effectiveness);
        // NONE is never removable, whatever the argument says.
        this.removable = this.dressingType != DressingType.NONE && removable;
        // A type the part cannot carry, such as a tourniquet on an ineligible part, leaves the
        // dressing fully cleared.
        if (!this.dressingType.canApplyTo(bodyPart)) {
            clear();
        }
    }

    /** Empty dressing for the given part. */
    public static DressingState none(BodyPart bodyPart) {
        return new DressingState(bodyPart);
    }

    /** Factory for a freshly applied dressing. */
    public static DressingState create(BodyPart bodyPart, DressingType dressingType, long appliedGameTime) {
        return new DressingState(bodyPart, dressingType, appliedGameTime);
    }

    public BodyPart bodyPart() {
        return bodyPart;
    }

    /** Java-bean alias for {@link #bodyPart()}. */
    public BodyPart getBodyPart() {
        return bodyPart;
    }

    public DressingType dressingType() {
        return dressingType;
    }

    /** Short alias for {@link #dressingType()}. */
    public DressingType type() {
        return dressingType;
    }

    /** Java-bean alias. */
    public DressingType getDressingType() {
        return dressingType;
    }

    public int remainingTicks() {
        return remainingTicks;
    }

    /** Java-bean alias for {@link #remainingTicks()}. */
    public int getRemainingTicks() {
        return remainingTicks;
    }

    public void setRemainingTicks(int remainingTicks) {
        this.remainingTicks = normalizeDuration(dressingType, remainingTicks);
    }

    public long appliedGameTime() {
        return appliedGameTime;
    }

    /** Java-bean alias for {@link #appliedGameTime()}. */
    public long getAppliedGameTime() {
        return appliedGameTime;
    }

    /** Accumulated saturation on a 0..100 scale. */
    public double bloodSaturation() {
        return bloodSaturation;
    }

    /** Java-bean alias for {@link #bloodSaturation()}. */
    public double getBloodSaturation() {
        return bloodSaturation;
    }

    public void setBloodSaturation(double bloodSaturation) {
        this.bloodSaturation = clamp(bloodSaturation, 0.0D, MAX_SATURATION);
    }

    public boolean dirty() {
        return dirty;
    }

    /** Java-bean alias for {@link #dirty()}. */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public double effectiveness() {
        return effectiveness;
    }

    /** Java-bean alias for {@link #effectiveness()}. */
    public double getEffectiveness() {
        return effectiveness;
    }

    public void setEffectiveness(double effectiveness) {
        this.effectiveness = clamp01(effectiveness);
    }

    public boolean removable() {
        return removable;
    }

    /** Java-bean alias for {@link #removable()}. */
    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = dressingType != DressingType.NONE && removable;
    }

    public boolean isEmpty() {
        return dressingType == DressingType.NONE;
    }

    /** A timed non-empty dressing whose duration is now exhausted. */
    public boolean isExpired() {
        // Tourniquets at -1 never count as expired.
        return !isEmpty() && remainingTicks == 0;
    }

    /** Whether this dressing can still apply its suppression. */
    public boolean isActive() {
        // A duration of -1 counts as active, so an untimed tourniquet suppresses until it is
        // removed or its effectiveness reaches zero.
        return !isEmpty() && remainingTicks != 0 && effectiveness > 0.0D;
    }

    /**
     * Fraction of bleeding suppressed by this dressing. Saturation lowers it
     * (slightly for tourniquets, quadratically for other dressings), and a
     * dirty dressing keeps 65% of it.
     */
    public double effectiveSuppression() {
        if (!isActive()) {
            return 0.0D;
        }
        double saturation = clamp01(bloodSaturation / MAX_SATURATION);
        double saturationFactor = switch (dressingType) {
            // Example: a tourniquet at 0.97 effectiveness and full saturation keeps 0.97 × 0.92 ≈
            // 0.892.
            case TOURNIQUET -> 1.0D - 0.08D * saturation;
            case NONE -> 0.0D;
            // Example: a linen bandage at 0.58 effectiveness and saturation 50 keeps 0.58 × 0.775
            // ≈ 0.45, or about 0.29 when dirty.
            default -> 1.0D - 0.90D * saturation * saturation;
        };
        double contaminationFactor = dirty ? 0.65D : 1.0D;
        return clamp01(effectiveness * saturationFactor * contaminationFactor);
    }

    public double getEffectiveSuppression() {
        return effectiveSuppression();
    }

    /**
     * Advances one tick using the raw local bleeding before suppression.
     * Counts down timed dressings, absorbs blood while active, and marks
     * non-tourniquet dressings dirty when saturated to 86 or expired.
     *
     * @return whether any state changed
     */
    public boolean tick(double rawLocalBleeding) {
        if (isEmpty()) {
            return false;
        }
        boolean changed = false;
        // Captured before the countdown, so a dressing on its last tick still absorbs blood on
        // that tick.
        boolean wasActive = isActive();
        // Untimed (-1) and expired (0) dressings are not counted down.
        if (remainingTicks > 0) {
            remainingTicks--;
            changed = true;
        }
        if (wasActive && rawLocalBleeding > 0.0D && bloodSaturation < MAX_SATURATION) {
            double added = clamp01(rawLocalBleeding / 100.0D)
                    * dressingType.saturationPerTickAtMaximumBleeding()
                    * Math.max(0.1D, effectiveSuppression());
            if (added > 0.0D) {
                bloodSaturation = Math.min(MAX_SATURATION, bloodSaturation + added);
                changed = true;
            }
        }
        // Tourniquets never become dirty. An untimed -1 duration never passes the zero test.
        if (!dirty && dressingType != DressingType.TOURNIQUET
                && (bloodSaturation >= 86.0D || remainingTicks == 0)) {
            dirty = true;
            changed = true;
        }
        return changed;
    }

    /** Same as {@link #tick(double)}; {@code gameTime} is unused. */
    public boolean tick(long gameTime, double rawLocalBleeding) {
        return tick(rawLocalBleeding);
    }

    /** Elapsed simulation interval since application, for display or diagnostics. */
    public long elapsedTicks(long gameTime) {
        // Never negative, even when game time is earlier than the application time.
        return Math.max(0L, gameTime - appliedGameTime);
    }

    /** Removes all dressing material and residual state from this part. */
    public void clear() {
        dressingType = DressingType.NONE;
        remainingTicks = 0;
        appliedGameTime = 0L;
        bloodSaturation = 0.0D;
        dirty = false;
        effectiveness = 0.0D;
        removable = false;
    }

    public DressingState copy() {
        // Goes through the constructor, so duration and flags are normalized again.
        return new DressingState(bodyPart, dressingType, remainingTicks, appliedGameTime,
                bloodSaturation, dirty, effectiveness, removable);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("BodyPart", bodyPart.name());
        tag.m_128359_("DressingType", dressingType.name());
        tag.m_128405_("RemainingTicks", remainingTicks);
        tag.m_128356_("AppliedGameTime", appliedGameTime);
        tag.m_128347_("BloodSaturation", bloodSaturation);
        tag.m_128379_("Dirty", dirty);
        tag.m_128347_("Effectiveness", effectiveness);
        tag.m_128379_("Removable", removable);
        return tag;
    }

    public CompoundTag save() {
        return serializeNBT();
    }

    public static DressingState fromNBT(CompoundTag tag) {
        return fromNBT(tag, BodyPart.TORSO);
    }

    public static DressingState fromNBT(CompoundTag tag, BodyPart fallbackPart) {
        BodyPart safeFallback = fallbackPart == null ? BodyPart.TORSO : fallbackPart;
        // A null tag gives an empty dressing on the fallback part.
        if (tag == null || tag.m_128456_()) {
            return none(safeFallback);
        }

        BodyPart part = BodyPart.fromName(tag.m_128461_("BodyPart"), safeFallback);
        // An unknown type name resolves to NONE, which the constructor then clears.
        DressingType type = DressingType.fromName(tag.m_128461_("DressingType"), DressingType.NONE);
        int defaultTicks = type.defaultDurationTicks();
        // Missing fields fall back to the dressing type's defaults.
        int remaining = tag.m_128441_("RemainingTicks") ? tag.m_128451_("RemainingTicks") : defaultTicks;
        long appliedGameTime = Math.max(0L, tag.m_128454_("AppliedGameTime"));
        double saturation = clamp(tag.m_128459_("BloodSaturation"), 0.0D, MAX_SATURATION);
        boolean dirty = tag.m_128471_("Dirty");
        double effectiveness = tag.m_128441_("Effectiveness")
                ? clamp01(tag.m_128459_("Effectiveness")) : type.baseEffectiveness();
        boolean removable = tag.m_128441_("Removable")
                ? tag.m_128471_("Removable") : type.isRemovable();
        return new DressingState(part, type, remaining, appliedGameTime, saturation, dirty,
                effectiveness, removable);
    }

    public static DressingState load(CompoundTag tag, BodyPart fallbackPart) {
        return fromNBT(tag, fallbackPart);
    }

    private static int normalizeDuration(DressingType type, int durationTicks) {
        if (type == DressingType.NONE) {
            return 0;
        }
        if (durationTicks < 0) {
            // A negative duration means untimed only for tourniquets; any other type becomes
            // expired.
            return type == DressingType.TOURNIQUET ? -1 : 0;
        }
        // Non-negative durations are kept as given, tourniquets included.
        return durationTicks;
    }

    private static double clamp01(double value) {
        return clamp(value, 0.0D, 1.0D);
    }

    private static double clamp(double value, double min, double max) {
        if (!Double.isFinite(value)) {
            // Non-finite values map to the lower bound.
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
