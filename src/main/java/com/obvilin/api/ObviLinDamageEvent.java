/*
 * Carries one hit's combat figures on the Forge event bus so that listeners can inspect and adjust
 * them. The inputs are fixed at construction: attacker, target, original damage, lethality,
 * penetration, the defense values, thresholds, direction, block type, weapon category and armor
 * response. Stamina damage, HP damage, the vulnerability floor, the three triggered status levels
 * and the effective hit type stay mutable. The setters keep values in range, clamping damages and
 * the floor to zero or more and levels to 0 through 3, while the constructor stores every given
 * value as is.
 */
package com.obvilin.api;

import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.WeaponCategory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.Nullable;

public class ObviLinDamageEvent extends Event {
    /**
     * May be null, since both constructors accept a null attacker; check getAttacker before using
     * it.
     */
    @Nullable private final LivingEntity attacker;
    private final LivingEntity target;
    private final float originalDamage;
    private final double lethality;
    private final double penetration;
    private final double defense;
    private final double effectiveDefense;
    private final double weaponPenetrationBias;
    private final double attackPenetrationRatio;
    private final double noDamageThreshold;
    private final double minimumDamageRatio;
    /**
     * Stamina and HP damage start from the constructor values and can be raised or lowered by
     * listeners, but never set below zero through their setters.
     */
    private double staminaDamage;
    private double hpDamage;
    /**
     * Neither constructor takes this value, so it starts at 0.0 until a listener calls
     * setVulnerabilityFloorHp.
     */
    private double vulnerabilityFloorHp;
    private final DirectionType direction;
    private final BlockType blockType;
    private final WeaponCategory weaponCategory;
    private final ArmorResponse armorResponse;
    private final boolean bleedingCapable;
    private final boolean broken;
    private final boolean exposed;
    /**
     * Both flags follow from direction alone; any direction other than BACK or SIDE leaves both
     * false, and neither can change after construction.
     */
    private final boolean backAttack;
    private final boolean sideAttack;
    /**
     * Triggered levels stay within 0 to 3 when changed through their setters.
     */
    private int triggeredShakenLevel;
    private int triggeredWoundedLevel;
    private int triggeredBleedingLevel;
    private EffectiveHitType effectiveHitType;

    /**
     * Shorter form that fills the three extra fields with defaults: WeaponCategory.FALLBACK,
     * ArmorResponse.NONE, and bleeding capable set to true.
     */
    public ObviLinDamageEvent(@Nullable LivingEntity attacker, LivingEntity target, float originalDamage, double lethality,
                                double penetration, double defense, double effectiveDefense, double weaponPenetrationBias,
                                double attackPenetrationRatio, double noDamageThreshold, double minimumDamageRatio,
                                double staminaDamage, double hpDamage, DirectionType direction, BlockType blockType,
                                boolean broken, boolean exposed, int triggeredShakenLevel, int triggeredWoundedLevel,
                                int triggeredBleedingLevel, EffectiveHitType effectiveHitType) {
        this(attacker, target, originalDamage, lethality, penetration, defense, effectiveDefense, weaponPenetrationBias,
                attackPenetrationRatio, noDamageThreshold, minimumDamageRatio, staminaDamage, hpDamage, direction,
                blockType, WeaponCategory.FALLBACK, ArmorResponse.NONE, true, broken, exposed, triggeredShakenLevel,
                triggeredWoundedLevel, triggeredBleedingLevel, effectiveHitType);
    }

