/*
 * Declares the mod's common settings as one ForgeConfigSpec. The static initializer walks a single
 * shared builder through named sections: it comments and pushes a path, defines typed values with
 * defaults and ranges, and pops back. Definition order therefore fixes the key layout of the
 * config file, and SPEC is built only after the last value is defined. Other code reads the public
 * static handles with get(). When a config event arrives for this spec, onLoad replaces specific
 * exact stored values with fixed replacements and saves the file for each group it changed. It
 * then has the weapon and armor override loaders reparse their list entries.
 */
package com.obvilin.config;

import com.obvilin.ObviLinMod;
import com.obvilin.data.ArmorStatOverrideLoader;
import com.obvilin.data.WeaponStatOverrideLoader;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "iron_and_blood", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ObviLinConfig {
    /**
     * Single builder used by the whole static initializer; it also holds the current section path
     * between push and pop. It must stay declared above the static block. Static initializers run
     * in source order, so placing it below would leave BUILDER null at the first comment call and
     * class initialization would fail.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Master switches for the combat section, all seven defaulting to true. These are live handles
     * rather than plain booleans, so callers read the current setting through get() each time
     * instead of copying it once.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_LETHALITY_PENETRATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_STAMINA;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DIRECTIONAL_DEFENSE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_WEAPON_GUARDING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BROKEN_STATE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_EXPOSED;
    public static final ForgeConfigSpec.BooleanValue ENABLE_STATUS_EFFECTS;

    /**
     * Body-damage values live under the body_damage section. The two flags are independent:
     * players and conservatively detected humanoid mobs each have their own switch.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_BODY_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HUMANOID_BODY_DAMAGE;
    /**
     * Each ratio is measured against the entity's maximum health. At defaults, head 0.10 + torso
     * 0.40 + two arms 2 × 0.05 + two legs 2 × 0.20 add up to exactly 1.00, so the six nominal
     * parts together equal the whole health pool. Each ratio may go up to 10.0 on its own, and
     * nothing in the spec keeps their sum at 1.00.
     */
    public static final ForgeConfigSpec.DoubleValue BODY_PART_HEAD_HEALTH_RATIO;
    public static final ForgeConfigSpec.DoubleValue BODY_PART_TORSO_HEALTH_RATIO;
    public static final ForgeConfigSpec.DoubleValue BODY_PART_ARM_HEALTH_RATIO;
    public static final ForgeConfigSpec.DoubleValue BODY_PART_LEG_HEALTH_RATIO;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CREATURE_HEALTH_CURVE;
    public static final ForgeConfigSpec.DoubleValue CREATURE_HEALTH_CURVE_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue CREATURE_HEALTH_CURVE_EXPONENT;
    public static final ForgeConfigSpec.BooleanValue VITAL_PART_DESTRUCTION_IS_FATAL;
    public static final ForgeConfigSpec.BooleanValue WARN_LSO_LOCALIZED_BODY_DAMAGE;
    /**
     * One coverage and one damage multiplier for each of the four generic contact regions.
     * Coverages are limited to 0..1 and multipliers to 0..4. The coverages are independent values:
     * their defaults 0.25 + 0.45 + 0.35 + 0.35 add up to 1.40, and no total is required.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_GENERIC_WEAK_POINTS;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_CRITICAL_DEFENSE_COVERAGE;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_CORE_DEFENSE_COVERAGE;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_OFFENSIVE_DEFENSE_COVERAGE;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_MOBILITY_DEFENSE_COVERAGE;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_CRITICAL_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_CORE_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_OFFENSIVE_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue WEAK_POINT_MOBILITY_DAMAGE_MULTIPLIER;

    /**
     * Raw override lines, one string per entry. The spec only checks that each element is a
     * String, so the pipe-separated fields are parsed later by the loaders that onLoad calls, not
     * here.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> WEAPON_DAMAGE_OVERRIDES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ARMOR_DEFENSE_OVERRIDES;

    /**
     * Fields for the damage section. Those created with definePercent accept only 0..1, while the
     * exponent and the full-conversion ratio use the open non-negative range.
     */
    public static final ForgeConfigSpec.DoubleValue NO_DAMAGE_THRESHOLD_MIN;
    public static final ForgeConfigSpec.DoubleValue NO_DAMAGE_THRESHOLD_MAX;
    public static final ForgeConfigSpec.DoubleValue NO_DAMAGE_THRESHOLD_EXPONENT;
    public static final ForgeConfigSpec.DoubleValue DEFENSE_FLOOR_DEFAULT;
    public static final ForgeConfigSpec.DoubleValue DEFENSE_FLOOR_EXPOSED_PLAYER;
    public static final ForgeConfigSpec.DoubleValue DEFENSE_FLOOR_EXPOSED_NORMAL;
    public static final ForgeConfigSpec.DoubleValue DEFENSE_FLOOR_EXPOSED_STRONG;
    public static final ForgeConfigSpec.DoubleValue DEFENSE_FLOOR_EXPOSED_BOSS;
    /**
     * Points of the conversion table at ratios 0.50, 0.80 and 1.00, plus the ratio at which
     * conversion is full. The defaults rise 0.35 → 0.72 → 0.92 with full conversion at 1.15. Each
     * value is range-checked on its own, so the spec does not enforce that rising order after
     * edits.
     */
    public static final ForgeConfigSpec.DoubleValue CONVERSION_AT_RATIO_050;
    public static final ForgeConfigSpec.DoubleValue CONVERSION_AT_RATIO_080;
    public static final ForgeConfigSpec.DoubleValue CONVERSION_AT_RATIO_100;
    public static final ForgeConfigSpec.DoubleValue CONVERSION_FULL_RATIO;
    public static final ForgeConfigSpec.BooleanValue AUTO_CONVERT_INTRINSIC_MOB_ARMOR;
    public static final ForgeConfigSpec.DoubleValue NATURAL_ARMOR_ATTRIBUTE_THRESHOLD;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MOB_NATURAL_DAMAGE_CURVE;
    /**
     * Natural-attack normalization values. They are placed inside the damage section even though
     * the builder comment above them reads like a separate heading, because no push happens
     * between them.
     */
    public static final ForgeConfigSpec.DoubleValue UNARMED_LOCALIZED_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MOB_NATURAL_REFERENCE_RAW_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MOB_NATURAL_REFERENCE_LOCALIZED_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MOB_NATURAL_DAMAGE_CURVE_EXPONENT;
    public static final ForgeConfigSpec.DoubleValue MOB_NATURAL_DAMAGE_CAP;
    public static final ForgeConfigSpec.DoubleValue MOB_NATURAL_IMPRECISE_HEAD_DAMAGE_CAP;

    /**
     * Penetration and lethality weights come in one pair per contact type (shield block, guard,
     * direct hit). Each default pair adds up to 1.0: 0.70 + 0.30, 0.60 + 0.40, 0.30 + 0.70. Each
     * weight is limited to 0..1 alone, so nothing keeps a pair's sum at 1.0 once a user edits one
     * side.
     */
    public static final ForgeConfigSpec.DoubleValue SHIELD_BLOCK_WEIGHT_PENETRATION;
    public static final ForgeConfigSpec.DoubleValue SHIELD_BLOCK_WEIGHT_LETHALITY;
    public static final ForgeConfigSpec.DoubleValue GUARD_WEIGHT_PENETRATION;
    public static final ForgeConfigSpec.DoubleValue GUARD_WEIGHT_LETHALITY;
    public static final ForgeConfigSpec.DoubleValue HIT_WEIGHT_PENETRATION;
    public static final ForgeConfigSpec.DoubleValue HIT_WEIGHT_LETHALITY;
    public static final ForgeConfigSpec.DoubleValue WEAPON_WEIGHT_STAMINA_EXPONENT;
    public static final ForgeConfigSpec.DoubleValue DIRECT_HIT_STAMINA_SCALE;
    public static final ForgeConfigSpec.DoubleValue SHIELD_BLOCK_STAMINA_SCALE;
    public static final ForgeConfigSpec.DoubleValue GUARD_STAMINA_SCALE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_STAMINA_ATTACK_QUALITY;
    public static final ForgeConfigSpec.DoubleValue STAMINA_ATTACK_QUALITY_EXPONENT;
    public static final ForgeConfigSpec.DoubleValue STAMINA_LETHALITY_QUALITY_MIN;
    public static final ForgeConfigSpec.DoubleValue STAMINA_PENETRATION_QUALITY_MIN;
    /**
     * Timing values in seconds, plus two thresholds in the 0..1 range. The delays come from
     * definePositive, so 0 is accepted as well as any larger number.
     */
    public static final ForgeConfigSpec.DoubleValue BROKEN_RECOVERY_DELAY_SECONDS;
    public static final ForgeConfigSpec.DoubleValue HIT_RECOVERY_DELAY_SECONDS;
    public static final ForgeConfigSpec.DoubleValue ATTACK_RECOVERY_DELAY_SECONDS;
    public static final ForgeConfigSpec.DoubleValue ACTIVE_STAMINA_RECOVERY_SUPPRESSION_SECONDS;
    public static final ForgeConfigSpec.DoubleValue BROKEN_RECOVER_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue STAMINA_DAMAGE_RESET_DELAY_THRESHOLD;
    public static final ForgeConfigSpec.BooleanValue ENABLE_EXHAUSTED_DAMAGE_FLOOR;
    public static final ForgeConfigSpec.DoubleValue EXHAUSTED_DAMAGE_FLOOR_BASE;
    public static final ForgeConfigSpec.DoubleValue EXHAUSTED_DAMAGE_FLOOR_STACK_INCREMENT;
    /**
     * Bonus-stack limits are IntValue fields with a range of 0..100, unlike the double-valued
     * neighbours. A value of 0 allows no bonus stacks.
     */
    public static final ForgeConfigSpec.IntValue EXHAUSTED_DAMAGE_FLOOR_MAX_BONUS_STACKS;
    public static final ForgeConfigSpec.DoubleValue EXHAUSTED_DAMAGE_FLOOR_STACK_WINDOW_SECONDS;
    public static final ForgeConfigSpec.DoubleValue EXHAUSTED_DAMAGE_FLOOR_DECAY_INTERVAL_SECONDS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PRESSURE;
    public static final ForgeConfigSpec.DoubleValue PRESSURE_WINDOW_SECONDS;
    public static final ForgeConfigSpec.DoubleValue PRESSURE_STACK_STAMINA_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue PRESSURE_MAX_STACKS;
    public static final ForgeConfigSpec.DoubleValue PRESSURE_MIN_STAMINA_DAMAGE_RATIO;
    /**
     * Pool and passive-recovery values. The flat rate and the per-second ratio are separate keys;
     * at the default 100-point pool, 0.16 × 100 gives the same 16 per second as the flat default.
     */
    public static final ForgeConfigSpec.DoubleValue PLAYER_BASE_MAX_STAMINA;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_RATIO_PER_SECOND;
    public static final ForgeConfigSpec.BooleanValue ENABLE_STAMINA_RECOVERY_CONDITIONING;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_EMPTY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_FULL_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_CONDITIONING_MAX_BONUS;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_CONDITIONING_STAMINA_TO_MAX;
    /**
     * Capacity bonus from conditioning, limited to 0..1. The default 0.50 matches the +50%
     * capacity named in the recovery comment of the stamina section.
     */
    public static final ForgeConfigSpec.DoubleValue STAMINA_CONDITIONING_MAX_CAPACITY_BONUS;
    public static final ForgeConfigSpec.DoubleValue EMPTY_STAMINA_MOVEMENT_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ATTACK_SPEED_STAMINA_CORRECTION;
    public static final ForgeConfigSpec.DoubleValue ATTACK_SPEED_STAMINA_EXPONENT;
    public static final ForgeConfigSpec.DoubleValue ATTACK_SPEED_STAMINA_MIN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue ATTACK_SPEED_STAMINA_MAX_MULTIPLIER;
    /**
     * Flat action costs in stamina points, per second for continuous actions (sprinting, bow
     * drawing) and per use for discrete ones (jump, dodge, crossbow reload and fire).
     */
    public static final ForgeConfigSpec.DoubleValue SPRINT_STAMINA_COST_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue JUMP_STAMINA_COST;
    public static final ForgeConfigSpec.DoubleValue DODGE_STAMINA_COST;
    /**
     * Dodge profile multipliers. The step, dash and attack variants are percents, while the charge
     * variant may exceed 1 because its default is 1.25.
     */
    public static final ForgeConfigSpec.DoubleValue DODGE_STEP_STAMINA_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DODGE_SPECIAL_DASH_STAMINA_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DODGE_ATTACK_STAMINA_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DODGE_CHARGE_STAMINA_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue BOW_DRAW_STAMINA_COST_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue CROSSBOW_RELOAD_STAMINA_COST;
    public static final ForgeConfigSpec.DoubleValue CROSSBOW_FIRE_STAMINA_COST;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MOVEMENT_STAMINA_COSTS;
    /**
     * Switches and cost scales for the three external stamina integrations, under compat_stamina.
     * Two mirror keys carry a _to_iron_blood suffix that the field names lack.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_EXTERNAL_STAMINA_COMPAT;
    public static final ForgeConfigSpec.BooleanValue HIDE_EXTERNAL_STAMINA_HUDS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PARAGLIDER_STAMINA_COMPAT;
    public static final ForgeConfigSpec.BooleanValue PREFER_PARAGLIDER_STAMINA_BUS;
    public static final ForgeConfigSpec.BooleanValue MIRROR_PARAGLIDER_STAMINA;
    public static final ForgeConfigSpec.DoubleValue PARAGLIDER_IMPORTED_COST_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PARCOOL_STAMINA_COMPAT;
    public static final ForgeConfigSpec.BooleanValue MIRROR_PARCOOL_STAMINA;
    public static final ForgeConfigSpec.DoubleValue PARCOOL_ACTION_COST_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue PARCOOL_FAST_RUN_COST_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue PARCOOL_FAST_SWIM_COST_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue PARCOOL_WALL_RUN_COST_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue PARCOOL_SLIDE_COST_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue PARCOOL_LOW_INTENSITY_COST_PER_SECOND;
    public static final ForgeConfigSpec.BooleanValue ENABLE_EPICFIGHT_STAMINA_COMPAT;
    public static final ForgeConfigSpec.BooleanValue MIRROR_EPICFIGHT_STAMINA;
    public static final ForgeConfigSpec.DoubleValue EPICFIGHT_IMPORTED_COST_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue EPICFIGHT_BASIC_ATTACK_COST_MULTIPLIER;
    /**
     * Hemostasis values: channel time in seconds and a stamina cost ratio for each bleeding level,
     * a start requirement for level III only, and a movement multiplier while channeling.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_MANUAL_HEMOSTASIS;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_BLEEDING_1_SECONDS;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_BLEEDING_2_SECONDS;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_BLEEDING_3_SECONDS;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_BLEEDING_1_COST_RATIO;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_BLEEDING_2_COST_RATIO;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_BLEEDING_3_COST_RATIO;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_BLEEDING_3_START_REQUIREMENT_RATIO;
    public static final ForgeConfigSpec.DoubleValue HEMOSTASIS_MOVEMENT_MULTIPLIER;

    /**
     * Durability baselines in abstract durability points. Armor defaults to 25000, two and a half
     * times the weapon, tool and shield baselines of 10000.
     */
    public static final ForgeConfigSpec.DoubleValue WEAPON_BASE_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue TOOL_BASE_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue ARMOR_BASE_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue SHIELD_BASE_DURABILITY;
    /**
     * Contact wear values. The five weapon contact kinds (none, soft, mail, hard, shield) match
     * the five response= options accepted in armor override entries.
     */
    public static final ForgeConfigSpec.DoubleValue WEAPON_WEAR_SCALE;
    public static final ForgeConfigSpec.DoubleValue WEAPON_NONE_CONTACT_WEAR;
    public static final ForgeConfigSpec.DoubleValue WEAPON_SOFT_CONTACT_WEAR;
    public static final ForgeConfigSpec.DoubleValue WEAPON_MAIL_CONTACT_WEAR;
    public static final ForgeConfigSpec.DoubleValue WEAPON_HARD_CONTACT_WEAR;
    public static final ForgeConfigSpec.DoubleValue WEAPON_SHIELD_CONTACT_WEAR;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEAR_SCALE;
    public static final ForgeConfigSpec.DoubleValue SHIELD_WEAR_SCALE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SYNTHETIC_DURABILITY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_EXTRA_WEAPON_WEAR;
    public static final ForgeConfigSpec.BooleanValue CROSSBOW_RELOAD_WEAR_ENABLED;

    /**
     * Spawn multipliers in 0..1, plus two flags for spawner-created mobs. Both spawner flags
     * default to false.
     */
    public static final ForgeConfigSpec.DoubleValue NIGHT_SPAWN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue STRUCTURE_SPAWN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue SPAWNER_SPAWN_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue SPAWNER_EQUIPMENT_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SPAWNER_WEAPON_ENABLED;

    /**
     * Equipment generation chances and the durability quality band, all in 0..1. DURABILITY_MIN
     * and DURABILITY_MAX are checked separately, so the spec does not guarantee that min stays at
     * or below max.
     */
    public static final ForgeConfigSpec.DoubleValue HUMANOID_ARMOR_CHANCE;
    public static final ForgeConfigSpec.DoubleValue HUMANOID_WEAPON_CHANCE;
    public static final ForgeConfigSpec.DoubleValue EQUIPMENT_DROP_CHANCE;
    public static final ForgeConfigSpec.DoubleValue DURABILITY_MIN;
    public static final ForgeConfigSpec.DoubleValue DURABILITY_MAX;
    public static final ForgeConfigSpec.BooleanValue LOW_DURABILITY_BIAS;
    public static final ForgeConfigSpec.BooleanValue USE_EPIC_KNIGHTS_IF_INSTALLED;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SIZE_VARIANTS;
    /**
     * SIZE_RANDOM_RANGE and the five single *_SCALE values are separate keys from the min/max
     * bands that follow. The default bands join end to end: 0.75–0.85, 0.85–0.95, 0.95–1.05,
     * 1.05–1.15, 1.15–1.50.
     */
    public static final ForgeConfigSpec.DoubleValue SIZE_RANDOM_RANGE;
    public static final ForgeConfigSpec.DoubleValue LITTLE_SCALE;
    public static final ForgeConfigSpec.DoubleValue SMALL_SCALE;
    public static final ForgeConfigSpec.DoubleValue NORMAL_SCALE;
    public static final ForgeConfigSpec.DoubleValue LARGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue HUGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue LITTLE_MIN_SCALE;
    public static final ForgeConfigSpec.DoubleValue LITTLE_MAX_SCALE;
    public static final ForgeConfigSpec.DoubleValue SMALL_MIN_SCALE;
    public static final ForgeConfigSpec.DoubleValue SMALL_MAX_SCALE;
    public static final ForgeConfigSpec.DoubleValue NORMAL_MIN_SCALE;
    public static final ForgeConfigSpec.DoubleValue NORMAL_MAX_SCALE;
    public static final ForgeConfigSpec.DoubleValue LARGE_MIN_SCALE;
    public static final ForgeConfigSpec.DoubleValue LARGE_MAX_SCALE;
    public static final ForgeConfigSpec.DoubleValue HUGE_MIN_SCALE;
    public static final ForgeConfigSpec.DoubleValue HUGE_MAX_SCALE;
    /**
     * Relative weights for the five size variants. The defaults 2 + 10 + 75 + 10 + 3 add up to
     * 100.
     */
    public static final ForgeConfigSpec.DoubleValue LITTLE_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue SMALL_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue NORMAL_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue LARGE_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue HUGE_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue DROP_EXPONENT;

    /**
     * Three ascending thresholds each for wounded and bleeding, in 0..1. The defaults are
     * 0.10/0.20/0.35 and 0.15/0.25/0.50, but ascending order is not enforced.
     */
    public static final ForgeConfigSpec.DoubleValue WOUNDED_THRESHOLD_1;
    public static final ForgeConfigSpec.DoubleValue WOUNDED_THRESHOLD_2;
    public static final ForgeConfigSpec.DoubleValue WOUNDED_THRESHOLD_3;
    public static final ForgeConfigSpec.DoubleValue BLEEDING_THRESHOLD_1;
    public static final ForgeConfigSpec.DoubleValue BLEEDING_THRESHOLD_2;
    public static final ForgeConfigSpec.DoubleValue BLEEDING_THRESHOLD_3;
    public static final ForgeConfigSpec.BooleanValue BLEEDING_REQUIRES_SHARP;
    public static final ForgeConfigSpec.BooleanValue SEVERE_BLEEDING_REQUIRES_TREATMENT;
    public static final ForgeConfigSpec.BooleanValue NAUSEA_PLAYERS_ONLY;
    /**
     * Bleeding rates in HP per second. The status section comment defines the pulse interval as
     * 0.1 divided by these values.
     */
    public static final ForgeConfigSpec.DoubleValue BLEEDING_DAMAGE_PER_SECOND_1;
    public static final ForgeConfigSpec.DoubleValue BLEEDING_DAMAGE_PER_SECOND_2;
    public static final ForgeConfigSpec.DoubleValue BLEEDING_DAMAGE_PER_SECOND_3;
    /**
     * Strength and Weakness scaling inputs. The step is a percent, the two high-level multipliers
     * may range from 0.01 to 10, and the penetration exponent may range from 0 to 2.
     */
    public static final ForgeConfigSpec.DoubleValue ATTACK_EFFECT_LINEAR_STEP;
    public static final ForgeConfigSpec.DoubleValue WEAKNESS_HIGH_LEVEL_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue STRENGTH_HIGH_LEVEL_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue ATTACK_EFFECT_PENETRATION_EXPONENT;

    /**
     * Recovery flags and values. Food direct healing and natural regeneration both default to off,
     * while bleeding blocking regeneration defaults to on.
     */
    public static final ForgeConfigSpec.BooleanValue NATURAL_REGEN_ENABLED;
    public static final ForgeConfigSpec.BooleanValue NATURAL_REGEN_SLOWED;
    public static final ForgeConfigSpec.DoubleValue EXTERNAL_HEALING_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue REALISTIC_NATURAL_RECOVERY_ENABLED;
    public static final ForgeConfigSpec.BooleanValue FOOD_DIRECT_HEALING;
    public static final ForgeConfigSpec.BooleanValue BLEEDING_BLOCKS_REGEN;
    public static final ForgeConfigSpec.BooleanValue DISABLE_DIRECT_FOOD_EXHAUSTION;
    public static final ForgeConfigSpec.BooleanValue STAMINA_RECOVERY_FOOD_COST_ENABLED;
    /**
     * Two anchor points for the food cost of recovering stamina, one at 100 max stamina and one at
     * 300. Each pairs a max-stamina level with how much stamina recovers per hunger point.
     */
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_FOOD_COST_BASE_MAX_STAMINA;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_FOOD_COST_BASE_RECOVERED_STAMINA;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_FOOD_COST_HIGH_MAX_STAMINA;
    public static final ForgeConfigSpec.DoubleValue STAMINA_RECOVERY_FOOD_COST_HIGH_RECOVERED_STAMINA;

    /**
     * XP reward scaling values. The minimum multiplier defaults to 2.5 and the maximum to 6.0, but
     * the spec does not enforce that the minimum stays below the maximum.
     */
    public static final ForgeConfigSpec.DoubleValue BASE_REWARD_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue MIN_XP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue MAX_XP_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue USE_COMBAT_SCORE_FOR_XP;

    /**
     * Client presentation flags. These keys are split between the hud, screen_effects and
     * world_effects sections.
     */
    public static final ForgeConfigSpec.BooleanValue STAMINA_HUD_ENABLED;
    public static final ForgeConfigSpec.BooleanValue BODY_DAMAGE_HUD_ENABLED;
    public static final ForgeConfigSpec.BooleanValue BODY_DAMAGE_HUD_INJURED_ONLY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LOW_STAMINA_SCREEN_EFFECT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LOW_HEALTH_EFFECTS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LOW_HEALTH_DARKNESS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LOW_HEALTH_VISION_SHADER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEARTBEAT_SOUND;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEARTBEAT_CAMERA_PULSE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PHYSIOLOGICAL_CAMERA_SWAY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ATTACK_CAMERA_SHAKE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RECEIVED_HIT_CAMERA_SHAKE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GUARD_CAMERA_SHAKE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLEEDING_CAMERA_TINGLE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_IMPACT_FOCUS_EFFECT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLOOD_SCREEN_SPLASHES;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEAD_BLEEDING_VICTIM_SCREEN_SPLASH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLOOD_SPRAY_PARTICLES;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GROUND_BLOOD_POOLS;
    /**
     * Pixel offsets as IntValue. The stamina, body-damage and inventory-button offsets allow ±300,
     * and the Flesh & Bone screen offsets allow ±500.
     */
    public static final ForgeConfigSpec.IntValue STAMINA_HUD_X_OFFSET;
    public static final ForgeConfigSpec.IntValue STAMINA_HUD_Y_OFFSET;
    public static final ForgeConfigSpec.IntValue BODY_DAMAGE_HUD_X_OFFSET;
    public static final ForgeConfigSpec.IntValue BODY_DAMAGE_HUD_Y_OFFSET;
    public static final ForgeConfigSpec.IntValue BODY_INVENTORY_BUTTON_X_OFFSET;
    public static final ForgeConfigSpec.IntValue BODY_INVENTORY_BUTTON_Y_OFFSET;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_SCREEN_X_OFFSET;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_SCREEN_Y_OFFSET;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_TITLE_X_OFFSET;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_TITLE_Y_OFFSET;
    /**
     * Font scales for the Flesh & Bone screen, each limited to 0.25..4.0.
     */
    public static final ForgeConfigSpec.DoubleValue FLESH_AND_BONE_TITLE_SCALE;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_PART_TEXT_X_OFFSET;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_PART_TEXT_Y_OFFSET;
    public static final ForgeConfigSpec.DoubleValue FLESH_AND_BONE_PART_TEXT_SCALE;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_INFO_TEXT_X_OFFSET;
    public static final ForgeConfigSpec.IntValue FLESH_AND_BONE_INFO_TEXT_Y_OFFSET;
    public static final ForgeConfigSpec.DoubleValue FLESH_AND_BONE_INFO_TEXT_SCALE;

    /**
     * Armor-weight values under armor_weight. Several file keys differ from the field names, such
     * as baseline_weight, load_exponent and sprint_jump_dodge_cost_per_load.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ARMOR_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_BASELINE;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_LOAD_EXPONENT;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_MOVEMENT_PENALTY;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_MIN_MOVEMENT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_BURST_COST_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_ATTACK_COST_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_BLOCK_COST_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_RECOVERY_PENALTY;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_MIN_RECOVERY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue ARMOR_WEIGHT_FALLBACK_CAP;

    /**
     * Step-up assist switch and the extra height it adds, defaulting to 0.5.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ONE_BLOCK_STEP_UP;
    public static final ForgeConfigSpec.DoubleValue STEP_UP_HEIGHT_ADDITION;

    /**
     * Debug switches, both off by default. The threshold is in milliseconds with a range of
     * 0.1..1000, and DEBUG_COMBAT_LOG is stored under the short key combat_log.
     */
    public static final ForgeConfigSpec.BooleanValue DEBUG_COMBAT_LOG;
    public static final ForgeConfigSpec.BooleanValue DEBUG_SLOW_ENTITY_PROCESSING;
    public static final ForgeConfigSpec.DoubleValue SLOW_ENTITY_PROCESSING_THRESHOLD_MS;

    /**
     * Built spec for this class. It is assigned only after every value is defined, so it describes
     * the complete key set. The identity check in onLoad compares against this exact instance.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.comment("Iron & Blood config guide:",
                "Values named ratio, scale, multiplier, efficiency, chance, threshold, min, or max usually use 1.0 = 100%.",
                "Positive values are raw game units such as stamina, seconds, blocks, kilograms, or damage.",
                "Config UI mods such as Configured will show these sections in the same order.");

        // Every section follows the same pattern: comment and push a path, define the values, then
        // pop. A missing pop would nest all later sections inside this one and change every later
        // key's path in the file.
        BUILDER.comment("Master switches for the main combat systems. Start here when enabling or disabling large mechanics.")
                .push("combat");
        // The key strings, not the Java field names, are what the file stores. Renaming a key
        // means existing files no longer supply a value for it, so the renamed setting starts
        // again from its default.
        ENABLE_LETHALITY_PENETRATION = BUILDER.define("enable_lethality_penetration", true);
        ENABLE_STAMINA = BUILDER.define("enable_stamina", true);
        ENABLE_DIRECTIONAL_DEFENSE = BUILDER.define("enable_directional_defense", true);
        ENABLE_WEAPON_GUARDING = BUILDER.define("enable_weapon_guarding", true);
        ENABLE_BROKEN_STATE = BUILDER.define("enable_broken_state", true);
        ENABLE_EXPOSED = BUILDER.define("enable_exposed", true);
        ENABLE_STATUS_EFFECTS = BUILDER.define("enable_status_effects", true);
        BUILDER.pop();

        BUILDER.comment("Iron & Blood native localized body damage and compatibility warnings.")
                .push("body_damage");
        // In the file this key is body_damage.enable_body_damage; the path from the enclosing push
        // becomes the key's prefix.
        ENABLE_BODY_DAMAGE = BUILDER.comment("Enable Iron & Blood's native six-part injury and dressing system for players.")
                .define("enable_body_damage", true);
        ENABLE_HUMANOID_BODY_DAMAGE = BUILDER.comment("Also enable the body-part system for conservatively detected humanoid mobs. Enabled by default.")
                .define("enable_humanoid_body_damage", true);
        BODY_PART_HEAD_HEALTH_RATIO = BUILDER.comment("Nominal head health as a ratio of the entity's maximum health.",
                        "For a vanilla 20-health player, 0.10 means 2 points of localized head health.")
                .defineInRange("head_health_ratio", 0.10D, 0.01D, 10.0D);
        // Torso defaults to 0.40, four times the head's 0.10, and is the largest of the six parts.
        BODY_PART_TORSO_HEALTH_RATIO = BUILDER.comment("Nominal torso health as a ratio of the entity's maximum health (0.40 = 8 points for a vanilla player).")
                .defineInRange("torso_health_ratio", 0.40D, 0.01D, 10.0D);
        BODY_PART_ARM_HEALTH_RATIO = BUILDER.comment("Nominal health of each arm as a ratio of the entity's maximum health (0.05 = 1 point for a vanilla player).")
                .defineInRange("arm_health_ratio", 0.05D, 0.01D, 10.0D);
        BODY_PART_LEG_HEALTH_RATIO = BUILDER.comment("Nominal health of each whole leg as a ratio of the entity's maximum health (0.20 = 4 points for a vanilla player).")
                .defineInRange("leg_health_ratio", 0.20D, 0.01D, 10.0D);
        // When enabled, the curve covers every non-player creature, including high-health bosses,
        // except entities listed under normalized_health_entities.
        ENABLE_CREATURE_HEALTH_CURVE = BUILDER.comment("Normalize every non-player creature onto Iron & Blood's 20-health reference scale.",
                        "Health above the threshold still increases durability, but with diminishing returns.",
                        "This includes high-health bosses from other mods so they do not bypass the same creature standard.",
                        "Entities in normalized_health_entities already specify final standardized health and are not curved again.")
                .define("enable_creature_health_curve", true);
        // Range 1..10000. With the default of 20, creatures at or below 20 raw health keep their
        // value.
        CREATURE_HEALTH_CURVE_THRESHOLD = BUILDER.comment("Raw maximum health at which diminishing returns begin.",
                        "At the default 20, ordinary human-scale health is unchanged.")
                .defineInRange("creature_health_curve_threshold", 20.0D, 1.0D, 10000.0D);
        // Range 0.1..1.0. An exponent of 1.0 keeps growth above the threshold linear, and smaller
        // values flatten it more.
        CREATURE_HEALTH_CURVE_EXPONENT = BUILDER.comment("Exponent applied above the creature-health threshold.",
                        "0.65 converts raw 40/100/200/500 health to about 31/57/89/162 health.")
                .defineInRange("creature_health_curve_exponent", 0.65D, 0.1D, 1.0D);
        // One flag covers both player and humanoid-mob outcomes, as its own text describes;
        // turning it off changes both.
        VITAL_PART_DESTRUCTION_IS_FATAL = BUILDER.comment("Kill players when HEAD reaches zero localized health; a player's zero-health TORSO causes a recoverable prone/crawling state. Humanoid mobs die when either HEAD or TORSO reaches zero.")
                .define("vital_part_destruction_is_fatal", true);
        // Only controls a log warning; the text states that settings of the other mod are never
        // changed.
        WARN_LSO_LOCALIZED_BODY_DAMAGE = BUILDER.comment("Log a warning when Legendary Survival Overhaul is installed.",
                        "Iron & Blood never changes LSO settings. Disable LSO's `Localized Body Damage Enabled` option yourself to avoid stacking both systems.")
                .define("warn_lso_localized_body_damage", true);
        BUILDER.pop();

        BUILDER.comment("Generic contact regions for creatures without persistent humanoid limb HP.",
                        "They keep their normal total health; each hit resolves a critical zone, core, offensive appendage, or mobility appendage.",
                        "Defense coverage converts old whole-creature defense values to the contacted-region scale used by normalized weapons.")
                .push("generic_weak_points");
        // Its full key is generic_weak_points.enabled. The short leaf name is unique only together
        // with its section path.
        ENABLE_GENERIC_WEAK_POINTS = BUILDER.comment("Enable anatomy-neutral weak-point and localized contact-defense handling for non-player creatures.")
                .define("enabled", true);
        // Coverage fractions in 0..1. 0.0 and 1.0 are both accepted as bounds.
        WEAK_POINT_CRITICAL_DEFENSE_COVERAGE = BUILDER.defineInRange("critical_defense_coverage", 0.25D, 0.0D, 1.0D);
        WEAK_POINT_CORE_DEFENSE_COVERAGE = BUILDER.defineInRange("core_defense_coverage", 0.45D, 0.0D, 1.0D);
        WEAK_POINT_OFFENSIVE_DEFENSE_COVERAGE = BUILDER.defineInRange("offensive_appendage_defense_coverage", 0.35D, 0.0D, 1.0D);
        WEAK_POINT_MOBILITY_DEFENSE_COVERAGE = BUILDER.defineInRange("mobility_appendage_defense_coverage", 0.35D, 0.0D, 1.0D);
        // Region damage multipliers in 0..4, relative to a core hit at 1.0. At defaults a
        // critical-zone contact is scaled by 1.25 and a mobility-appendage contact by 0.85.
        WEAK_POINT_CRITICAL_DAMAGE_MULTIPLIER = BUILDER.defineInRange("critical_damage_multiplier", 1.25D, 0.0D, 4.0D);
        WEAK_POINT_CORE_DAMAGE_MULTIPLIER = BUILDER.defineInRange("core_damage_multiplier", 1.0D, 0.0D, 4.0D);
        WEAK_POINT_OFFENSIVE_DAMAGE_MULTIPLIER = BUILDER.defineInRange("offensive_appendage_damage_multiplier", 0.90D, 0.0D, 4.0D);
        WEAK_POINT_MOBILITY_DAMAGE_MULTIPLIER = BUILDER.defineInRange("mobility_appendage_damage_multiplier", 0.85D, 0.0D, 4.0D);
        BUILDER.pop();

        BUILDER.comment("Per-item or item-tag weapon overrides. Entries can be edited in TOML or the built-in WEAPONS GUI editor.")
                .push("weapon_damage_overrides");
        // defineListAllowEmpty accepts an empty list, so the default List.of() means no weapon
        // overrides. The explicit <String> type argument fixes the element type of the returned
        // handle. The validator only checks that each element is a String, so a line with a
        // negative or non-numeric field is not rejected by the spec. Its handling is left to
        // WeaponStatOverrideLoader.
        WEAPON_DAMAGE_OVERRIDES = BUILDER.comment("Format: item_or_#tag|body_damage|defense_damage|optional_key=value...",
                        "Example (normalized iron sword): minecraft:iron_sword|4.0|0.8|bleeding=true|stamina=1.1|category=sword|weight=1.2",
                        "Options: bleeding=true/false, stamina=multiplier, category=weapon_category, weight=kilograms.",
                        "The built-in editor can browse loaded items/tags and preserve the selected category's lethality-to-penetration ratio automatically.",
                        "Values must be finite and non-negative. Exact items beat tags; for equal selectors the last valid entry wins.",
                        "Omitted weight uses the selected category's real default mass; supplied weight changes tooltip, stamina cost and impact feedback.")
                .<String>defineListAllowEmpty("entries", List.of(), value -> value instanceof String);
        BUILDER.pop();

        BUILDER.comment("Per-item or item-tag armor Defense overrides. Entries can be edited in TOML or the built-in ARMOR GUI editor.")
                .push("armor_defense_overrides");
        // Same list shape as the weapon overrides, stored under a different section. Both lists
        // use the leaf key entries, which stay distinct only because the paths differ. As with
        // weapons, only the element type is checked here.
        ARMOR_DEFENSE_OVERRIDES = BUILDER.comment("Format: item_or_#tag|defense|optional_key=value...",
                        "Example: minecraft:iron_chestplate|15|weight=11|response=hard",
                        "Example tag: #forge:armors/chainmail|7|response=mail",
                        "Options: weight=non-negative number, response=none/soft/mail/hard/shield.",
                        "Exact items beat tags; for matching tags the last valid entry wins. Config entries beat datapack armor_stats entries.")
                .<String>defineListAllowEmpty("entries", List.of(), value -> value instanceof String);
        BUILDER.pop();

        BUILDER.comment("Damage conversion, armor penetration, and minimum damage rules. These are advanced combat math controls.")
                .push("damage");
        // definePercent limits values to 0..1 and definePositive to 0..Double.MAX_VALUE. A stored
        // value outside its range fails the spec's validation and is corrected by Forge when the
        // file is checked.
        NO_DAMAGE_THRESHOLD_MIN = definePercent("no_damage_threshold_min", 0.05D);
        NO_DAMAGE_THRESHOLD_MAX = definePercent("no_damage_threshold_max", 0.20D);
        NO_DAMAGE_THRESHOLD_EXPONENT = definePositive("no_damage_threshold_exponent", 1.4D);

        // Defense floors in 0..1. The exposed floors rise from 0.20 for players and normal
        // creatures to 0.25 for strong ones and 0.30 for bosses.
        DEFENSE_FLOOR_DEFAULT = definePercent("defense_floor_default", 0.20D);
        DEFENSE_FLOOR_EXPOSED_PLAYER = definePercent("defense_floor_exposed_player", 0.20D);
        DEFENSE_FLOOR_EXPOSED_NORMAL = definePercent("defense_floor_exposed_normal", 0.20D);
        DEFENSE_FLOOR_EXPOSED_STRONG = definePercent("defense_floor_exposed_strong", 0.25D);
        DEFENSE_FLOOR_EXPOSED_BOSS = definePercent("defense_floor_exposed_boss", 0.30D);

        // Default conversion points are 0.35 at ratio 0.50, 0.72 at 0.80 and 0.92 at 1.00. onLoad
        // rewrites this whole group only when all four stored values match its trigger set.
        CONVERSION_AT_RATIO_050 = definePercent("conversion_at_ratio_050", 0.35D);
        CONVERSION_AT_RATIO_080 = definePercent("conversion_at_ratio_080", 0.72D);
        CONVERSION_AT_RATIO_100 = definePercent("conversion_at_ratio_100", 0.92D);
        // Uses definePositive because the default 1.15 is above 1 and would fall outside the
        // percent range.
        CONVERSION_FULL_RATIO = definePositive("conversion_full_ratio", 1.15D);
        // Defaults to false, so intrinsic Armor is converted into natural Defense only through the
        // explicit routes listed in the comment.
        AUTO_CONVERT_INTRINSIC_MOB_ARMOR = BUILDER.comment("Automatically convert an otherwise-unconfigured creature's intrinsic Armor attribute into natural Defense.",
                        "Disabled by default: ordinary and unknown creatures start at 0 Defense unless they wear armor or have an explicit",
                        "entity_stats natural_defense/armor_profile, boss profile, or iron_and_blood:natural_armor_entities tag.")
                .define("auto_convert_intrinsic_mob_armor", false);
        // Upper bound Double.MAX_VALUE; a very large threshold effectively excludes every creature
        // from automatic conversion.
        NATURAL_ARMOR_ATTRIBUTE_THRESHOLD = BUILDER.comment("Minimum intrinsic vanilla/mod Armor attribute converted into natural Defense when automatic conversion is enabled.",
                        "Equipment Armor is excluded. Explicit natural_armor_entities tags do not require this threshold.")
                .defineInRange("natural_armor_attribute_threshold", 12.0D, 0.0D, Double.MAX_VALUE);
        // The builder attaches a pending comment to the next value it defines, so this note is
        // written above enable_mob_natural_damage_curve. Inserting another define before that line
        // would move the note to a different key.
        BUILDER.comment("Unarmed and natural mob melee normalization for the 20-HP localized body model.",
                "A bare player fist deals 0.3 HP. A vanilla zombie's raw 3-damage contact also maps to 0.3 HP.",
                "Other natural attacks scale from that reference with the exponent, preserving relative strength without",
                "letting vanilla/modded raw damage directly erase a small localized body part.");
        ENABLE_MOB_NATURAL_DAMAGE_CURVE = BUILDER.define("enable_mob_natural_damage_curve", true);
        // The unarmed default 0.3 equals the natural-mob reference localized damage, so a bare
        // fist and a raw 3.0 mob contact remove the same amount.
        UNARMED_LOCALIZED_DAMAGE = BUILDER.defineInRange("unarmed_localized_damage", 0.3D, 0.1D, 1000.0D);
        MOB_NATURAL_REFERENCE_RAW_DAMAGE = BUILDER.defineInRange("mob_natural_reference_raw_damage", 3.0D, 0.1D, 1000.0D);
        MOB_NATURAL_REFERENCE_LOCALIZED_DAMAGE = BUILDER.defineInRange("mob_natural_reference_localized_damage", 0.3D, 0.1D, 1000.0D);
        // Exponent range 0.05..1.0. With 1.0, natural damage scales linearly from the reference
        // pair.
        MOB_NATURAL_DAMAGE_CURVE_EXPONENT = BUILDER.defineInRange("mob_natural_damage_curve_exponent", 0.68D, 0.05D, 1.0D);
        // Upper bound per contact for natural attacks, defaulting to 2.0. That is the whole
        // nominal head health of a 20-health player at the 0.10 head ratio.
        MOB_NATURAL_DAMAGE_CAP = BUILDER.defineInRange("mob_natural_localized_damage_cap", 2.0D, 0.1D, 1000.0D);
        // Range 0..100. A value of 0 lets an imprecise unarmed contact remove no head HP at all.
        MOB_NATURAL_IMPRECISE_HEAD_DAMAGE_CAP = BUILDER.comment("Maximum localized head HP removed by one unarmed mob contact without an exact impact point.",
                        "Player arrows and aimed player melee are exact contacts and do not use this safety cap.")
                .defineInRange("mob_natural_imprecise_head_damage_cap", 0.6D, 0.0D, 100.0D);
        BUILDER.pop();

        BUILDER.comment("Player and mob stamina: pool size, recovery, attack costs, block costs, exhaustion, and pressure.")
                .push("stamina");
        // Like the note at 413, this comment attaches to shield_block_weight_penetration, the next
        // defined key, not to the stamina section as a whole.
        BUILDER.comment("Combat stamina damage weights. These decide how much penetration and body damage contribute to stamina damage.");
        // onLoad rewrites the hit pair only when both stored values equal 0.5, so a pair where one
        // side was tuned is left alone.
        SHIELD_BLOCK_WEIGHT_PENETRATION = definePercent("shield_block_weight_penetration", 0.70D);
        SHIELD_BLOCK_WEIGHT_LETHALITY = definePercent("shield_block_weight_lethality", 0.30D);
        GUARD_WEIGHT_PENETRATION = definePercent("guard_weight_penetration", 0.60D);
        GUARD_WEIGHT_LETHALITY = definePercent("guard_weight_lethality", 0.40D);
        HIT_WEIGHT_PENETRATION = definePercent("hit_weight_penetration", 0.30D);
        HIT_WEIGHT_LETHALITY = definePercent("hit_weight_lethality", 0.70D);

        BUILDER.comment("Nonlinear weapon-weight effect on impact stamina, attack effort, and camera shake. 1.0 = linear weight.");
        // Below 1.0 the effect of weight grows more slowly than the weight itself. At 0.8,
        // doubling weight multiplies the effect by 2^0.8, about 1.74.
        WEAPON_WEIGHT_STAMINA_EXPONENT = definePositive("weapon_weight_stamina_exponent", 0.8D);

        BUILDER.comment("Final stamina-damage multipliers by contact type. 1.0 = full calculated stamina damage.");
        // Final scales in 0..1 by contact type. Direct hits default to 0.75, shield blocks to 0.60
        // and guards to 0.70.
        DIRECT_HIT_STAMINA_SCALE = definePercent("direct_hit_stamina_scale", 0.75D);
        SHIELD_BLOCK_STAMINA_SCALE = definePercent("shield_block_stamina_scale", 0.60D);
        GUARD_STAMINA_SCALE = definePercent("guard_stamina_scale", 0.70D);

        BUILDER.comment("How low stamina weakens outgoing attacks. Defensive fatigue is a separate, milder continuous curve and can stack with physiological impairment.");
        ENABLE_STAMINA_ATTACK_QUALITY = BUILDER.define("enable_stamina_attack_quality", true);
        // Exponent for the attack-quality curve, using definePositive so values above 1 are
        // allowed.
        STAMINA_ATTACK_QUALITY_EXPONENT = definePositive("stamina_attack_quality_exponent", 0.65D);
        // Quality floors in 0..1; onLoad replaces the exact pair 0.70/0.60 with these defaults.
        STAMINA_LETHALITY_QUALITY_MIN = definePercent("stamina_lethality_quality_min", 0.78D);
        STAMINA_PENETRATION_QUALITY_MIN = definePercent("stamina_penetration_quality_min", 0.70D);

        BUILDER.comment("Broken-state timing. Broken means active attack and guard control have collapsed until enough stamina returns.");
        // The three recovery delays differ by cause: broken 3.0 s, after being hit 2.5 s, after
        // attacking 1.8 s.
        BROKEN_RECOVERY_DELAY_SECONDS = definePositive("broken_recovery_delay_seconds", 3.0D);
        HIT_RECOVERY_DELAY_SECONDS = definePositive("hit_recovery_delay_seconds", 2.5D);
        ATTACK_RECOVERY_DELAY_SECONDS = definePositive("attack_recovery_delay_seconds", 1.8D);
        ACTIVE_STAMINA_RECOVERY_SUPPRESSION_SECONDS = definePositive("active_stamina_recovery_suppression_seconds", 0.5D);
        // Fraction of stamina that must return before the broken state ends. 0.20 is a fifth of
        // the pool.
        BROKEN_RECOVER_THRESHOLD = definePercent("broken_recover_threshold", 0.20D);
        STAMINA_DAMAGE_RESET_DELAY_THRESHOLD = definePercent("stamina_damage_reset_delay_threshold", 0.05D);

        BUILDER.comment("Exhausted damage floor. Repeatedly hitting a stamina-broken target can force minimum body damage.");
        ENABLE_EXHAUSTED_DAMAGE_FLOOR = BUILDER.define("enable_exhausted_damage_floor", true);
        // Base floor 0.10 plus a 0.05 increment, with a stack count capped by the IntValue below
        // and a 1.6 s window for stacking.
        EXHAUSTED_DAMAGE_FLOOR_BASE = definePercent("exhausted_damage_floor_base", 0.10D);
        EXHAUSTED_DAMAGE_FLOOR_STACK_INCREMENT = definePercent("exhausted_damage_floor_stack_increment", 0.05D);
        EXHAUSTED_DAMAGE_FLOOR_MAX_BONUS_STACKS = BUILDER.defineInRange("exhausted_damage_floor_max_bonus_stacks", 8, 0, 100);
        EXHAUSTED_DAMAGE_FLOOR_STACK_WINDOW_SECONDS = definePositive("exhausted_damage_floor_stack_window_seconds", 1.6D);
        EXHAUSTED_DAMAGE_FLOOR_DECAY_INTERVAL_SECONDS = definePositive("exhausted_damage_floor_decay_interval_seconds", 0.5D);

        BUILDER.comment("Pressure stacking. Fast repeated stamina hits can amplify stamina pressure.");
        // Pressure defaults: a 1.6 s window, 0.06 per stack, at most 10 stacks, and a 0.03 minimum
        // stamina-damage ratio.
        ENABLE_PRESSURE = BUILDER.define("enable_pressure", true);
        PRESSURE_WINDOW_SECONDS = definePositive("pressure_window_seconds", 1.6D);
        PRESSURE_STACK_STAMINA_DAMAGE_MULTIPLIER = definePercent("pressure_stack_stamina_damage_multiplier", 0.06D);
        PRESSURE_MAX_STACKS = BUILDER.defineInRange("pressure_max_stacks", 10, 0, 100);
        PRESSURE_MIN_STAMINA_DAMAGE_RATIO = definePercent("pressure_min_stamina_damage_ratio", 0.03D);

        BUILDER.comment("Player stamina pool and passive recovery.");
        PLAYER_BASE_MAX_STAMINA = definePositive("player_base_max_stamina", 100.0D);
        STAMINA_RECOVERY_PER_SECOND = definePositive("stamina_recovery_per_second", 16.0D);
        STAMINA_RECOVERY_RATIO_PER_SECOND = definePercent("stamina_recovery_ratio_per_second", 0.16D);
        BUILDER.comment("Recovery starts quickly when stamina is low and naturally slows near full stamina. Player conditioning is earned only from stamina the player actually spends; at the human limit it grants +50% capacity and +20% recovery.");
        // Conditioning switch for recovery. The accompanying comment states the +50% capacity and
        // +20% recovery limits that the next keys hold.
        ENABLE_STAMINA_RECOVERY_CONDITIONING = BUILDER.define("enable_stamina_recovery_conditioning", true);
        // Recovery multipliers at empty and full stamina. 1.4 at empty and 0.65 at full make
        // recovery fastest when stamina is low; both use definePositive because 1.4 exceeds 1.
        STAMINA_RECOVERY_EMPTY_MULTIPLIER = definePositive("stamina_recovery_empty_multiplier", 1.4D);
        STAMINA_RECOVERY_FULL_MULTIPLIER = definePositive("stamina_recovery_full_multiplier", 0.65D);
        STAMINA_RECOVERY_CONDITIONING_MAX_BONUS = definePercent("stamina_recovery_conditioning_max_bonus", 0.20D);
        // Amount of spent stamina needed to reach the conditioning maximum, defaulting to 180000.
        STAMINA_RECOVERY_CONDITIONING_STAMINA_TO_MAX = definePositive("stamina_recovery_conditioning_stamina_to_max", 180000.0D);
        STAMINA_CONDITIONING_MAX_CAPACITY_BONUS = definePercent("stamina_conditioning_max_capacity_bonus", 0.50D);
        // Movement multiplier at empty stamina, in 0..1. The default halves movement.
        EMPTY_STAMINA_MOVEMENT_MULTIPLIER = definePercent("empty_stamina_movement_multiplier", 0.50D);

        BUILDER.comment("Attack speed correction and player action stamina costs.");
        ENABLE_ATTACK_SPEED_STAMINA_CORRECTION = BUILDER.define("enable_attack_speed_stamina_correction", true);
        // The exponent is non-negative and unbounded; the min multiplier is a percent, and the max
        // multiplier uses definePositive because its default 1.20 is above 1.
        ATTACK_SPEED_STAMINA_EXPONENT = definePositive("attack_speed_stamina_exponent", 0.35D);
        ATTACK_SPEED_STAMINA_MIN_MULTIPLIER = definePercent("attack_speed_stamina_min_multiplier", 0.85D);
        ATTACK_SPEED_STAMINA_MAX_MULTIPLIER = definePositive("attack_speed_stamina_max_multiplier", 1.20D);
        ENABLE_MOVEMENT_STAMINA_COSTS = BUILDER.define("enable_movement_stamina_costs", true);
        // Sprint costs 8 per second and a jump costs a flat 8. The dodge cost of 20 is the
        // full-roll baseline the dodge multipliers scale.
        SPRINT_STAMINA_COST_PER_SECOND = definePositive("sprint_stamina_cost_per_second", 8.0D);
        JUMP_STAMINA_COST = definePositive("jump_stamina_cost", 8.0D);
        DODGE_STAMINA_COST = definePositive("dodge_stamina_cost", 20.0D);
        BUILDER.comment("Dodge profiles share dodge_stamina_cost as their full-roll baseline. Quick steps use less effort, committed charge escapes use more.");
        // Read against the 20-point baseline, the defaults give a step 0.40 × 20 = 8, a special
        // dash 15, a dodge attack 16, and a charge escape 1.25 × 20 = 25.
        DODGE_STEP_STAMINA_MULTIPLIER = definePercent("dodge_step_stamina_multiplier", 0.40D);
        DODGE_SPECIAL_DASH_STAMINA_MULTIPLIER = definePercent("dodge_special_dash_stamina_multiplier", 0.75D);
        DODGE_ATTACK_STAMINA_MULTIPLIER = definePercent("dodge_attack_stamina_multiplier", 0.80D);
        DODGE_CHARGE_STAMINA_MULTIPLIER = definePositive("dodge_charge_stamina_multiplier", 1.25D);
        // Bow draw is charged per second held, and the crossbow per reload and per shot: 16 and 2
        // by default.
        BOW_DRAW_STAMINA_COST_PER_SECOND = definePositive("bow_draw_stamina_cost_per_second", 10.0D);
        CROSSBOW_RELOAD_STAMINA_COST = definePositive("crossbow_reload_stamina_cost", 16.0D);
        CROSSBOW_FIRE_STAMINA_COST = definePositive("crossbow_fire_stamina_cost", 2.0D);
        BUILDER.pop();

        BUILDER.comment("External stamina integrations. Use this when ParCool, Paraglider, or Epic Fight stamina should mirror Iron & Blood.")
                .push("compat_stamina");
        // The umbrella switch and the HUD-hiding flag both default to true, as do all the
        // per-integration switches that follow.
        ENABLE_EXTERNAL_STAMINA_COMPAT = BUILDER.define("enable_external_stamina_compat", true);
        HIDE_EXTERNAL_STAMINA_HUDS = BUILDER.define("hide_external_stamina_huds", true);
        ENABLE_PARAGLIDER_STAMINA_COMPAT = BUILDER.define("enable_paraglider_stamina_compat", true);
        PREFER_PARAGLIDER_STAMINA_BUS = BUILDER.define("prefer_paraglider_stamina_bus", true);
        MIRROR_PARAGLIDER_STAMINA = BUILDER.define("mirror_paraglider_stamina_to_iron_blood", true);
        // Imported-cost multipliers default to 1.0, leaving imported costs unchanged;
        // definePositive allows 0 to remove them.
        PARAGLIDER_IMPORTED_COST_MULTIPLIER = definePositive("paraglider_imported_cost_multiplier", 1.0D);
        ENABLE_PARCOOL_STAMINA_COMPAT = BUILDER.define("enable_parcool_stamina_compat", true);
        MIRROR_PARCOOL_STAMINA = BUILDER.define("mirror_parcool_stamina_to_iron_blood", true);
        PARCOOL_ACTION_COST_MULTIPLIER = definePositive("parcool_action_cost_multiplier", 1.0D);
        // ParCool per-second costs by action. Wall running is the most expensive at 12 per second
        // and low-intensity actions the cheapest at 2.
        PARCOOL_FAST_RUN_COST_PER_SECOND = definePositive("parcool_fast_run_cost_per_second", 9.0D);
        PARCOOL_FAST_SWIM_COST_PER_SECOND = definePositive("parcool_fast_swim_cost_per_second", 10.0D);
        PARCOOL_WALL_RUN_COST_PER_SECOND = definePositive("parcool_wall_run_cost_per_second", 12.0D);
        PARCOOL_SLIDE_COST_PER_SECOND = definePositive("parcool_slide_cost_per_second", 6.0D);
        PARCOOL_LOW_INTENSITY_COST_PER_SECOND = definePositive("parcool_low_intensity_cost_per_second", 2.0D);
        ENABLE_EPICFIGHT_STAMINA_COMPAT = BUILDER.define("enable_epicfight_stamina_compat", true);
        MIRROR_EPICFIGHT_STAMINA = BUILDER.define("mirror_epicfight_stamina_to_iron_blood", true);
        // Epic Fight has two separate multipliers, one for imported costs in general and one for
        // basic attacks, both 1.0 by default.
        EPICFIGHT_IMPORTED_COST_MULTIPLIER = definePositive("epicfight_imported_cost_multiplier", 1.0D);
        EPICFIGHT_BASIC_ATTACK_COST_MULTIPLIER = definePositive("epicfight_basic_attack_cost_multiplier", 1.0D);
        BUILDER.pop();

        BUILDER.comment("Manual hemostasis controls: holding pressure on bleeding wounds and its stamina cost.")
                .push("hemostasis");
        ENABLE_MANUAL_HEMOSTASIS = BUILDER.define("enable_manual_hemostasis", true);
        // Channel time per bleeding level grows from 3 s to 5 s to 10 s.
        HEMOSTASIS_BLEEDING_1_SECONDS = definePositive("bleeding_1_channel_seconds", 3.0D);
        HEMOSTASIS_BLEEDING_2_SECONDS = definePositive("bleeding_2_channel_seconds", 5.0D);
        HEMOSTASIS_BLEEDING_3_SECONDS = definePositive("bleeding_3_channel_seconds", 10.0D);
        // Stamina cost ratios per level: 0.10, 0.25 and 0.60. Level III also has the separate 0.40
        // start requirement below.
        HEMOSTASIS_BLEEDING_1_COST_RATIO = definePercent("bleeding_1_stamina_cost_ratio", 0.10D);
        HEMOSTASIS_BLEEDING_2_COST_RATIO = definePercent("bleeding_2_stamina_cost_ratio", 0.25D);
        HEMOSTASIS_BLEEDING_3_COST_RATIO = definePercent("bleeding_3_stamina_cost_ratio", 0.60D);
        HEMOSTASIS_BLEEDING_3_START_REQUIREMENT_RATIO = definePercent("bleeding_3_start_stamina_requirement_ratio", 0.40D);
        // Movement multiplier while applying pressure, in 0..1; 0.40 keeps 40% of normal movement.
        HEMOSTASIS_MOVEMENT_MULTIPLIER = definePercent("movement_multiplier", 0.40D);
        BUILDER.pop();

        BUILDER.comment("Physical durability baselines and contact wear scales.").push("durability");
        // Base durability values use definePositive, so any non-negative number is accepted.
        WEAPON_BASE_DURABILITY = definePositive("weapon_base_durability", 10000.0D);
        TOOL_BASE_DURABILITY = definePositive("tool_base_durability", 10000.0D);
        ARMOR_BASE_DURABILITY = definePositive("armor_base_durability", 25000.0D);
        SHIELD_BASE_DURABILITY = definePositive("shield_base_durability", 10000.0D);
        WEAPON_WEAR_SCALE = definePositive("weapon_wear_scale", 1.0D);
        // Weapon wear per contact kind rises from 1.0 for no armor to 4.0 for hard armor, with
        // shield contact at 3.5. WEAPON_WEAR_SCALE multiplies the whole group.
        WEAPON_NONE_CONTACT_WEAR = definePositive("weapon_none_contact_wear", 1.0D);
        WEAPON_SOFT_CONTACT_WEAR = definePositive("weapon_soft_contact_wear", 1.5D);
        WEAPON_MAIL_CONTACT_WEAR = definePositive("weapon_mail_contact_wear", 2.5D);
        WEAPON_HARD_CONTACT_WEAR = definePositive("weapon_hard_contact_wear", 4.0D);
        WEAPON_SHIELD_CONTACT_WEAR = definePositive("weapon_shield_contact_wear", 3.5D);
        // Armor wear defaults to 0.30, less than a third of the 1.0 weapon and shield scales.
        ARMOR_WEAR_SCALE = definePositive("armor_wear_scale", 0.30D);
        SHIELD_WEAR_SCALE = definePositive("shield_wear_scale", 1.0D);
        // Durability flags. Crossbow reload wear is the only one of the three that defaults to
        // false.
        ENABLE_SYNTHETIC_DURABILITY = BUILDER.define("enable_synthetic_durability", true);
        ENABLE_EXTRA_WEAPON_WEAR = BUILDER.define("enable_extra_weapon_wear", true);
        CROSSBOW_RELOAD_WEAR_ENABLED = BUILDER.define("crossbow_reload_wear_enabled", false);
        BUILDER.pop();

        BUILDER.comment("Spawn and spawner adjustments for Iron & Blood enemy equipment and encounter density.")
                .push("spawn");
        // Spawn multipliers in 0..1: night 0.20, structure 0.40 and spawner 0.50.
        NIGHT_SPAWN_MULTIPLIER = definePercent("night_spawn_multiplier", 0.20D);
        STRUCTURE_SPAWN_MULTIPLIER = definePercent("structure_spawn_multiplier", 0.40D);
        SPAWNER_SPAWN_MULTIPLIER = definePercent("spawner_spawn_multiplier", 0.50D);
        SPAWNER_EQUIPMENT_ENABLED = BUILDER.define("spawner_equipment_enabled", false);
        SPAWNER_WEAPON_ENABLED = BUILDER.define("spawner_weapon_enabled", false);
        BUILDER.pop();

        BUILDER.comment("Generated humanoid equipment, drop chance, and durability quality ranges.").push("equipment");
        // The drop chance of 1.0 sits exactly on the inclusive upper bound of the percent range.
        HUMANOID_ARMOR_CHANCE = definePercent("humanoid_armor_chance", 0.70D);
        HUMANOID_WEAPON_CHANCE = definePercent("humanoid_weapon_chance", 0.70D);
        EQUIPMENT_DROP_CHANCE = definePercent("equipment_drop_chance", 1.0D);
        DURABILITY_MIN = definePercent("durability_min", 0.10D);
        DURABILITY_MAX = definePercent("durability_max", 0.90D);
        // Bias and Epic Knights switches, both on by default.
        LOW_DURABILITY_BIAS = BUILDER.define("low_durability_bias", true);
        USE_EPIC_KNIGHTS_IF_INSTALLED = BUILDER.define("use_epic_knights_if_installed", true);
        BUILDER.pop();

        BUILDER.comment("Random mob size variants and their spawn weights. Higher weights make that size appear more often.")
                .push("size");
        // SIZE_RANDOM_RANGE is a percent, 0.05 by default.
        ENABLE_SIZE_VARIANTS = BUILDER.define("enable_size_variants", true);
        SIZE_RANDOM_RANGE = definePercent("size_random_range", 0.05D);
        // Named scale per size variant. Note that small defaults to 1.00 and normal to 1.20 here,
        // while the normal band below is 0.95–1.05.
        LITTLE_SCALE = definePositive("little_scale", 0.80D);
        SMALL_SCALE = definePositive("small_scale", 1.00D);
        NORMAL_SCALE = definePositive("normal_scale", 1.20D);
        LARGE_SCALE = definePositive("large_scale", 1.40D);
        HUGE_SCALE = definePositive("huge_scale", 1.60D);
        // Min/max scale bands per variant. Each bound is checked alone, so a min above its max is
        // not rejected.
        LITTLE_MIN_SCALE = definePositive("little_min_scale", 0.75D);
        LITTLE_MAX_SCALE = definePositive("little_max_scale", 0.85D);
        SMALL_MIN_SCALE = definePositive("small_min_scale", 0.85D);
        SMALL_MAX_SCALE = definePositive("small_max_scale", 0.95D);
        NORMAL_MIN_SCALE = definePositive("normal_min_scale", 0.95D);
        NORMAL_MAX_SCALE = definePositive("normal_max_scale", 1.05D);
        LARGE_MIN_SCALE = definePositive("large_min_scale", 1.05D);
        LARGE_MAX_SCALE = definePositive("large_max_scale", 1.15D);
        HUGE_MIN_SCALE = definePositive("huge_min_scale", 1.15D);
        HUGE_MAX_SCALE = definePositive("huge_max_scale", 1.50D);
        // Spawn weights per variant. The defaults sum to 100, with normal at 75.
        LITTLE_WEIGHT = definePositive("little_weight", 2.0D);
        SMALL_WEIGHT = definePositive("small_weight", 10.0D);
        NORMAL_WEIGHT = definePositive("normal_weight", 75.0D);
        LARGE_WEIGHT = definePositive("large_weight", 10.0D);
        HUGE_WEIGHT = definePositive("huge_weight", 3.0D);
        // Drop exponent, non-negative, defaulting to 2.5.
        DROP_EXPONENT = definePositive("drop_exponent", 2.5D);
        BUILDER.pop();

        BUILDER.comment("Status thresholds and status damage: wounded, bleeding, and severe bleeding rules.")
                .push("status");
        // Wounded thresholds in 0..1 for levels 1 to 3.
        WOUNDED_THRESHOLD_1 = definePercent("wounded_threshold_1", 0.10D);
        WOUNDED_THRESHOLD_2 = definePercent("wounded_threshold_2", 0.20D);
        WOUNDED_THRESHOLD_3 = definePercent("wounded_threshold_3", 0.35D);
        // Bleeding thresholds in 0..1 for levels 1 to 3.
        BLEEDING_THRESHOLD_1 = definePercent("bleeding_threshold_1", 0.15D);
        BLEEDING_THRESHOLD_2 = definePercent("bleeding_threshold_2", 0.25D);
        BLEEDING_THRESHOLD_3 = definePercent("bleeding_threshold_3", 0.50D);
        // Bleeding and treatment rules, plus whether nausea is limited to players. All three
        // default to true.
        BLEEDING_REQUIRES_SHARP = BUILDER.define("bleeding_requires_sharp", true);
        SEVERE_BLEEDING_REQUIRES_TREATMENT = BUILDER.define("severe_bleeding_requires_treatment", true);
        NAUSEA_PLAYERS_ONLY = BUILDER.define("nausea_players_only", true);
        BUILDER.comment("Systemic bleeding removes exactly 0.1 HP per pulse and never damages a body part.",
                "These values are HP per second rates; pulse interval in seconds is 0.1 / value.",
                "Defaults: level I = 2.0s, level II = 0.56s, level III = 0.22s.");
        // With the 0.1 HP pulse from the comment above, level II at 0.18 HP per second pulses
        // every 0.1 / 0.18 ≈ 0.56 s.
        BLEEDING_DAMAGE_PER_SECOND_1 = definePositive("bleeding_damage_per_second_1", 0.05D);
        BLEEDING_DAMAGE_PER_SECOND_2 = definePositive("bleeding_damage_per_second_2", 0.18D);
        BLEEDING_DAMAGE_PER_SECOND_3 = definePositive("bleeding_damage_per_second_3", 0.45D);
        BUILDER.comment("Iron & Blood percentage scaling for melee Strength and Weakness.",
                "Levels I-III use the linear step. From level IV onward each extra level multiplies the level-III result.",
                "Defaults: Weakness 80/60/40%, then x0.8; Strength 120/140/160%, then x1.2.",
                "Penetration uses damageMultiplier ^ penetrationExponent; 0.5 means square root.");
        ATTACK_EFFECT_LINEAR_STEP = definePercent("attack_effect_linear_step", 0.20D);
        WEAKNESS_HIGH_LEVEL_MULTIPLIER = BUILDER.defineInRange("weakness_high_level_multiplier", 0.80D, 0.01D, 10.0D);
        STRENGTH_HIGH_LEVEL_MULTIPLIER = BUILDER.defineInRange("strength_high_level_multiplier", 1.20D, 0.01D, 10.0D);
        // The penetration multiplier is the damage multiplier raised to this exponent. At 0.5,
        // Strength III's 1.60 gives √1.60 ≈ 1.26 for penetration.
        ATTACK_EFFECT_PENETRATION_EXPONENT = BUILDER.defineInRange("attack_effect_penetration_exponent", 0.5D, 0.0D, 2.0D);
        BUILDER.pop();

        BUILDER.comment("Health regeneration and food rules, including the food cost paid while recovering stamina.")
                .push("recovery");
        BUILDER.comment("Health recovery and vanilla hunger interaction.");
        // Both natural-regen flags default to false. onLoad turns them both off when it finds both
        // stored as true.
        NATURAL_REGEN_ENABLED = BUILDER.comment("Allow vanilla hunger to restore health directly. Disabled by default; realistic_recovery replaces it with slow wound healing.")
                .define("natural_regen_enabled", false);
        NATURAL_REGEN_SLOWED = BUILDER.comment("Slow only vanilla hunger regeneration according to injury severity. Potions and modded healing are never classified as hunger regeneration.")
                .define("natural_regen_slowed", false);
        // Range 0..1. At 0.0 every non-Iron & Blood heal restores nothing, and at 1.0 such heals
        // are unchanged.
        EXTERNAL_HEALING_MULTIPLIER = BUILDER.comment("Multiplier for every non-Iron & Blood heal, including vanilla regeneration, potions and modded heal abilities.",
                        "Iron & Blood medical items bypass this limiter. 0.30 means external healing restores 30% of its normal amount.")
                .defineInRange("external_healing_multiplier", 0.30D, 0.0D, 1.0D);
        REALISTIC_NATURAL_RECOVERY_ENABLED = BUILDER.comment("Enable slow, food-gated Flesh & Bone recovery after bleeding stops and combat has ended.")
                .define("realistic_natural_recovery_enabled", true);
        // Food and regen rules: food direct healing defaults to false, while bleeding blocking
        // regen and disabling direct food exhaustion default to true.
        FOOD_DIRECT_HEALING = BUILDER.define("food_direct_healing", false);
        BLEEDING_BLOCKS_REGEN = BUILDER.define("bleeding_blocks_regen", true);
        DISABLE_DIRECT_FOOD_EXHAUSTION = BUILDER.define("disable_direct_food_exhaustion", true);

        BUILDER.comment("Food cost for stamina recovery.",
                "The recovered_stamina values mean: how much stamina can recover before 1 hunger point is consumed.",
                "Higher recovered_stamina = cheaper stamina recovery. Current defaults are half the old hunger cost.");
        // Food cost anchors. At the base point (100 max stamina), recovering 640 stamina costs 640
        // / 320 = 2 hunger points. At the high point (300 max stamina), the same 640 costs one
        // point.
        STAMINA_RECOVERY_FOOD_COST_ENABLED = BUILDER.define("stamina_recovery_food_cost_enabled", true);
        STAMINA_RECOVERY_FOOD_COST_BASE_MAX_STAMINA = definePositive("stamina_recovery_food_cost_base_max_stamina", 100.0D);
        STAMINA_RECOVERY_FOOD_COST_BASE_RECOVERED_STAMINA = definePositive("stamina_recovery_food_cost_base_recovered_stamina", 320.0D);
        STAMINA_RECOVERY_FOOD_COST_HIGH_MAX_STAMINA = definePositive("stamina_recovery_food_cost_high_max_stamina", 300.0D);
        STAMINA_RECOVERY_FOOD_COST_HIGH_RECOVERED_STAMINA = definePositive("stamina_recovery_food_cost_high_recovered_stamina", 640.0D);
        BUILDER.pop();

        BUILDER.comment("Experience reward scaling from Iron & Blood combat score.").push("xp");
        // XP scaling: base multiplier 3.0 with a min of 2.5 and a max of 6.0, and combat-score XP
        // on by default.
        BASE_REWARD_MULTIPLIER = definePositive("base_reward_multiplier", 3.0D);
        MIN_XP_MULTIPLIER = definePositive("min_xp_multiplier", 2.5D);
        MAX_XP_MULTIPLIER = definePositive("max_xp_multiplier", 6.0D);
        USE_COMBAT_SCORE_FOR_XP = BUILDER.define("use_combat_score_for_xp", true);
        BUILDER.pop();

        BUILDER.comment("Client HUD information and placement. World particles and screen filters are configured separately.")
                .push("hud");
        // HUD visibility flags. The body-damage HUD is visible by default and is not limited to
        // injured states.
        STAMINA_HUD_ENABLED = BUILDER.define("stamina_hud_enabled", true);
        BODY_DAMAGE_HUD_ENABLED = BUILDER.comment("Show the six-part native injury indicator in Legendary Survival Overhaul's default HUD position.")
                .define("body_damage_hud_enabled", true);
        BODY_DAMAGE_HUD_INJURED_ONLY = BUILDER.comment("Hide the Flesh & Bone HUD until at least one body part is injured. Disabled means the HUD is always visible.")
                .define("body_damage_hud_injured_only", false);
        // Stamina HUD offsets, ±300 GUI-scaled pixels.
        STAMINA_HUD_X_OFFSET = BUILDER.defineInRange("stamina_hud_x_offset", 0, -300, 300);
        STAMINA_HUD_Y_OFFSET = BUILDER.defineInRange("stamina_hud_y_offset", 0, -300, 300);
        BODY_DAMAGE_HUD_X_OFFSET = BUILDER.comment("Horizontal Flesh & Bone HUD offset in GUI-scaled pixels; positive values move it right.")
                .defineInRange("body_damage_hud_x_offset", 0, -300, 300);
        BODY_DAMAGE_HUD_Y_OFFSET = BUILDER.comment("Vertical Flesh & Bone HUD offset in GUI-scaled pixels; negative values move it up.")
                .defineInRange("body_damage_hud_y_offset", 0, -300, 300);
        BODY_INVENTORY_BUTTON_X_OFFSET = BUILDER.comment("Horizontal body-health inventory button offset in GUI-scaled pixels; positive values move it right.")
                .defineInRange("body_inventory_button_x_offset", 0, -300, 300);
        BODY_INVENTORY_BUTTON_Y_OFFSET = BUILDER.comment("Vertical body-health inventory button offset in GUI-scaled pixels; positive values move it down.")
                .defineInRange("body_inventory_button_y_offset", 0, -300, 300);
        BUILDER.pop();

        BUILDER.comment("Per-effect client screen accessibility controls. These never change combat calculations.")
                .push("screen_effects");
        // The field is ENABLE_LOW_STAMINA_SCREEN_EFFECT but the stored key is
        // enable_low_stamina_desaturation.
        ENABLE_LOW_STAMINA_SCREEN_EFFECT = BUILDER.define("enable_low_stamina_desaturation", true);
        ENABLE_LOW_HEALTH_EFFECTS = BUILDER.comment("Master switch for the low-health effects below.")
                .define("enable_low_health_effects", true);
        // The per-effect toggles are defined separately from the master switch above, each
        // defaulting to true.
        ENABLE_LOW_HEALTH_DARKNESS = BUILDER.define("enable_low_health_darkness", true);
        ENABLE_LOW_HEALTH_VISION_SHADER = BUILDER.define("enable_low_health_vision_shader", true);
        ENABLE_HEARTBEAT_SOUND = BUILDER.define("enable_heartbeat_sound", true);
        ENABLE_HEARTBEAT_CAMERA_PULSE = BUILDER.define("enable_heartbeat_camera_pulse", true);
        ENABLE_PHYSIOLOGICAL_CAMERA_SWAY = BUILDER.define("enable_physiological_camera_sway", true);
        ENABLE_ATTACK_CAMERA_SHAKE = BUILDER.define("enable_attack_camera_shake", true);
        ENABLE_RECEIVED_HIT_CAMERA_SHAKE = BUILDER.define("enable_received_hit_camera_shake", true);
        ENABLE_GUARD_CAMERA_SHAKE = BUILDER.define("enable_guard_camera_shake", true);
        ENABLE_BLEEDING_CAMERA_TINGLE = BUILDER.define("enable_bleeding_camera_tingle", true);
        ENABLE_IMPACT_FOCUS_EFFECT = BUILDER.define("enable_impact_focus_effect", true);
        // Screen splash flags only; world blood visuals are in the next section.
        ENABLE_BLOOD_SCREEN_SPLASHES = BUILDER.comment("Show blood splashes on the player's screen. This does not affect world blood visuals or bleeding gameplay.")
                .define("enable_blood_screen_splashes", true);
        ENABLE_HEAD_BLEEDING_VICTIM_SCREEN_SPLASH = BUILDER.comment("Let the victim receive a first-person blood splash only when a hit to the head actually causes bleeding.",
                        "Other body-part hits never splash blood onto the victim's screen. Attacker and nearby back-spatter feedback is unchanged.")
                .define("enable_head_bleeding_victim_screen_splash", true);
        BUILDER.pop();

        BUILDER.comment("Client and world blood visuals. These do not change bleeding gameplay.").push("world_effects");
        // World blood visuals: spray particles and persistent ground pools, both on.
        ENABLE_BLOOD_SPRAY_PARTICLES = BUILDER.define("enable_blood_spray_particles", true);
        ENABLE_GROUND_BLOOD_POOLS = BUILDER.comment("Show persistent blood pools on the ground.")
                .define("enable_ground_blood_pools", true);
        BUILDER.pop();

        // Pushes the path hud again. These keys therefore share the hud section in the file with
        // the HUD visibility flags and offsets defined earlier.
        BUILDER.comment("Flesh & Bone interface placement.").push("hud");
        // Screen, title, part-text and info-text offsets allow ±500 GUI-scaled pixels, wider than
        // the ±300 of the earlier HUD offsets.
        FLESH_AND_BONE_SCREEN_X_OFFSET = BUILDER.comment("Horizontal offset of the opened Flesh & Bone interface in GUI-scaled pixels; positive values move it right.")
                .defineInRange("flesh_and_bone_screen_x_offset", 0, -500, 500);
        FLESH_AND_BONE_SCREEN_Y_OFFSET = BUILDER.comment("Vertical offset of the opened Flesh & Bone interface in GUI-scaled pixels; positive values move it down.")
                .defineInRange("flesh_and_bone_screen_y_offset", 0, -500, 500);
        FLESH_AND_BONE_TITLE_X_OFFSET = BUILDER.comment("Horizontal offset of the FLESH & BONE title from its centered default position, in GUI-scaled pixels.")
                .defineInRange("flesh_and_bone_title_x_offset", 0, -500, 500);
        FLESH_AND_BONE_TITLE_Y_OFFSET = BUILDER.comment("Vertical offset of the FLESH & BONE title; positive values move it down.")
                .defineInRange("flesh_and_bone_title_y_offset", 0, -500, 500);
        // Title scale defaults to 1.35, while both text blocks default to 1.10. All three are
        // limited to 0.25..4.0.
        FLESH_AND_BONE_TITLE_SCALE = BUILDER.comment("Minecraft-font scale of the FLESH & BONE title.")
                .defineInRange("flesh_and_bone_title_scale", 1.35D, 0.25D, 4.0D);
        FLESH_AND_BONE_PART_TEXT_X_OFFSET = BUILDER.comment("Horizontal offset of the pointed body-part details from their default position.")
                .defineInRange("flesh_and_bone_part_text_x_offset", 0, -500, 500);
        FLESH_AND_BONE_PART_TEXT_Y_OFFSET = BUILDER.comment("Vertical offset of the pointed body-part details; positive values move them down.")
                .defineInRange("flesh_and_bone_part_text_y_offset", 0, -500, 500);
        FLESH_AND_BONE_PART_TEXT_SCALE = BUILDER.comment("Minecraft-font scale of the pointed body-part details.")
                .defineInRange("flesh_and_bone_part_text_scale", 1.10D, 0.25D, 4.0D);
        FLESH_AND_BONE_INFO_TEXT_X_OFFSET = BUILDER.comment("Horizontal offset of the player/body/debuff/treatment text block from its default position.")
                .defineInRange("flesh_and_bone_info_text_x_offset", 0, -500, 500);
        FLESH_AND_BONE_INFO_TEXT_Y_OFFSET = BUILDER.comment("Vertical offset of the player/body/debuff/treatment text block; positive values move it down.")
                .defineInRange("flesh_and_bone_info_text_y_offset", 0, -500, 500);
        FLESH_AND_BONE_INFO_TEXT_SCALE = BUILDER.comment("Minecraft-font scale of the player/body/debuff/treatment text block.")
                .defineInRange("flesh_and_bone_info_text_scale", 1.10D, 0.25D, 4.0D);
        BUILDER.pop();

        BUILDER.comment("Armor weight system: movement penalty, stamina cost pressure, and stamina recovery penalty.")
                .push("armor_weight");
        ENABLE_ARMOR_WEIGHT = BUILDER.define("enable_armor_weight", true);
        // Armor load inputs: baseline weight 30, load exponent 1.15, and a 26 fallback weight cap,
        // all non-negative.
        ARMOR_WEIGHT_BASELINE = definePositive("baseline_weight", 30.0D);
        ARMOR_WEIGHT_LOAD_EXPONENT = definePositive("load_exponent", 1.15D);
        // Per-load penalties in 0..1, each paired with a floor: movement 0.05 per load down to
        // 0.82, and recovery 0.12 per load down to 0.70.
        ARMOR_WEIGHT_MOVEMENT_PENALTY = definePercent("movement_penalty_per_load", 0.05D);
        ARMOR_WEIGHT_MIN_MOVEMENT_MULTIPLIER = definePercent("min_movement_multiplier", 0.82D);
        // Per-load stamina cost weights, non-negative. Burst actions (sprint, jump, dodge) default
        // to 0.35, and attacks and blocks to 0.08.
        ARMOR_WEIGHT_BURST_COST_WEIGHT = definePositive("sprint_jump_dodge_cost_per_load", 0.35D);
        ARMOR_WEIGHT_ATTACK_COST_WEIGHT = definePositive("attack_cost_per_load", 0.08D);
        ARMOR_WEIGHT_BLOCK_COST_WEIGHT = definePositive("block_guard_cost_per_load", 0.08D);
        ARMOR_WEIGHT_RECOVERY_PENALTY = definePercent("recovery_penalty_per_load", 0.12D);
        ARMOR_WEIGHT_MIN_RECOVERY_MULTIPLIER = definePercent("min_recovery_multiplier", 0.70D);
        ARMOR_WEIGHT_FALLBACK_CAP = definePositive("fallback_weight_cap", 26.0D);
        BUILDER.pop();

        BUILDER.comment("General movement assists and movement quality-of-life controls.").push("movement");
        // Step-up assist is on and adds 0.5 by default.
        ENABLE_ONE_BLOCK_STEP_UP = BUILDER.define("enable_one_block_step_up", true);
        STEP_UP_HEIGHT_ADDITION = definePositive("step_up_height_addition", 0.5D);
        BUILDER.pop();

        BUILDER.comment("Debug logging and performance diagnostics. Leave these off during normal play.").push("debug");
        // Combat log and slow-entity diagnostics, both off.
        DEBUG_COMBAT_LOG = BUILDER.define("combat_log", false);
        DEBUG_SLOW_ENTITY_PROCESSING = BUILDER.define("debug_slow_entity_processing", false);
        SLOW_ENTITY_PROCESSING_THRESHOLD_MS = BUILDER.defineInRange("slow_entity_processing_threshold_ms", 5.0D, 0.1D, 1000.0D);
        BUILDER.pop();

        // Must be the last statement in the block; a value defined after build() would not be part
        // of SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Private and empty: the class only holds static handles and is never instantiated.
     */
    private ObviLinConfig() {
    }

    /**
     * Shared helper for fractions. Any default above 1.0 must not use it, because it would fall
     * outside the 0..1 range.
     */
    private static ForgeConfigSpec.DoubleValue definePercent(String name, double value) {
        return BUILDER.defineInRange(name, value, 0.0D, 1.0D);
    }

    /**
     * Despite the name, zero is allowed. The upper bound is Double.MAX_VALUE, so only negative
     * values are rejected.
     */
    private static ForgeConfigSpec.DoubleValue definePositive(String name, double value) {
        return BUILDER.defineInRange(name, value, 0.0D, Double.MAX_VALUE);
    }

    /**
     * ModConfigEvent also covers reloads, so this method runs again whenever the file is reloaded.
     * A user who types one of the matched values back in sees it replaced again on the next load.
     */
    @SubscribeEvent
    public static void onLoad(ModConfigEvent event) {
        // Reference comparison against this class's SPEC. Events for any other config registered
        // by the mod skip both the replacements and the override reloads.
        if (event.getConfig().getSpec() == SPEC) {
            // Compares within 0.000001 rather than with ==, so a stored 16 that parses to a double
            // differing in the last bits still matches. Any other stored value, such as 15 or 18,
            // is left alone.
            if (Math.abs(DODGE_STAMINA_COST.get() - 16.0D) < 0.000001D) {
                DODGE_STAMINA_COST.set(20.0D);
                // set() changes only the in-memory value; save() writes it to the file so the
                // replacement persists.
                event.getConfig().save();
                ObviLinMod.LOGGER.info("Migrated dodge_stamina_cost from 16 to 20.");
            }

            // Collects the two food-cost checks into one flag so the file is saved once for both.
            // Each value is tested alone, so stored values of 160 and 500 still replace the base
            // value with 320.
            boolean migratedFoodCost = false;
            if (Math.abs(STAMINA_RECOVERY_FOOD_COST_BASE_RECOVERED_STAMINA.get() - 160.0D) < 0.000001D) {
                STAMINA_RECOVERY_FOOD_COST_BASE_RECOVERED_STAMINA.set(320.0D);
                migratedFoodCost = true;
            }
            if (Math.abs(STAMINA_RECOVERY_FOOD_COST_HIGH_RECOVERED_STAMINA.get() - 320.0D) < 0.000001D) {
                STAMINA_RECOVERY_FOOD_COST_HIGH_RECOVERED_STAMINA.set(640.0D);
                migratedFoodCost = true;
            }
            if (migratedFoodCost) {
                event.getConfig().save();
                ObviLinMod.LOGGER.info("Migrated stamina recovery food cost to the lower-cost 0.2.2 tuning.");
            }

            // Groups several independent checks under one flag, again to save once. Each group
            // fires only when every stored member matches its exact trigger values.
            boolean migratedRealismDefaults = false;
            // Requires both flags to be true. With only one of them true, neither is changed.
            if (NATURAL_REGEN_ENABLED.get() && NATURAL_REGEN_SLOWED.get()) {
                NATURAL_REGEN_ENABLED.set(false);
                NATURAL_REGEN_SLOWED.set(false);
                migratedRealismDefaults = true;
            }
            // Pair check: 0.5 and 0.5 become 0.30 and 0.70, keeping the pair's sum at 1.0.
            if (Math.abs(HIT_WEIGHT_PENETRATION.get() - 0.5D) < 0.000001D
                    && Math.abs(HIT_WEIGHT_LETHALITY.get() - 0.5D) < 0.000001D) {
                HIT_WEIGHT_PENETRATION.set(0.30D);
                HIT_WEIGHT_LETHALITY.set(0.70D);
                migratedRealismDefaults = true;
            }
            if (Math.abs(STAMINA_LETHALITY_QUALITY_MIN.get() - 0.70D) < 0.000001D
                    && Math.abs(STAMINA_PENETRATION_QUALITY_MIN.get() - 0.60D) < 0.000001D) {
                STAMINA_LETHALITY_QUALITY_MIN.set(0.78D);
                STAMINA_PENETRATION_QUALITY_MIN.set(0.70D);
                migratedRealismDefaults = true;
            }
            if (Math.abs(DEFENSE_FLOOR_DEFAULT.get() - 0.30D) < 0.000001D) {
                DEFENSE_FLOOR_DEFAULT.set(0.20D);
                migratedRealismDefaults = true;
            }
            // All four conversion points must match together. If a user changed any one of them,
            // the whole table is kept as it is.
            if (Math.abs(CONVERSION_AT_RATIO_050.get() - 0.30D) < 0.000001D
                    && Math.abs(CONVERSION_AT_RATIO_080.get() - 0.65D) < 0.000001D
                    && Math.abs(CONVERSION_AT_RATIO_100.get() - 0.88D) < 0.000001D
                    && Math.abs(CONVERSION_FULL_RATIO.get() - 1.20D) < 0.000001D) {
                CONVERSION_AT_RATIO_050.set(0.35D);
                CONVERSION_AT_RATIO_080.set(0.72D);
                CONVERSION_AT_RATIO_100.set(0.92D);
                CONVERSION_FULL_RATIO.set(1.15D);
                migratedRealismDefaults = true;
            }
            if (Math.abs(BLEEDING_DAMAGE_PER_SECOND_1.get() - 0.20D) < 0.000001D
                    && Math.abs(BLEEDING_DAMAGE_PER_SECOND_2.get() - 0.45D) < 0.000001D
                    && Math.abs(BLEEDING_DAMAGE_PER_SECOND_3.get() - 0.90D) < 0.000001D) {
                BLEEDING_DAMAGE_PER_SECOND_1.set(0.05D);
                BLEEDING_DAMAGE_PER_SECOND_2.set(0.18D);
                BLEEDING_DAMAGE_PER_SECOND_3.set(0.45D);
                migratedRealismDefaults = true;
            }
            // Up to three separate saves can happen in one call: dodge, food cost and this group.
            // A later pass finds the new values, no longer matches any trigger, and saves nothing.
            if (migratedRealismDefaults) {
                event.getConfig().save();
                ObviLinMod.LOGGER.info("Migrated legacy recovery, stamina-quality and bleeding defaults to the current realism tuning.");
            }

            // Runs after the replacements, on every load or reload of this spec, so the parsed
            // weapon and armor override tables follow the current list entries. Weapons are
            // reloaded before armor.
            WeaponStatOverrideLoader.reloadConfigOverrides();
            ArmorStatOverrideLoader.reloadConfigOverrides();
            ObviLinMod.LOGGER.debug("Iron & Blood common config loaded.");
        }
    }
}
