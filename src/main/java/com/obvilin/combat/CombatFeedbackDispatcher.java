/*
 * Builds a CombatFeedbackPacket and sends it on ObviLinNetwork.CHANNEL to one server player only.
 * The public methods differ in feedback type and gain: attack and received multiply intensity by
 * 1.35, guard passes impact strength unchanged, and bleeding sends fixed values with the FALLBACK
 * category. All go through send, which drops the event for a null player or a non-positive
 * intensity and attaches a tempo derived from the weapon category.
 */
package com.obvilin.combat;

import com.obvilin.network.CombatFeedbackPacket;
import com.obvilin.network.CombatFeedbackType;
import com.obvilin.network.ObviLinNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Sends combat feedback events to a player. */
public final class CombatFeedbackDispatcher {
    private static final float GLOBAL_IMPACT_GAIN = 1.35f;
    /** Sword stamina multiplier used as the unit reference for feedback tempo, kept above zero. */
    private static final double IRON_SWORD_SHAKE_REFERENCE = Math.max(1.0E-6D, WeaponCategory.SWORD.weaponWeightStaminaMultiplier());
    private CombatFeedbackDispatcher() {}

    public static void attack(ServerPlayer player, float intensity, float durationScale, float strengthScale, WeaponCategory category) {
        send(player, CombatFeedbackType.ATTACK, intensity * GLOBAL_IMPACT_GAIN, durationScale, strengthScale, category);
    }

    public static void received(ServerPlayer player, float intensity, WeaponCategory category) {
        send(player, CombatFeedbackType.RECEIVED, intensity * GLOBAL_IMPACT_GAIN, 1f, 1f, category);
    }

    public static void guard(ServerPlayer player, float impactStrength, WeaponCategory category) {
        send(player, CombatFeedbackType.GUARD, impactStrength, 1f, 1f, category);
    }

    public static void bleeding(ServerPlayer player) {
        send(player, CombatFeedbackType.BLEEDING, 1f, 1f, 1f, WeaponCategory.FALLBACK);
    }

    private static void send(ServerPlayer player, CombatFeedbackType type, float intensity, float durationScale, float strengthScale, WeaponCategory category) {
        if (player == null || intensity <= 0f) return;
        // Duration scale is kept at 0.05 or more and strength scale at 0 or more.
        CombatFeedbackPacket packet = new CombatFeedbackPacket(type, intensity, Math.max(0.05f, durationScale),
                Math.max(0f, strengthScale), feedbackTempo(category));
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Heavier weapons give a slower feedback tempo. The tempo is derived from the weapon's stamina
     * multiplier relative to the sword reference.
     */
    private static float feedbackTempo(WeaponCategory category) {
        WeaponCategory resolved = category == null ? WeaponCategory.FALLBACK : category;
        // A weapon as heavy as a sword gives tempo 1.0; four times heavier gives 0.5, raised to
        // 0.75; very light weapons end at the 1.35 cap.
        double massResponse = Math.max(0.35D, resolved.weaponWeightStaminaMultiplier() / IRON_SWORD_SHAKE_REFERENCE);
        return (float) Math.max(0.75D, Math.min(1.35D, 1.0D / Math.sqrt(massResponse)));
    }
}
