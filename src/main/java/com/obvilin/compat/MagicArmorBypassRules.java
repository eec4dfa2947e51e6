package com.obvilin.compat;

import java.util.Locale;

import net.minecraft.world.damagesource.DamageSource;

/**
 * Recognises spell damage from the damage type id and says how much of it passes armour. Such
 * damage stays out of the weapon pipeline: the bypassing share ignores defense and the rest is
 * reduced by it. Pure and cheap, it runs at the hurt and the damage stage.
 */
public final class MagicArmorBypassRules {
    /** Words in a damage type id (namespace or path) that mark it as magic. */
    private static final String[] MAGIC_WORDS = {"magic", "spell", "arcane", "mana", "sorcery"};
    /** Magic splits evenly: half passes armour, half meets defense. */
    private static final double MAGIC_ARMOR_BYPASS_RATIO = 0.5D;

    private MagicArmorBypassRules() {
    }

    /** 0..1; 0 for anything not known as magic. */
    public static double getArmorBypassRatio(DamageSource source) {
        return isKnownMagicDamage(source) ? MAGIC_ARMOR_BYPASS_RATIO : 0.0D;
    }

    public static boolean isKnownMagicDamage(DamageSource source) {
        if (source == null) {
            return false;
        }
        String id = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString().toLowerCase(Locale.ROOT))
                .orElse("");
        for (String word : MAGIC_WORDS) {
            if (id.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
