/*
 * Keeps the client's latest synced stamina and body-damage values in static fields, which update
 * writes and HUD and effect code read. update clamps each incoming value and, after the first
 * sync, counts per body part how often trauma changed, so readers can spot fresh damage by
 * comparing counters. Plain trauma getters return zero once no update has come for three seconds,
 * while the synced getters keep the last value after any sync.
 */
package com.obvilin.client;

import com.obvilin.body.BodyPart;

import java.util.EnumMap;
import java.util.Map;

public final class ClientStaminaHudState {
    private static double stamina;
    private static double maxStamina = 1.0;
    private static double baseMaxStamina = 1.0;
    private static boolean broken;
    private static int recoveryDelayTicks;
    private static double headTrauma;
    private static double torsoTrauma;
    private static double miningArmTrauma;
    private static double maxLowerLimbTrauma;
    private static double leftArmTrauma;
    private static double rightArmTrauma;
    private static double leftLegTrauma;
    private static double rightLegTrauma;
    private static double bodyHealth;
    private static double bodyMaxHealth = 20.0;
    private static boolean bodyDowned;
    private static long lastUpdateMillis;
    /**
     * True only after update has run; initializeFullIfMissing leaves it false.
     */
    private static boolean initialized;
    /**
     * Per-part counters of trauma changes; a part missing from the map counts as zero.
     */
    private static final Map<BodyPart, Integer> bodyPartChangeSequence = new EnumMap<>(BodyPart.class);

    private ClientStaminaHudState() {
    }

    public static void update(
            double stamina,
            double maxStamina,
            double baseMaxStamina,
            boolean broken,
            int recoveryDelayTicks,
            double headTrauma,
            double torsoTrauma,
            double miningArmTrauma,
            double maxLowerLimbTrauma,
            double leftArmTrauma,
            double rightArmTrauma,
            double leftLegTrauma,
            double rightLegTrauma,
            double bodyHealth,
            double bodyMaxHealth,
            boolean bodyDowned
    ) {
        double nextHeadTrauma = clampTrauma(headTrauma);
        double nextTorsoTrauma = clampTrauma(torsoTrauma);
        double nextLeftArmTrauma = clampTrauma(leftArmTrauma);
        double nextRightArmTrauma = clampTrauma(rightArmTrauma);
        double nextLeftLegTrauma = clampTrauma(leftLegTrauma);
        double nextRightLegTrauma = clampTrauma(rightLegTrauma);
        // The first sync only sets a baseline, since comparing it against the zeroed defaults
        // would count every injured part as a change. Only the six limb parts are tracked, not the
        // mining-arm or lower-limb values.
        if (initialized) {
            recordBodyPartChange(BodyPart.HEAD, ClientStaminaHudState.headTrauma, nextHeadTrauma);
            recordBodyPartChange(BodyPart.TORSO, ClientStaminaHudState.torsoTrauma, nextTorsoTrauma);
            recordBodyPartChange(BodyPart.LEFT_ARM, ClientStaminaHudState.leftArmTrauma, nextLeftArmTrauma);
            recordBodyPartChange(BodyPart.RIGHT_ARM, ClientStaminaHudState.rightArmTrauma, nextRightArmTrauma);
            recordBodyPartChange(BodyPart.LEFT_LEG, ClientStaminaHudState.leftLegTrauma, nextLeftLegTrauma);
            recordBodyPartChange(BodyPart.RIGHT_LEG, ClientStaminaHudState.rightLegTrauma, nextRightLegTrauma);
        }
        // Order matters: maxStamina is floored at 1, the base maximum is kept at least that large,
        // and stamina is clamped into [0, maxStamina], so max/baseMax never exceeds 1 in the
        // overlay. Example: max 0.4, base 0.5 and stamina 3 store 1, 1 and 1.
        ClientStaminaHudState.maxStamina = Math.max(1.0, maxStamina);
        ClientStaminaHudState.baseMaxStamina = Math.max(ClientStaminaHudState.maxStamina, baseMaxStamina);
        ClientStaminaHudState.stamina = Math.max(0.0, Math.min(ClientStaminaHudState.maxStamina, stamina));
        ClientStaminaHudState.broken = broken;
        ClientStaminaHudState.recoveryDelayTicks = Math.max(0, recoveryDelayTicks);
        ClientStaminaHudState.headTrauma = nextHeadTrauma;
        ClientStaminaHudState.torsoTrauma = nextTorsoTrauma;
        ClientStaminaHudState.miningArmTrauma = clampTrauma(miningArmTrauma);
        ClientStaminaHudState.maxLowerLimbTrauma = clampTrauma(maxLowerLimbTrauma);
        ClientStaminaHudState.leftArmTrauma = nextLeftArmTrauma;
        ClientStaminaHudState.rightArmTrauma = nextRightArmTrauma;
        ClientStaminaHudState.leftLegTrauma = nextLeftLegTrauma;
        ClientStaminaHudState.rightLegTrauma = nextRightLegTrauma;
        // Maximum health is floored at 0.1 so it stays positive before health is clamped against
        // it.
        ClientStaminaHudState.bodyMaxHealth = Math.max(0.1, bodyMaxHealth);
        ClientStaminaHudState.bodyHealth = Math.max(0.0, Math.min(ClientStaminaHudState.bodyMaxHealth, bodyHealth));
        ClientStaminaHudState.bodyDowned = bodyDowned;
        // hasRecentSync reads this stamp to age out the plain trauma getters.
        lastUpdateMillis = System.currentTimeMillis();
        initialized = true;
    }

