/*
 * Gives eligible non-player creatures a random size tier and scale plus constitution, strength and
 * agility rolls, and keeps them in the entity's ObviLin capability data. These values become
 * MULTIPLY_TOTAL attribute modifiers with fixed UUIDs, so reapplying a modifier replaces it
 * instead of stacking. initializeVariant rolls once, rebuilds the modifiers from the stored values
 * and syncs a VariantSyncPacket; forceSizeScale overwrites the stored values. The multiplier
 * getters derive combat factors from the same data and return 1 whenever hasActiveVariant fails.
 * Eligibility is rechecked on every query, so config or tag changes take effect without clearing
 * stored data.
 */
package com.obvilin.entity;

import com.obvilin.combat.BossProfileResolver;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.data.ObviLinTags;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.VariantSyncPacket;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

public final class EntityVariantManager {
    /**
     * Fixed ids let applyMultiplier remove the previous modifier by id before adding the new one,
     * and let removeModifier find it later.
     */
    private static final UUID HEALTH_MODIFIER = UUID.fromString("4d6d4a9f-fb29-40db-a5e5-6e21da57f8de");
    private static final UUID MOVEMENT_MODIFIER = UUID.fromString("3aa0f050-b1b9-48a2-9339-bca9537c8b2c");
    private static final UUID ATTACK_DAMAGE_MODIFIER = UUID.fromString("ccfb3128-5cc8-4aa5-aa4d-dbb75dcda020");
    private static final UUID ATTACK_SPEED_MODIFIER = UUID.fromString("6ac082b9-70f2-4ded-bd21-035b4a57ab89");
    private static final UUID KNOCKBACK_RESISTANCE_MODIFIER = UUID.fromString("13d787ee-1b74-4e75-a1c4-5ac117ec2e1a");

    private EntityVariantManager() {
    }

    /**
     * Does nothing for players or when entity.m_9236_().f_46443_ is true. Ineligible entities lose
     * their stored variant and all five modifiers. Eligible entities roll only once, then have
     * their modifiers rebuilt from the stored rolls on every call, so repeated calls reproduce the
     * same stats.
     */
    public static void initializeVariant(LivingEntity entity) {
        if (entity.m_9236_().f_46443_ || entity instanceof Player) {
            return;
        }
        if (!isSizeVariantEligible(entity)) {
            ObviLinCapabilities.get(entity).ifPresent(data -> data.clearVariant());
            removeAttributeModifiers(entity);
            return;
        }
        ObviLinCapabilities.get(entity).ifPresent(data -> {
            if (!data.isVariantInitialized()) {
                rollVariant(entity, data);
            }
            applyAttributeModifiers(entity, data.getSizeScale(), data.getConstitutionRoll(), data.getStrengthRoll(), data.getAgilityRoll());
            entity.m_6210_();
            syncToTracking(entity, data);
        });
    }

    /**
     * Clamps the request to 0.25–8 (for example, 12 becomes 8) and records it under the HUGE tier
     * ordinal whatever the scale. It sets all three rolls to a neutral 1.0. It returns false when
     * the entity is null, ineligible, the flag is set, or no capability data exists.
     */
    public static boolean forceSizeScale(LivingEntity entity, double requestedScale) {
        if (entity == null || entity.m_9236_().f_46443_ || !isSizeVariantEligible(entity)) {
            return false;
        }
        double scale = Math.max(0.25D, Math.min(8.0D, requestedScale));
        return ObviLinCapabilities.get(entity).map(data -> {
            data.setVariant(SizeTier.HUGE.ordinal(), scale, 1.0D, 1.0D, 1.0D);
            applyAttributeModifiers(entity, scale, 1.0D, 1.0D, 1.0D);
            entity.m_6210_();
            syncToTracking(entity, data);
            return true;
        }).orElse(false);
    }

