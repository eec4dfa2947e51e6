package com.obvilin.combat;

import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Input of CombatCalculator for one hit. A null armorResponse counts as NONE. The three modifier
 * slots (extra defense, extra penetration, shaken level) are reserved and passed as zero; the last
 * two carry the target's stamina and maximum, 1.0 of 1.0 without stamina data.
 */
public record CombatContext(@Nullable LivingEntity attacker, LivingEntity target, float originalDamage,
                            WeaponStats weaponStats, double defense, double defenseFloorBase,
                            ArmorResponse armorResponse, DirectionType direction, BlockType blockType,
                            boolean targetBroken, boolean targetExposed, double defenseModifier,
                            double penetrationModifier, int shakenLevel, double targetStamina,
                            double targetMaxStamina) {
}
