/*
 * Computes a numeric defense value and an armor response category (HARD, MAIL, SOFT or NONE) for a
 * living entity, either across the whole body, for one body part, or for a weak-point region. Each
 * defense path walks the relevant armor slots and takes a per-piece value from an
 * ArmorStatOverrideLoader profile or the built-in table, or else converts the stack's summed
 * attribute modifiers through a saturating curve. It weights each piece by slot coverage, usually
 * also by DurabilityUtil.effectiveness, and then adds natural defense from the entity's own
 * attributes. Entity profiles from EntityStatOverrideLoader can replace the total, and
 * BossProfileResolver gets the last word on most results. The floor-base variants repeat the same
 * sums with durability left out, and all state is static constants with nothing cached between
 * calls.
 */
package com.obvilin.combat;

import com.google.common.collect.Multimap;
import com.obvilin.body.BodyPart;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ArmorStatOverrideLoader;
import com.obvilin.data.ArmorStats;
import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.data.ObviLinTags;

import java.util.HashSet;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class DefenseResolver {
	/**
	 * Upper bound that convertUnknownDefense approaches but never reaches for any finite raw
	 * input.
	 */
	private static final double UNKNOWN_ARMOR_CAP = 100;
	/**
	 * Scale of the curve: a raw value equal to this divisor converts to about 63.2 percent of the
	 * cap, roughly 63.2.
	 */
	private static final double UNKNOWN_ARMOR_CURVE_DIVISOR = 84.1;
	/**
	 * Whole-body slot weights; the four add up to 1.0 (0.10 + 0.50 + 0.32 + 0.08), so a full set
	 * of pieces each worth 20 at effectiveness 1.0 sums to 20.
	 */
	private static final double HEAD_WHOLE_BODY_COVERAGE = 0.10;
	private static final double CHEST_WHOLE_BODY_COVERAGE = 0.50;
	private static final double LEGS_WHOLE_BODY_COVERAGE = 0.32;
	private static final double FEET_WHOLE_BODY_COVERAGE = 0.08;
	/**
	 * Split of a leg hit between the legs and feet slots; 0.78 + 0.22 = 1.0, so matching leg and
	 * foot pieces give their common value.
	 */
	private static final double LEG_ARMOR_COVERAGE = 0.78;
	private static final double FOOT_ARMOR_COVERAGE = 0.22;

	private DefenseResolver() {
	}

	/**
	 * Whole-body defense with durability applied. Known pieces add known × effectiveness × slot
	 * weight directly, while unknown pieces pool their raw values and are converted once, so two
	 * unknown pieces saturate together rather than each on its own curve. Example: a stack isIron
	 * matches, worn in CHEST at effectiveness 1.0, adds 13 × 0.5 = 6.5. An entity defense override
	 * replaces the whole sum, natural defense included, before BossProfileResolver sees it.
	 */
	public static double resolveBaseDefense(LivingEntity target) {
		double knownDefense = 0;
		double unknownRaw = 0;
		for (EquipmentSlot slot : armorSlots()) {
			ItemStack stack = target.m_6844_(slot);
			if (stack.m_41619_()) continue;

			Optional<ArmorStats> override = ArmorStatOverrideLoader.resolve(stack, slot);
			double known = profiledOrKnownDefense(override, stack, slot);
			// A negative value is the "no known value" signal from knownArmorDefense or a profile,
			// sending the piece to the raw-attribute path.
			if (known >= 0) {
				knownDefense += known * DurabilityUtil.effectiveness(stack) * wholeBodyCoverage(slot);
			} else {
				unknownRaw += rawArmorValue(stack, slot) * DurabilityUtil.effectiveness(stack) * wholeBodyCoverage(slot);
			}
		}

		double unknownDefense = convertUnknownDefense(unknownRaw);
		double naturalDefense = resolveNaturalDefense(target);
		double total = knownDefense + unknownDefense + naturalDefense;
		OptionalDouble entityDefense = EntityStatOverrideLoader.defenseOverride(target);
		if (entityDefense.isPresent()) {
			total = entityDefense.getAsDouble();
		}
		return BossProfileResolver.defenseOverride(target, total);
	}

	/**
	 * Same sum as resolveBaseDefense but without DurabilityUtil.effectiveness, i.e. as if every
	 * worn piece had factor 1.0; the overrides apply in the same order.
	 */
	public static double resolveDefenseFloorBase(LivingEntity target) {
		double knownDefense = 0;
		double unknownRaw = 0;
		for (EquipmentSlot slot : armorSlots()) {
			ItemStack stack = target.m_6844_(slot);
			if (stack.m_41619_()) continue;
			Optional<ArmorStats> override = ArmorStatOverrideLoader.resolve(stack, slot);
			double known = profiledOrKnownDefense(override, stack, slot);
			if (known >= 0) {
				knownDefense += known * wholeBodyCoverage(slot);
			} else {
				unknownRaw += rawArmorValue(stack, slot) * wholeBodyCoverage(slot);
			}
		}
		double total = knownDefense + convertUnknownDefense(unknownRaw)
				+ resolveNaturalDefense(target);
		OptionalDouble entityDefense = EntityStatOverrideLoader.defenseOverride(target);
		if (entityDefense.isPresent()) total = entityDefense.getAsDouble();
		return BossProfileResolver.defenseOverride(target, total);
	}

	/**
	 * Defense for one body part: only the slots armorSlots(part) returns are read, weighted by
	 * bodyPartSlotCoverage instead of whole-body weights, and a null part falls back to the
	 * whole-body result. A body-part profile value skips the armor loop entirely; the entity-wide
	 * defenseOverride is not consulted on this path. Example: a LEG part with a legs piece known
	 * at 11, effectiveness 1.0 and empty feet gives 11 × 0.78 = 8.58 plus natural defense.
	 */
	public static double resolveBodyPartDefense(LivingEntity target, BodyPart part) {
		if (part == null) {
			return resolveBaseDefense(target);
		}
		OptionalDouble profileDefense = EntityStatOverrideLoader.bodyPartDefense(target, part);
		if (profileDefense.isPresent()) {
			return BossProfileResolver.defenseOverride(target, profileDefense.getAsDouble());
		}

		double knownDefense = 0;
		double unknownRaw = 0;
		for (EquipmentSlot slot : armorSlots(part)) {
			ItemStack stack = target.m_6844_(slot);
			if (stack.m_41619_()) continue;

			Optional<ArmorStats> override = ArmorStatOverrideLoader.resolve(stack, slot);
			double known = profiledOrKnownDefense(override, stack, slot);
			if (known >= 0) {
				knownDefense += known * DurabilityUtil.effectiveness(stack) * bodyPartSlotCoverage(part, slot);
			} else {
				unknownRaw += rawArmorValue(stack, slot) * DurabilityUtil.effectiveness(stack)
						* bodyPartSlotCoverage(part, slot);
			}
		}

		double total = knownDefense + convertUnknownDefense(unknownRaw)
				+ resolveNaturalDefense(target);
		return BossProfileResolver.defenseOverride(target, total);
	}

	/**
	 * Durability-free counterpart of resolveBodyPartDefense, with the same null and profile
	 * short-circuits in the same order.
	 */
	public static double resolveBodyPartDefenseFloorBase(LivingEntity target, BodyPart part) {
		if (part == null) return resolveDefenseFloorBase(target);
		OptionalDouble profileDefense = EntityStatOverrideLoader.bodyPartDefense(target, part);
		if (profileDefense.isPresent()) {
			return BossProfileResolver.defenseOverride(target, profileDefense.getAsDouble());
		}

		double knownDefense = 0;
		double unknownRaw = 0;
		for (EquipmentSlot slot : armorSlots(part)) {
			ItemStack stack = target.m_6844_(slot);
			if (stack.m_41619_()) continue;
			Optional<ArmorStats> override = ArmorStatOverrideLoader.resolve(stack, slot);
			double known = profiledOrKnownDefense(override, stack, slot);
			if (known >= 0) {
				knownDefense += known * bodyPartSlotCoverage(part, slot);
			} else {
				unknownRaw += rawArmorValue(stack, slot) * bodyPartSlotCoverage(part, slot);
			}
		}

		double total = knownDefense + convertUnknownDefense(unknownRaw)
				+ resolveNaturalDefense(target);
		return BossProfileResolver.defenseOverride(target, total);
	}

	/**
	 * Boss and then entity overrides are scaled by region.defenseCoverage(); the boss value is
	 * checked first, so it wins when both exist. Otherwise worn armor on the proxy part counts in
	 * full and only natural defense is scaled. Example: coverage 0.4, natural 20 and worn 8 give 8
	 * + 8 = 16.
	 */
	public static double resolveWeakPointDefense(LivingEntity target, BodyPart armorProxy, WeakPointRegion region) {
		if (region == null) return resolveBaseDefense(target);
		double coverage = region.defenseCoverage();
		OptionalDouble bossDefense = BossProfileResolver.defenseOverrideValue(target);
		if (bossDefense.isPresent()) {
			return bossDefense.getAsDouble() * coverage;
		}
		OptionalDouble entityDefense = EntityStatOverrideLoader.defenseOverride(target);
		if (entityDefense.isPresent()) {
			return entityDefense.getAsDouble() * coverage;
		}

		// With a null proxy the worn value is already the whole-body total, natural defense and
		// overrides included, so natural defense is not added a second time.
		return resolveWornContactDefense(target, armorProxy, true)
				+ (armorProxy == null ? 0 : resolveNaturalDefense(target) * coverage);
	}

	/**
	 * Same as resolveWeakPointDefense with durability left out of the worn-armor part.
	 */
	public static double resolveWeakPointDefenseFloorBase(LivingEntity target, BodyPart armorProxy, WeakPointRegion region) {
		if (region == null) return resolveDefenseFloorBase(target);
		double coverage = region.defenseCoverage();
		OptionalDouble bossDefense = BossProfileResolver.defenseOverrideValue(target);
		if (bossDefense.isPresent()) {
			return bossDefense.getAsDouble() * coverage;
		}
		OptionalDouble entityDefense = EntityStatOverrideLoader.defenseOverride(target);
		if (entityDefense.isPresent()) {
			return entityDefense.getAsDouble() * coverage;
		}

		return resolveWornContactDefense(target, armorProxy, false)
				+ (armorProxy == null ? 0 : resolveNaturalDefense(target) * coverage);
	}

	/**
	 * Takes the proxy part's response, but a region that still has positive defense while no armor
	 * response was found reads as HARD.
	 */
	public static ArmorResponse resolveWeakPointArmorResponse(LivingEntity target, BodyPart armorProxy, WeakPointRegion region) {
		ArmorResponse response = resolveBodyPartArmorResponse(target, armorProxy);
		if (response == ArmorResponse.NONE && resolveWeakPointDefense(target, armorProxy, region) > 0) {
			return ArmorResponse.HARD;
		}
		return response;
	}

	/**
	 * Response rules: any HARD piece returns at once, MAIL outranks SOFT, and SOFT only replaces
	 * NONE, so slot order cannot change the result. An entity armor profile overrides all of this,
	 * and a null part uses the whole-body rules.
	 */
	public static ArmorResponse resolveBodyPartArmorResponse(LivingEntity target, BodyPart part) {
		if (part == null) {
			return resolveArmorResponse(target);
		}
		Optional<ArmorResponse> profileResponse = EntityStatOverrideLoader.armorProfileResponse(target);
		if (profileResponse.isPresent()) {
			return profileResponse.get();
		}

		ArmorResponse response = ArmorResponse.NONE;
		for (EquipmentSlot slot : armorSlots(part)) {
			// resolveItemArmorResponse already returns NONE for empty stacks and turns an
			// unclassified piece with positive raw armor into HARD.
			ArmorResponse piece = resolveItemArmorResponse(target.m_6844_(slot), slot);
			if (piece == ArmorResponse.HARD) {
				return ArmorResponse.HARD;
			}
			if (piece == ArmorResponse.MAIL) {
				response = ArmorResponse.MAIL;
			} else if (piece == ArmorResponse.SOFT && response == ArmorResponse.NONE) {
				response = ArmorResponse.SOFT;
			}
		}
		// No armor response but natural defense above zero is treated as HARD.
		if (response == ArmorResponse.NONE && resolveNaturalDefense(target) > 0) {
			return ArmorResponse.HARD;
		}
		return response;
	}

	/**
	 * Whole-body response; pieces are classified inline here, so the upgrade of an unclassified
	 * piece with raw armor to HARD is done inside this loop.
	 */
	public static ArmorResponse resolveArmorResponse(LivingEntity target) {
		Optional<ArmorResponse> profileResponse = EntityStatOverrideLoader.armorProfileResponse(target);
		if (profileResponse.isPresent()) {
			return profileResponse.get();
		}

		ArmorResponse response = ArmorResponse.NONE;
		for (EquipmentSlot slot : armorSlots()) {
			ItemStack stack = target.m_6844_(slot);
			if (stack.m_41619_()) continue;

			ArmorResponse piece = ArmorStatOverrideLoader.resolve(stack, slot)
					.map(ArmorStats::response)
					.orElseGet(() -> knownArmorResponse(stack));
			if (piece == ArmorResponse.HARD) {
				return ArmorResponse.HARD;
			}
			if (piece == ArmorResponse.MAIL) {
				response = ArmorResponse.MAIL;
			} else if (piece == ArmorResponse.SOFT && response == ArmorResponse.NONE) {
				response = ArmorResponse.SOFT;
			} else if (piece == ArmorResponse.NONE && rawArmorValue(stack, slot) > 0) {
				return ArmorResponse.HARD;
			}
		}
		if (response == ArmorResponse.NONE && resolveNaturalDefense(target) > 0) {
			return ArmorResponse.HARD;
		}
		// Covers an entity with all armor slots empty whose base defense is positive only through
		// entity or boss overrides, since natural defense was checked just above.
		if (response == ArmorResponse.NONE && hasDefenseBackedArmorResponse(target)) {
			return ArmorResponse.HARD;
		}
		return response;
	}

	/**
	 * Looks only at the CHEST slot; an empty chest reads HARD only when no armor is worn at all
	 * yet base defense is positive.
	 */
	public static ArmorResponse resolveChestArmorResponse(LivingEntity target) {
		Optional<ArmorResponse> profileResponse = EntityStatOverrideLoader.armorProfileResponse(target);
		if (profileResponse.isPresent()) {
			return profileResponse.get();
		}

		ItemStack chest = target.m_6844_(EquipmentSlot.CHEST);
		if (chest.m_41619_()) {
			return hasDefenseBackedArmorResponse(target) ? ArmorResponse.HARD : ArmorResponse.NONE;
		}

		return resolveItemArmorResponse(chest, EquipmentSlot.CHEST);
	}

	/**
	 * True only when all four armor slots are empty and resolveBaseDefense is positive, so natural
	 * defense or overrides alone back the response.
	 */
	public static boolean hasDefenseBackedArmorResponse(LivingEntity target) {
		return !hasWornArmor(target) && resolveBaseDefense(target) > 0;
	}

	/**
	 * Saturating curve cap × (1 − e^(−raw / divisor)): raw 0 or below gives 0, raw 42 gives about
	 * 39.3, raw 84.1 about 63.2, and large raw values level off toward 100.
	 */
	public static double convertUnknownDefense(double rawDefense) {
		if (rawDefense <= 0) return 0;
		return UNKNOWN_ARMOR_CAP * (1.0 - Math.exp(-rawDefense / UNKNOWN_ARMOR_CURVE_DIVISOR));
	}

	/**
	 * Defense of a single stack with no slot weighting; an unknown piece is converted on its own
	 * raw value, unlike the pooled whole-body sum, and durability is applied after conversion.
	 * Returns 0 for a stack where m_41619_ holds or a slot where m_254934_ is false.
	 */
	public static double resolveItemDefense(ItemStack stack, EquipmentSlot slot) {
		if (stack.m_41619_() || !slot.m_254934_()) return 0;
		Optional<ArmorStats> override = ArmorStatOverrideLoader.resolve(stack, slot);
		double known = profiledOrKnownDefense(override, stack, slot);
		double defense = known >= 0 ? known : convertUnknownDefense(rawArmorValue(stack, slot));
		return defense * DurabilityUtil.effectiveness(stack);
	}

	/**
	 * Profile response first, then the built-in classification, then HARD for any remaining stack
	 * with positive raw armor, else NONE.
	 */
	public static ArmorResponse resolveItemArmorResponse(ItemStack stack, EquipmentSlot slot) {
		if (stack.m_41619_() || !slot.m_254934_()) return ArmorResponse.NONE;

		return ArmorStatOverrideLoader.resolve(stack, slot)
				.map(ArmorStats::response)
				.orElseGet(() -> {
					ArmorResponse known = knownArmorResponse(stack);
					if (known != ArmorResponse.NONE) return known;
					return rawArmorValue(stack, slot) > 0 ? ArmorResponse.HARD : ArmorResponse.NONE;
				});
	}

	/**
	 * A profile value wins outright and an IGNORE_NATURAL_ARMOR tag gives 0. Otherwise the
	 * intrinsic value must pass the config switch and threshold unless NATURAL_ARMOR_ENTITIES
	 * forces it, and what remains goes through the same raw formula and curve as unknown armor.
	 */
	private static double resolveNaturalDefense(LivingEntity target) {
		OptionalDouble override = EntityStatOverrideLoader.naturalDefense(target);
		if (override.isPresent()) {
			return override.getAsDouble();
		}

		if (target.m_6095_().m_204039_(ObviLinTags.IGNORE_NATURAL_ARMOR)) return 0;
		double intrinsicArmor = intrinsicAttributeValue(target, Attributes.f_22284_);
		boolean forcedByTag = target.m_6095_().m_204039_(ObviLinTags.NATURAL_ARMOR_ENTITIES);
		if (!forcedByTag) {
			if (!ObviLinConfig.AUTO_CONVERT_INTRINSIC_MOB_ARMOR.get()) return 0;
			if (intrinsicArmor < ObviLinConfig.NATURAL_ARMOR_ATTRIBUTE_THRESHOLD.get()) return 0;
		}
		if (target.m_6095_().m_204039_(ObviLinTags.LESSER_DRAGONS)) {
			// Lesser dragons use a staged defense (1 to 5) derived from their armor attribute
			int stage = Math.max(1, Math.min(5, (int) Math.floor((Math.max(1.0, intrinsicArmor) - 1.0 + 0.0001) / 3.8) + 1));
			// Example: intrinsic 10 gives floor(9.0001 / 3.8) + 1 = 3, returned as 30; values
			// below about 4.8 stay at stage 1 and about 16.2 or more reach stage 5.
			return stage * 10.0;
		}
		double intrinsicToughness = intrinsicAttributeValue(target, Attributes.f_22285_);
		// Example: intrinsic 6 and intrinsic toughness 2 give 12 + 3 = 15 raw, which converts to
		// about 16.3.
		double raw = intrinsicArmor * 2.0 + intrinsicToughness * 1.5;
		return convertUnknownDefense(raw);
	}

	/**
	 * Worn armor on the proxy part only, with no natural defense and no overrides; a null part
	 * returns the whole-body total instead, which does include them.
	 */
	private static double resolveWornContactDefense(LivingEntity target, BodyPart part, boolean applyDurability) {
		if (part == null) return applyDurability ? resolveBaseDefense(target) : resolveDefenseFloorBase(target);
		double knownDefense = 0;
		double unknownRaw = 0;
		for (EquipmentSlot slot : armorSlots(part)) {
			ItemStack stack = target.m_6844_(slot);
			if (stack.m_41619_()) continue;
			Optional<ArmorStats> override = ArmorStatOverrideLoader.resolve(stack, slot);
			double known = profiledOrKnownDefense(override, stack, slot);
			double effectiveness = applyDurability ? DurabilityUtil.effectiveness(stack) : 1.0;
			if (known >= 0) {
				knownDefense += known * effectiveness * bodyPartSlotCoverage(part, slot);
			} else {
				unknownRaw += rawArmorValue(stack, slot) * effectiveness * bodyPartSlotCoverage(part, slot);
			}
		}
		return knownDefense + convertUnknownDefense(unknownRaw);
	}

	// Attribute value computed without the modifiers contributed by worn armor pieces
	private static double intrinsicAttributeValue(LivingEntity target, Attribute attribute) {
		// An entity without this attribute instance counts as 0.
		AttributeInstance instance = target.m_21051_(attribute);
		if (instance == null) return 0;

		// Modifiers are matched by their m_22209_ value, so any modifier on the entity sharing one
		// with a worn piece's slot modifier is left out.
		Set<UUID> equipmentModifierIds = new HashSet<>();
		for (EquipmentSlot slot : armorSlots()) {
			ItemStack stack = target.m_6844_(slot);
			if (stack.m_41619_()) continue;
			stack.m_41638_(slot).get(attribute).stream()
					.map(AttributeModifier::m_22209_)
					.forEach(equipmentModifierIds::add);
		}

		// Rebuilds the value in three passes: ADDITION, then MULTIPLY_BASE on the added sum, then
		// MULTIPLY_TOTAL as a product. Example: base 2 with +4, a 0.5 multiply-base and a 0.1
		// multiply-total gives 6, then 9, then 9.9; results below zero clamp to 0.
		double base = instance.m_22115_();
		double added = base;
		for (AttributeModifier modifier : instance.m_22122_()) {
			if (equipmentModifierIds.contains(modifier.m_22209_())) continue;
			if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
				added += modifier.m_22218_();
			}
		}

		double multipliedBase = added;
		for (AttributeModifier modifier : instance.m_22122_()) {
			if (equipmentModifierIds.contains(modifier.m_22209_())) continue;
			if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
				multipliedBase += added * modifier.m_22218_();
			}
		}

		double result = multipliedBase;
		for (AttributeModifier modifier : instance.m_22122_()) {
			if (equipmentModifierIds.contains(modifier.m_22209_())) continue;
			if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
				result *= 1.0 + modifier.m_22218_();
			}
		}

		return Math.max(0, result);
	}

	/**
	 * Built-in per-slot defense table; -1 means no built-in value for this stack in this slot,
	 * including any slot outside the four armor slots. Items.f_42354_ has a value only in HEAD.
	 */
	private static double knownArmorDefense(ItemStack stack, EquipmentSlot slot) {
		if (stack.m_150930_(Items.f_42354_)) return slot == EquipmentSlot.HEAD ? 3 : -1;
		if (isLeather(stack)) return switch (slot) {
			case HEAD -> 2;
			case CHEST -> 3;
			case LEGS -> 2.5;
			case FEET -> 2;
			default -> -1;
		};
		if (isGold(stack)) return switch (slot) {
			case HEAD -> 5;
			case CHEST -> 6;
			case LEGS -> 5;
			case FEET -> 4;
			default -> -1;
		};
		if (isChainmail(stack)) return switch (slot) {
			case HEAD -> 7;
			case CHEST -> 8;
			case LEGS -> 7.5;
			case FEET -> 6;
			default -> -1;
		};
		if (isIron(stack)) return switch (slot) {
			case HEAD -> 11;
			case CHEST -> 13;
			case LEGS -> 11;
			case FEET -> 9;
			default -> -1;
		};
		if (isDiamond(stack)) return switch (slot) {
			case HEAD -> 18;
			case CHEST -> 21;
			case LEGS -> 18;
			case FEET -> 15;
			default -> -1;
		};
		if (isNetherite(stack)) return switch (slot) {
			case HEAD -> 21;
			case CHEST -> 24;
			case LEGS -> 21;
			case FEET -> 18;
			default -> -1;
		};
		return -1;
	}

	/**
	 * Built-in category that ignores the slot; NONE means unclassified, leaving callers to decide
	 * from raw armor.
	 */
	private static ArmorResponse knownArmorResponse(ItemStack stack) {
		if (stack.m_150930_(Items.f_42354_)) return ArmorResponse.HARD;
		if (isLeather(stack)) return ArmorResponse.SOFT;
		if (isChainmail(stack)) return ArmorResponse.MAIL;
		if (isGold(stack) || isIron(stack) || isDiamond(stack) || isNetherite(stack)) return ArmorResponse.HARD;
		return ArmorResponse.NONE;
	}

	/**
	 * Sums every f_22284_ and f_22285_ modifier the stack grants in this slot, whatever its
	 * operation, weighted 2.0 and 1.5. Example: sums 6 and 2 give 12 + 3 = 15.
	 */
	private static double rawArmorValue(ItemStack stack, EquipmentSlot slot) {
		Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(slot);
		double armor = modifiers.get(Attributes.f_22284_).stream().mapToDouble(AttributeModifier::m_22218_).sum();
		double toughness = modifiers.get(Attributes.f_22285_).stream().mapToDouble(AttributeModifier::m_22218_).sum();
		return armor * 2.0 + toughness * 1.5;
	}

	/**
	 * A profile whose defense is negative still falls back to the table, so a profile can set only
	 * the response.
	 */
	private static double profiledOrKnownDefense(Optional<ArmorStats> override, ItemStack stack, EquipmentSlot slot) {
		if (override.isPresent() && override.get().defense() >= 0) {
			return override.get().defense();
		}
		return knownArmorDefense(stack, slot);
	}

	/**
	 * Builds a new array on each call, so no caller shares or alters another's array.
	 */
	private static EquipmentSlot[] armorSlots() {
		return new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
	}

	/**
	 * ARM parts read the chest slot, and LEG parts read both the legs and feet slots.
	 */
	private static EquipmentSlot[] armorSlots(BodyPart part) {
		return switch (part.category()) {
			case HEAD -> new EquipmentSlot[]{EquipmentSlot.HEAD};
			case TORSO, ARM -> new EquipmentSlot[]{EquipmentSlot.CHEST};
			case LEG -> new EquipmentSlot[]{EquipmentSlot.LEGS, EquipmentSlot.FEET};
		};
	}

	private static double wholeBodyCoverage(EquipmentSlot slot) {
		return switch (slot) {
			case HEAD -> HEAD_WHOLE_BODY_COVERAGE;
			case CHEST -> CHEST_WHOLE_BODY_COVERAGE;
			case LEGS -> LEGS_WHOLE_BODY_COVERAGE;
			case FEET -> FEET_WHOLE_BODY_COVERAGE;
			default -> 0;
		};
	}

	/**
	 * Weights inside one part: HEAD and TORSO or ARM take their single slot at 1, LEG splits 0.78
	 * and 0.22, and any slot outside the part weighs 0.
	 */
	private static double bodyPartSlotCoverage(BodyPart part, EquipmentSlot slot) {
		if (part == null) return wholeBodyCoverage(slot);
		return switch (part.category()) {
			case HEAD -> slot == EquipmentSlot.HEAD ? 1 : 0;
			case TORSO, ARM -> slot == EquipmentSlot.CHEST ? 1 : 0;
			case LEG -> slot == EquipmentSlot.LEGS ? LEG_ARMOR_COVERAGE : slot == EquipmentSlot.FEET ? FOOT_ARMOR_COVERAGE : 0;
		};
	}

	/**
	 * True as soon as any of the four armor slots holds a stack for which m_41619_ is false.
	 */
	private static boolean hasWornArmor(LivingEntity target) {
		for (EquipmentSlot slot : armorSlots()) {
			if (!target.m_6844_(slot).m_41619_()) return true;
		}
		return false;
	}

	/**
	 * Matches any of four item constants; the slot is not checked here, knownArmorDefense supplies
	 * the per-slot value.
	 */
	private static boolean isLeather(ItemStack stack) {
		return stack.m_150930_(Items.f_42407_)
				|| stack.m_150930_(Items.f_42408_)
				|| stack.m_150930_(Items.f_42462_)
				|| stack.m_150930_(Items.f_42463_);
	}

	private static boolean isGold(ItemStack stack) {
		return stack.m_150930_(Items.f_42476_)
				|| stack.m_150930_(Items.f_42477_)
				|| stack.m_150930_(Items.f_42478_)
				|| stack.m_150930_(Items.f_42479_);
	}

	private static boolean isChainmail(ItemStack stack) {
		return stack.m_150930_(Items.f_42464_)
				|| stack.m_150930_(Items.f_42465_)
				|| stack.m_150930_(Items.f_42466_)
				|| stack.m_150930_(Items.f_42467_);
	}

	private static boolean isIron(ItemStack stack) {
		return stack.m_150930_(Items.f_42468_)
				|| stack.m_150930_(Items.f_42469_)
				|| stack.m_150930_(Items.f_42470_)
				|| stack.m_150930_(Items.f_42471_);
	}

	private static boolean isDiamond(ItemStack stack) {
		return stack.m_150930_(Items.f_42472_)
				|| stack.m_150930_(Items.f_42473_)
				|| stack.m_150930_(Items.f_42474_)
				|| stack.m_150930_(Items.f_42475_);
	}

	private static boolean isNetherite(ItemStack stack) {
		return stack.m_150930_(Items.f_42480_)
				|| stack.m_150930_(Items.f_42481_)
				|| stack.m_150930_(Items.f_42482_)
				|| stack.m_150930_(Items.f_42483_);
	}
}