    public ObviLinDamageEvent(@Nullable LivingEntity attacker, LivingEntity target, float originalDamage, double lethality,
                                double penetration, double defense, double effectiveDefense, double weaponPenetrationBias,
                                double attackPenetrationRatio, double noDamageThreshold, double minimumDamageRatio,
                                double staminaDamage, double hpDamage, DirectionType direction, BlockType blockType,
                                WeaponCategory weaponCategory, ArmorResponse armorResponse, boolean bleedingCapable,
                                boolean broken, boolean exposed, int triggeredShakenLevel, int triggeredWoundedLevel,
                                int triggeredBleedingLevel, EffectiveHitType effectiveHitType) {
        this.attacker = attacker;
        this.target = target;
        this.originalDamage = originalDamage;
        this.lethality = lethality;
        this.penetration = penetration;
        this.defense = defense;
        this.effectiveDefense = effectiveDefense;
        this.weaponPenetrationBias = weaponPenetrationBias;
        this.attackPenetrationRatio = attackPenetrationRatio;
        this.noDamageThreshold = noDamageThreshold;
        this.minimumDamageRatio = minimumDamageRatio;
        this.staminaDamage = staminaDamage;
        this.hpDamage = hpDamage;
        this.direction = direction;
        this.blockType = blockType;
        this.weaponCategory = weaponCategory;
        this.armorResponse = armorResponse;
        this.bleedingCapable = bleedingCapable;
        this.broken = broken;
        this.exposed = exposed;
        // Worked out once here from the final direction, so getDirection, isBackAttack and
        // isSideAttack always agree.
        this.backAttack = direction == DirectionType.BACK;
        this.sideAttack = direction == DirectionType.SIDE;
        this.triggeredShakenLevel = triggeredShakenLevel;
        this.triggeredWoundedLevel = triggeredWoundedLevel;
        this.triggeredBleedingLevel = triggeredBleedingLevel;
        this.effectiveHitType = effectiveHitType;
    }

    @Nullable public LivingEntity getAttacker() { return attacker; }
    public LivingEntity getTarget() { return target; }
    public float getOriginalDamage() { return originalDamage; }
    public double getLethality() { return lethality; }
    public double getPenetration() { return penetration; }
    public double getDefense() { return defense; }
    public double getEffectiveDefense() { return effectiveDefense; }
    public double getWeaponPenetrationBias() { return weaponPenetrationBias; }
    public double getAttackPenetrationRatio() { return attackPenetrationRatio; }
    public double getNoDamageThreshold() { return noDamageThreshold; }
    public double getMinimumDamageRatio() { return minimumDamageRatio; }
    public double getStaminaDamage() { return staminaDamage; }
    /**
     * Negative input becomes zero: setStaminaDamage(-2.5) stores 0.0, while 4.0 is kept.
     */
    public void setStaminaDamage(double staminaDamage) { this.staminaDamage = Math.max(0.0D, staminaDamage); }
    public double getHpDamage() { return hpDamage; }
    public void setHpDamage(double hpDamage) { this.hpDamage = Math.max(0.0D, hpDamage); }
    public double getVulnerabilityFloorHp() { return vulnerabilityFloorHp; }
    /**
     * Uses the same zero floor as the damage setters; a floor of -1.0 is stored as 0.0.
     */
    public void setVulnerabilityFloorHp(double vulnerabilityFloorHp) { this.vulnerabilityFloorHp = Math.max(0.0D, vulnerabilityFloorHp); }
    public DirectionType getDirection() { return direction; }
    public BlockType getBlockType() { return blockType; }
    public WeaponCategory getWeaponCategory() { return weaponCategory; }
    public ArmorResponse getArmorResponse() { return armorResponse; }
    public boolean isBleedingCapable() { return bleedingCapable; }
    public boolean isBroken() { return broken; }
    public boolean isExposed() { return exposed; }
    public boolean isBackAttack() { return backAttack; }
    public boolean isSideAttack() { return sideAttack; }
    public int getTriggeredShakenLevel() { return triggeredShakenLevel; }
    /**
     * Out-of-range levels are pinned rather than rejected: 5 becomes 3 and -1 becomes 0.
     */
    public void setTriggeredShakenLevel(int triggeredShakenLevel) { this.triggeredShakenLevel = clampLevel(triggeredShakenLevel); }
    public int getTriggeredWoundedLevel() { return triggeredWoundedLevel; }
    public void setTriggeredWoundedLevel(int triggeredWoundedLevel) { this.triggeredWoundedLevel = clampLevel(triggeredWoundedLevel); }
    public int getTriggeredBleedingLevel() { return triggeredBleedingLevel; }
    public void setTriggeredBleedingLevel(int triggeredBleedingLevel) { this.triggeredBleedingLevel = clampLevel(triggeredBleedingLevel); }
    public EffectiveHitType getEffectiveHitType() { return effectiveHitType; }
    /**
     * Stored without a null check, unlike the clamped setters.
     */
    public void setEffectiveHitType(EffectiveHitType effectiveHitType) { this.effectiveHitType = effectiveHitType; }

    /**
     * Pins a level to the range 0 to 3; for example, clampLevel(2) returns 2, clampLevel(7)
     * returns 3 and clampLevel(-4) returns 0.
     */
    private static int clampLevel(int level) {
        return Math.max(0, Math.min(3, level));
    }
}
