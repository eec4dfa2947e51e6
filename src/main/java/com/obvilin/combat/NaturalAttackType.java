/*
 * Sorts a creature's natural attacks into fixed profiles that scale damage and carry penetration,
 * bleeding, stamina, stun and armour-transfer values. resolve picks a profile from entity-type
 * tags in a fixed priority order, then from slime size or the IronGolem class, then from
 * substrings of the class name, and falls back to UNARMED. scaleDamage applies the profile's
 * multiplier and cap, with a lower cap for iron golems.
 */
package com.obvilin.combat;

import com.obvilin.data.ObviLinTags;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Slime;

/**
 * Constructor argument order: damage multiplier, damage cap, penetration, bleeding, stamina, stun,
 * hard-armour transfer ratio, rigid-armour transfer.
 */
public enum NaturalAttackType {
    /**
     * An infinite cap with multiplier 1 means scaleDamage passes damage through unchanged apart
     * from flooring at zero.
     */
    NONE(1.00D, Double.POSITIVE_INFINITY, 0.00D, false, 1.00D, 1.00D, 0.00D, false),
    LIGHT_CONTACT(1.00D, 0.35D, 0.08D, false, 0.65D, 0.50D, 0.10D, false),
    UNARMED(1.00D, 2.00D, 0.12D, false, 1.00D, 1.00D, 0.15D, false),
    BITE_CLAW(1.15D, 1.40D, 0.22D, true, 1.05D, 0.85D, 0.05D, false),
    HEAVY_IMPACT(1.50D, 1.20D, 0.20D, false, 1.65D, 1.50D, 0.45D, true),
    CRUSHING_BLOW(1.80D, 2.50D, 0.35D, false, 2.25D, 2.00D, 0.65D, true);

    private final double damageMultiplier;
    private final double damageCap;
    private final double penetrationRatio;
    private final boolean bleedingCapable;
    private final double staminaMultiplier;
    private final double stunMultiplier;
    private final double hardArmorImpactTransferRatio;
    private final boolean transfersThroughRigidArmor;

    NaturalAttackType(
        double damageMultiplier,
        double damageCap,
        double penetrationRatio,
        boolean bleedingCapable,
        double staminaMultiplier,
        double stunMultiplier,
        double hardArmorImpactTransferRatio,
        boolean transfersThroughRigidArmor
    ) {
        this.damageMultiplier = damageMultiplier;
        this.damageCap = damageCap;
        this.penetrationRatio = penetrationRatio;
        this.bleedingCapable = bleedingCapable;
        this.staminaMultiplier = staminaMultiplier;
        this.stunMultiplier = stunMultiplier;
        this.hardArmorImpactTransferRatio = hardArmorImpactTransferRatio;
        this.transfersThroughRigidArmor = transfersThroughRigidArmor;
    }

    /**
     * Negative input is floored to 0, multiplied, then capped, e.g. HEAVY_IMPACT with 1.0 gives
     * 1.5, capped to 1.2; an IronGolem's CRUSHING_BLOW with 1.2 gives 2.16, capped to min(1.8,
     * 2.5) = 1.8.
     */
    public double scaleDamage(double normalizedDamage, LivingEntity attacker) {
        double scaled = Math.max(0.0D, normalizedDamage) * this.damageMultiplier;
        double cap = attacker instanceof IronGolem ? Math.min(1.8D, this.damageCap) : this.damageCap;
        return Math.min(cap, scaled);
    }

    public double penetrationRatio() {
        return this.penetrationRatio;
    }

    public boolean bleedingCapable() {
        return this.bleedingCapable;
    }

    public double staminaMultiplier() {
        return this.staminaMultiplier;
    }

    public double stunMultiplier() {
        return this.stunMultiplier;
    }

    public double hardArmorImpactTransferRatio() {
        return this.hardArmorImpactTransferRatio;
    }

    public boolean transfersThroughRigidArmor() {
        return this.transfersThroughRigidArmor;
    }

    /**
     * The switch has no default, so adding a constant fails to compile until it is placed in one
     * branch.
     */
    public boolean supportsKnockback() {
        return switch (this) {
            case NONE, LIGHT_CONTACT -> false;
            case UNARMED, BITE_CLAW, HEAVY_IMPACT, CRUSHING_BLOW -> true;
        };
    }

    /**
     * A null attacker gets UNARMED, not NONE. Tags are checked before any class test, and the
     * first matching tag wins, so an entity in several tags gets the earliest one listed.
     */
    public static NaturalAttackType resolve(LivingEntity attacker) {
        if (attacker == null) {
            return UNARMED;
        }

        if (attacker.m_6095_().m_204039_(ObviLinTags.NATURAL_ATTACK_CRUSHING_BLOW)) {
            return CRUSHING_BLOW;
        }
        if (attacker.m_6095_().m_204039_(ObviLinTags.NATURAL_ATTACK_HEAVY_IMPACT)) {
            return HEAVY_IMPACT;
        }
        if (attacker.m_6095_().m_204039_(ObviLinTags.NATURAL_ATTACK_BITE_CLAW)) {
            return BITE_CLAW;
        }
        if (attacker.m_6095_().m_204039_(ObviLinTags.NATURAL_ATTACK_LIGHT_CONTACT)) {
            return LIGHT_CONTACT;
        }
        if (attacker.m_6095_().m_204039_(ObviLinTags.NATURAL_ATTACK_UNARMED)) {
            return UNARMED;
        }

        if (attacker instanceof Slime slime) {
            // Slimes with m_33632_ of 4 or more hit as HEAVY_IMPACT, smaller ones (e.g. 1 or 2) as
            // LIGHT_CONTACT.
            return slime.m_33632_() >= 4 ? HEAVY_IMPACT : LIGHT_CONTACT;
        }

        if (attacker instanceof IronGolem) {
            return CRUSHING_BLOW;
        }

        // Fall back to matching the entity's class name.
        String name = attacker.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        // Substring checks run in this order, so a class name matching several groups takes the
        // earlier one, e.g. one containing both "dragon" and "snake" becomes CRUSHING_BLOW.
        if (containsAny(name, "warden", "irongolem", "iron_golem", "titan", "dragon")) {
            return CRUSHING_BLOW;
        }
        if (containsAny(name, "ravager", "hoglin", "zoglin", "rhinoceros", "hippo", "mammoth")) {
            return HEAVY_IMPACT;
        }
        if (containsAny(name, "silverfish", "endermite", "mite", "larva")) {
            return LIGHT_CONTACT;
        }
        if (containsAny(name, "spider", "wolf", "bear", "lion", "tiger", "panther", "crocodile", "alligator", "shark", "serpent", "snake", "raptor")) {
            return BITE_CLAW;
        }

        return UNARMED;
    }

    /**
     * Stops at the first needle found; with no needles it returns false.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