    /**
     * Fills a full bar at the given maximum and zeroed trauma when no sync has happened yet. It
     * sets neither initialized nor lastUpdateMillis, so it applies again on each call until a real
     * update arrives.
     */
    public static void initializeFullIfMissing(double defaultMaxStamina) {
        if (initialized) {
            return;
        }
        double defaultMax = Math.max(1.0, defaultMaxStamina);
        maxStamina = defaultMax;
        baseMaxStamina = defaultMax;
        stamina = defaultMax;
        broken = false;
        recoveryDelayTicks = 0;
        headTrauma = 0.0;
        torsoTrauma = 0.0;
        miningArmTrauma = 0.0;
        maxLowerLimbTrauma = 0.0;
        leftArmTrauma = 0.0;
        rightArmTrauma = 0.0;
        leftLegTrauma = 0.0;
        rightLegTrauma = 0.0;
        bodyMaxHealth = 20.0;
        bodyHealth = 20.0;
        bodyDowned = false;
    }

    public static double stamina() {
        return stamina;
    }

    public static double maxStamina() {
        return maxStamina;
    }

    public static double baseMaxStamina() {
        return baseMaxStamina;
    }

    public static boolean broken() {
        return broken;
    }

    public static int recoveryDelayTicks() {
        return recoveryDelayTicks;
    }

    /**
     * Returns zero unless an update came within the last three seconds; a sync at t read at t plus
     * 3.5 s gives 0, while syncedHeadTrauma still gives the stored value.
     */
    public static double headTrauma() {
        return hasRecentSync() ? headTrauma : 0.0;
    }

    public static double torsoTrauma() {
        return hasRecentSync() ? torsoTrauma : 0.0;
    }

    public static double miningArmTrauma() {
        return hasRecentSync() ? miningArmTrauma : 0.0;
    }

    public static double maxLowerLimbTrauma() {
        return hasRecentSync() ? maxLowerLimbTrauma : 0.0;
    }

    public static double leftArmTrauma() {
        return hasRecentSync() ? leftArmTrauma : 0.0;
    }

    public static double rightArmTrauma() {
        return hasRecentSync() ? rightArmTrauma : 0.0;
    }

    public static double leftLegTrauma() {
        return hasRecentSync() ? leftLegTrauma : 0.0;
    }

    public static double rightLegTrauma() {
        return hasRecentSync() ? rightLegTrauma : 0.0;
    }

    /**
     * Whether any update has arrived since startup or the last reset, whatever its age.
     */
    public static boolean hasBodyDamageSync() {
        return initialized;
    }

    public static double syncedHeadTrauma() {
        return initialized ? headTrauma : 0.0;
    }

    public static double syncedTorsoTrauma() {
        return initialized ? torsoTrauma : 0.0;
    }

    public static double syncedLeftArmTrauma() {
        return initialized ? leftArmTrauma : 0.0;
    }

    public static double syncedRightArmTrauma() {
        return initialized ? rightArmTrauma : 0.0;
    }

    public static double syncedLeftLegTrauma() {
        return initialized ? leftLegTrauma : 0.0;
    }

    public static double syncedRightLegTrauma() {
        return initialized ? rightLegTrauma : 0.0;
    }

    public static boolean isBodyDowned() {
        return initialized && bodyDowned;
    }

    public static double bodyHealth() {
        return initialized ? bodyHealth : 0.0;
    }

    /**
     * Defaults to 20 before any sync, while bodyHealth defaults to 0.
     */
    public static double bodyMaxHealth() {
        return initialized ? bodyMaxHealth : 20.0;
    }

    public static int bodyPartChangeSequence(BodyPart part) {
        return bodyPartChangeSequence.getOrDefault(part, 0);
    }

    /**
     * Restores the pre-sync defaults, including an empty stamina bar and cleared change counters.
     */
    public static void reset() {
        stamina = 0.0;
        maxStamina = 1.0;
        baseMaxStamina = 1.0;
        broken = false;
        recoveryDelayTicks = 0;
        headTrauma = 0.0;
        torsoTrauma = 0.0;
        miningArmTrauma = 0.0;
        maxLowerLimbTrauma = 0.0;
        leftArmTrauma = 0.0;
        rightArmTrauma = 0.0;
        leftLegTrauma = 0.0;
        rightLegTrauma = 0.0;
        bodyHealth = 0.0;
        bodyMaxHealth = 20.0;
        bodyDowned = false;
        lastUpdateMillis = 0L;
        initialized = false;
        bodyPartChangeSequence.clear();
    }

    /**
     * With lastUpdateMillis at 0, as after reset, the difference is the whole clock value, so this
     * is false.
     */
    public static boolean hasRecentSync() {
        return System.currentTimeMillis() - lastUpdateMillis < 3_000L;
    }

    /**
     * NaN and infinities become 0, and finite values clamp into 0 to 100.
     */
    private static double clampTrauma(double trauma) {
        if (!Double.isFinite(trauma)) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(100.0, trauma));
    }

    /**
     * Differences below 0.01 are not counted; merge starts a part at 1 and adds 1 after that.
     */
    private static void recordBodyPartChange(BodyPart part, double previous, double current) {
        if (Math.abs(previous - current) >= 0.01) {
            bodyPartChangeSequence.merge(part, 1, Integer::sum);
        }
    }
}
