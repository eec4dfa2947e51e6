/*
 * Supplies boss-specific defense, damage, stamina, wound, bleeding and health values for an
 * entity. A profile from BossProfileLoader for the entity's type takes priority; otherwise two
 * entity types have built-in profiles and every other type gets BossProfile.defaultProfile.
 * Optional values come back as empty OptionalDouble when the profile's boxed field is null, so
 * callers can keep their own fallback.
 */
package com.obvilin.combat;

import com.obvilin.data.BossProfile;
import com.obvilin.data.BossProfileLoader;

import java.util.Locale;
import java.util.OptionalDouble;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class BossProfileResolver {
    private BossProfileResolver() {
    }

    public static double defenseOverride(LivingEntity entity, double fallbackDefense) {
        return defenseOverrideValue(entity).orElse(fallbackDefense);
    }

    /**
     * The perched multiplier applies only while isDragonPerched is true; example: defense 30 with
     * a multiplier of 0.5 gives 15 while perched and 30 otherwise.
     */
    public static OptionalDouble defenseOverrideValue(LivingEntity entity) {
        BossProfile profile = profile(entity);
        if (profile.defense() == null) {
            return OptionalDouble.empty();
        }
        double value = profile.defense() * (isDragonPerched(entity) ? profile.perchedDefenseMultiplier() : 1.0D);
        return OptionalDouble.of(value);
    }

    public static double damageTakenMultiplier(LivingEntity entity) {
        return profile(entity).damageTakenMultiplier();
    }

    public static double staminaDamageTakenMultiplier(LivingEntity entity) {
        return profile(entity).staminaDamageTakenMultiplier();
    }

    public static double woundedThresholdMultiplier(LivingEntity entity) {
        return profile(entity).woundedThresholdMultiplier();
    }

    public static double bleedingMultiplier(LivingEntity entity) {
        return profile(entity).bleedingMultiplier();
    }

    public static OptionalDouble maxHealthOverride(LivingEntity entity) {
        Double maxHealth = profile(entity).maxHealth();
        return maxHealth == null ? OptionalDouble.empty() : OptionalDouble.of(maxHealth);
    }

    public static OptionalDouble finalStaminaOverride(LivingEntity entity) {
        Double finalStamina = profile(entity).finalStamina();
        return finalStamina == null ? OptionalDouble.empty() : OptionalDouble.of(finalStamina);
    }

    public static double staminaMultiplier(LivingEntity entity) {
        return profile(entity).staminaMultiplier();
    }

    /**
     * True for a loaded profile or either built-in entity type; other types still get a profile
     * from profile(), but it is the default one.
     */
    public static boolean hasProfile(LivingEntity entity) {
        return BossProfileLoader.get(entity.m_6095_()).isPresent()
                || entity.m_6095_() == EntityType.f_20496_
                || entity.m_6095_() == EntityType.f_20565_;
    }

    private static BossProfile profile(LivingEntity entity) {
        // Looked up on every call, so changes in the loader's data take effect at once with no
        // cache to clear.
        return BossProfileLoader.get(entity.m_6095_()).orElseGet(() -> builtinProfile(entity));
    }

    private static BossProfile builtinProfile(LivingEntity entity) {
        if (entity.m_6095_() == EntityType.f_20496_) {
            return new BossProfile(0.0D, 1.0D, 1.0D, 0.9D, 3.0D, 0.0D, 50.0D, 448.0D, 3.0D);
        }
        if (entity.m_6095_() == EntityType.f_20565_) {
            return new BossProfile(30.0D, 1.0D, 1.0D, 0.85D, 2.0D, 0.0D, 100.0D, 358.0D, 2.4D);
        }
        return BossProfile.defaultProfile();
    }

    // Reads the current phase reflectively; entities without a phase manager count as not perched
    private static boolean isDragonPerched(LivingEntity entity) {
        try {
            var getPhaseManager = entity.getClass().getMethod("getPhaseManager");
            Object phaseManager = getPhaseManager.invoke(entity);
            var getCurrentPhase = phaseManager.getClass().getMethod("getCurrentPhase");
            Object phase = getCurrentPhase.invoke(phaseManager);
            String text = String.valueOf(phase).toLowerCase(Locale.ROOT);
            return text.contains("sitting") || text.contains("landing");
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
