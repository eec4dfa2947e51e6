/*
 * Holds one override's values; null boxed fields mean unset, while the primitive staminaMultiplier
 * is 1.0 from empty() and NaN when a user entry leaves it out.
 */
package com.obvilin.data;

/** Optional per-entity stat overrides loaded from data/<namespace>/entity_stats/. */
public record EntityStats(
        Double defense,
        Double naturalDefense,
        Double maxHealth,
        Double maxStamina,
        double staminaMultiplier,
        Boolean sizeVariants,
        String armorProfile,
        Boolean humanoid
) {
    public static EntityStats empty() {
        return new EntityStats(null, null, null, null, 1.0, null, null, null);
    }
}
