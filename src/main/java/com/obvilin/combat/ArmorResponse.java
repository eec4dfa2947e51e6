package com.obvilin.combat;

import com.obvilin.config.ObviLinConfig;

/**
 * How a piece of armour meets a blow, ranked HARD > MAIL > SOFT > NONE for coverage. SHIELD is a
 * shield-like piece that stops the hit itself.
 */
public enum ArmorResponse {
    NONE,
    SOFT,
    MAIL,
    HARD,
    SHIELD;

    /** Weapon wear of one contact against this response, from the weapon_*_contact_wear config. */
    public double baseWeaponWear() {
        return switch (this) {
            case NONE -> ObviLinConfig.WEAPON_NONE_CONTACT_WEAR.get();
            case SOFT -> ObviLinConfig.WEAPON_SOFT_CONTACT_WEAR.get();
            case MAIL -> ObviLinConfig.WEAPON_MAIL_CONTACT_WEAR.get();
            case HARD -> ObviLinConfig.WEAPON_HARD_CONTACT_WEAR.get();
            case SHIELD -> ObviLinConfig.WEAPON_SHIELD_CONTACT_WEAR.get();
        };
    }
}