    /**
     * Sends the same packet as syncToTracking, but only to the given player, and only when the
     * variant is active.
     */
    public static void syncToPlayer(LivingEntity entity, ServerPlayer player) {
        ObviLinCapabilities.get(entity)
                .filter(data -> hasActiveVariant(entity, data))
                .ifPresent(data -> ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet(entity, data)));
    }

    /**
     * Equals the attack-damage multiplier: scale^1.25 × strength. For example, scale 2 with
     * strength 1.1 gives 2.378 × 1.1 ≈ 2.62.
     */
    public static double lethalityMultiplier(LivingEntity entity) {
        return ObviLinCapabilities.get(entity)
                .filter(data -> hasActiveVariant(entity, data))
                .map(data -> Math.pow(data.getSizeScale(), 1.25D) * data.getStrengthRoll())
                .orElse(1.0D);
    }

    /**
     * Linear in scale times strength; for example, scale 1.5 with strength 0.9 gives 1.35.
     */
    public static double penetrationMultiplier(LivingEntity entity) {
        return ObviLinCapabilities.get(entity)
                .filter(data -> hasActiveVariant(entity, data))
                .map(data -> Math.pow(data.getSizeScale(), 1.0D) * data.getStrengthRoll())
                .orElse(1.0D);
    }

    /**
     * DROP_EXPONENT is read from config on every call, so changes apply immediately.
     */
    public static double dropMultiplier(LivingEntity entity) {
        return ObviLinCapabilities.get(entity)
                .filter(data -> hasActiveVariant(entity, data))
                .map(data -> Math.pow(data.getSizeScale(), ObviLinConfig.DROP_EXPONENT.get()))
                .orElse(1.0D);
    }

    /**
     * Weighted geometric mean of seven size ratios; the hp, lethality, movement and attack-speed
     * ratios match the modifier formulas. The weights sum to 1.0, so a neutral entity scores
     * exactly 1. For example, scale 2 with all rolls at 1 gives 2^0.9485 ≈ 1.93.
     */
    public static double combatScore(LivingEntity entity) {
        return ObviLinCapabilities.get(entity)
                .filter(data -> hasActiveVariant(entity, data))
                .map(data -> {
                    double s = data.getSizeScale();
                    double constitution = data.getConstitutionRoll();
                    double strength = data.getStrengthRoll();
                    double agility = data.getAgilityRoll();
                    double hpRatio = Math.pow(s, 1.7D) * constitution;
                    double staminaRatio = Math.pow(s, 1.2D) * constitution;
                    double lethalityRatio = Math.pow(s, 1.25D) * strength;
                    double penetrationRatio = Math.pow(s, 1.0D) * strength;
                    double defenseRatio = Math.pow(s, 0.30D);
                    double moveRatio = Math.pow(s, -1.10D) * agility;
                    double attackSpeedRatio = Math.pow(s, -0.85D) * agility;
                    return Math.pow(hpRatio, 0.22D)
                            * Math.pow(staminaRatio, 0.20D)
                            * Math.pow(lethalityRatio, 0.20D)
                            * Math.pow(penetrationRatio, 0.14D)
                            * Math.pow(defenseRatio, 0.14D)
                            * Math.pow(moveRatio, 0.05D)
                            * Math.pow(attackSpeedRatio, 0.05D);
                })
                .orElse(1.0D);
    }

    /**
     * Uninitialised data never scales. When entity.m_9236_().f_46443_ is true, the eligibility
     * check is skipped and initialisation alone decides.
     */
    public static boolean shouldScaleDimensions(LivingEntity entity, IObviLinData data) {
        if (!data.isVariantInitialized()) {
            return false;
        }
        return entity.m_9236_().f_46443_ || isSizeVariantEligible(entity);
    }

    /**
     * The order matters: the config switch, players, the excluded tag, boss profiles and the two
     * fixed entity types all reject before any per-entity override is read. An override therefore
     * cannot re-enable them; without an override, the SIZE_VARIANT_ENTITIES tag decides.
     */
    public static boolean isSizeVariantEligible(LivingEntity entity) {
        if (!ObviLinConfig.ENABLE_SIZE_VARIANTS.get()) {
            return false;
        }
        if (entity instanceof Player) {
            return false;
        }
        if (entity.m_6095_().m_204039_(ObviLinTags.EXCLUDED_ENTITIES)
                || BossProfileResolver.hasProfile(entity)
                || entity.m_6095_() == EntityType.f_20496_
                || entity.m_6095_() == EntityType.f_20565_) {
            return false;
        }
        Optional<Boolean> override = EntityStatOverrideLoader.sizeVariants(entity);
        if (override.isPresent()) {
            return override.get();
        }
        return entity.m_6095_().m_204039_(ObviLinTags.SIZE_VARIANT_ENTITIES);
    }

    /**
     * Draws the tier, then a scale for that tier, then constitution, strength and agility in that
     * order, all from the RandomSource returned by entity.m_217043_().
     */
    private static void rollVariant(LivingEntity entity, IObviLinData data) {
        RandomSource random = entity.m_217043_();
        SizeTier tier = SizeTier.roll(random);
        double scale = tier.rollScale(random);
        data.setVariant(tier.ordinal(), scale, rollPercent(random), rollPercent(random), rollPercent(random));
    }

    /**
     * Broadcasts with TRACKING_ENTITY_AND_SELF, and only for active variants, so ineligible
     * entities send nothing.
     */
    private static void syncToTracking(LivingEntity entity, IObviLinData data) {
        if (!hasActiveVariant(entity, data)) {
            return;
        }
        ObviLinNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet(entity, data));
    }

    private static VariantSyncPacket packet(LivingEntity entity, IObviLinData data) {
        return new VariantSyncPacket(
                entity.m_19879_(),
                data.getSizeTierOrdinal(),
                data.getSizeScale(),
                data.getConstitutionRoll(),
                data.getStrengthRoll(),
                data.getAgilityRoll()
        );
    }

    /**
     * Computes 90 plus random.m_188503_(21), divided by 100; for example, a draw of 15 yields
     * 1.05.
     */
    private static double rollPercent(RandomSource random) {
        return (90 + random.m_188503_(21)) / 100.0D;
    }

    /**
     * Each exponent sets how one stat follows size. For example, 2× size gives 2^1.7 ≈ 3.25× on
     * the size health modifier, before the constitution roll. Movement and attack speed use
     * negative exponents, so they fall as size grows.
     */
    private static void applyAttributeModifiers(LivingEntity entity, double sizeScale, double constitutionRoll, double strengthRoll, double agilityRoll) {
        applyMultiplier(entity, Attributes.f_22276_, HEALTH_MODIFIER, "ObviLin size health", Math.pow(sizeScale, 1.7D) * constitutionRoll);
        applyMultiplier(entity, Attributes.f_22279_, MOVEMENT_MODIFIER, "ObviLin size movement", Math.pow(sizeScale, -1.10D) * agilityRoll);
        applyMultiplier(entity, Attributes.f_22281_, ATTACK_DAMAGE_MODIFIER, "ObviLin size attack damage", Math.pow(sizeScale, 1.25D) * strengthRoll);
        applyMultiplier(entity, Attributes.f_22278_, KNOCKBACK_RESISTANCE_MODIFIER, "ObviLin size knockback resistance", Math.pow(sizeScale, 1.40D));
        applyAttackSpeed(entity, sizeScale, agilityRoll);
    }

    /**
     * Attack speed is applied last and on its own, so an IllegalArgumentException here skips only
     * this modifier; the other four are already in place.
     */
    private static void applyAttackSpeed(LivingEntity entity, double sizeScale, double agilityRoll) {
        try {
            applyMultiplier(entity, Attributes.f_22283_, ATTACK_SPEED_MODIFIER, "ObviLin size attack speed", Math.pow(sizeScale, -0.85D) * agilityRoll);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Turns a multiplier into a MULTIPLY_TOTAL amount of multiplier − 1 (1.3 becomes 0.3).
     * Entities lacking the attribute are skipped.
     */
    private static void applyMultiplier(LivingEntity entity, Attribute attribute, UUID id, String name, double multiplier) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // Keep the current health fraction when max health changes
        double healthRatio = 1.0D;
        if (attribute == Attributes.f_22276_) {
            // Read before the modifier is swapped. The divisor is floored at 1 to avoid division
            // by zero, and the fraction is clamped to 0–1.
            healthRatio = Math.max(0.0D, Math.min(1.0D, entity.m_21223_() / Math.max(1.0D, entity.m_21233_())));
        }
        // Removing first makes reapplication replace rather than accumulate; a near-neutral
        // multiplier within 1e-6 then leaves no modifier at all.
        instance.m_22120_(id);
        double amount = multiplier - 1.0D;
        if (Math.abs(amount) > 1.0E-6D) {
            instance.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (attribute == Attributes.f_22276_) {
            // Reapplies the saved fraction to the new maximum; for example, 10 of 20 becomes 32.5
            // of 65 after a 3.25× multiplier.
            entity.m_21153_((float) Math.min(entity.m_21233_(), entity.m_21233_() * healthRatio));
        }
    }

    /**
     * Needs both stored initialisation and current eligibility, so every getter and sync falls
     * back to neutral once an entity becomes excluded or the feature is switched off.
     */
    private static boolean hasActiveVariant(LivingEntity entity, IObviLinData data) {
        return data.isVariantInitialized() && isSizeVariantEligible(entity);
    }

    private static void removeAttributeModifiers(LivingEntity entity) {
        // Only the health modifier passes clampHealth true.
        removeModifier(entity, Attributes.f_22276_, HEALTH_MODIFIER, true);
        removeModifier(entity, Attributes.f_22279_, MOVEMENT_MODIFIER, false);
        removeModifier(entity, Attributes.f_22281_, ATTACK_DAMAGE_MODIFIER, false);
        removeModifier(entity, Attributes.f_22283_, ATTACK_SPEED_MODIFIER, false);
        removeModifier(entity, Attributes.f_22278_, KNOCKBACK_RESISTANCE_MODIFIER, false);
        entity.m_6210_();
    }

    private static void removeModifier(LivingEntity entity, Attribute attribute, UUID id, boolean clampHealth) {
        AttributeInstance instance = entity.m_21051_(attribute);
        // Returns without changes when instance.m_22111_(id) yields null, so calling this on a
        // never-modified entity is harmless.
        if (instance == null || instance.m_22111_(id) == null) {
            return;
        }
        instance.m_22120_(id);
        if (clampHealth) {
            entity.m_21153_(Math.min(entity.m_21223_(), entity.m_21233_()));
            entity.m_6210_();
        }
    }

}
