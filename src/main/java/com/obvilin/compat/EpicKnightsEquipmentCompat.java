/*
 * Adapts Epic Knights equipment to this mod's own systems. It builds a weighted rusted-gear pool
 * and a rusted shield from registry ids, falling back when items are missing. It switches off Epic
 * Knights' own mob-equipment pass once by reflection. It also measures how much the worn Epic
 * Knights armor lowers the f_22279_ attribute so callers can offset it. Finally, it decides when
 * short, hidden f_19597_ effects caused by Epic Knights shields or jousting armor should be
 * removed; the two effect checks rely on the amplifier and duration constants below.
 */
package com.obvilin.compat;

import com.obvilin.ObviLinMod;
import com.obvilin.data.EquipmentPool;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class EpicKnightsEquipmentCompat {
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };
    /**
     * Effects lasting longer than this many ticks are treated as ordinary and are never
     * suppressed.
     */
    private static final int EPIC_KNIGHTS_SLOW_DURATION_CAP = 45;
    /**
     * An amplifier of 0 is tied to heavy shields, and an amplifier of 1 to jousting armor; any
     * other amplifier is left alone.
     */
    private static final int EPIC_KNIGHTS_HEAVY_SHIELD_SLOW_AMPLIFIER = 0;
    private static final int EPIC_KNIGHTS_JOUSTING_ARMOR_SLOW_AMPLIFIER = 1;
    /**
     * Set before the first attempt, so a failed suppression is not retried for the rest of the
     * run.
     */
    private static boolean suppressionAttempted;

    private EpicKnightsEquipmentCompat() {
    }

    public static Optional<EquipmentPool> createBalancedPool() {
        Item rustedChainHead = item("magistuarmory:rustedchainmail_helmet");
        Item rustedChainChest = item("magistuarmory:rustedchainmail_chestplate");
        Item rustedChainLegs = item("magistuarmory:rustedchainmail_leggings");
        Item rustedChainFeet = item("magistuarmory:rustedchainmail_boots");
        Item rustedNorman = item("magistuarmory:rustednorman_helmet");
        Item rustedKettle = item("magistuarmory:rustedkettlehat");
        Item rustedBarbute = item("magistuarmory:rustedbarbute");
        Item rustedGreathelm = item("magistuarmory:rustedgreathelm");
        Item rustedHalfArmor = item("magistuarmory:rustedhalfarmor_chestplate");
        Item rustedCrusaderChest = item("magistuarmory:rustedcrusader_chestplate");
        Item rustedCrusaderFeet = item("magistuarmory:rustedcrusader_boots");
        Item normanHead = item("magistuarmory:norman_helmet");
        Item crusaderChest = item("magistuarmory:crusader_chestplate");
        Item crusaderLegs = item("magistuarmory:crusader_leggings");
        Item crusaderFeet = item("magistuarmory:crusader_boots");
        Item rustedBastardSword = item("magistuarmory:rusted_bastardsword");
        Item rustedHeavyMace = item("magistuarmory:rusted_heavymace");

        // Each lookup that fails resolves to the fallback item from item(), so one missing id
        // marks the whole pool incomplete.
        boolean incomplete = List.of(
                rustedChainHead,
                rustedChainChest,
                rustedChainLegs,
                rustedChainFeet,
                rustedNorman,
                rustedKettle,
                rustedBarbute,
                rustedGreathelm,
                rustedHalfArmor,
                rustedCrusaderChest,
                rustedCrusaderFeet,
                normanHead,
                crusaderChest,
                crusaderLegs,
                crusaderFeet,
                rustedBastardSword,
                rustedHeavyMace
        ).contains(Items.f_41852_);
        if (incomplete) {
            ObviLinMod.LOGGER.warn(
                    "Epic Knights is loaded but its rusted equipment registry is incomplete; using the vanilla equipment pool."
            );
            return Optional.empty();
        }

        // Weights total 100 (five sets of 14 plus 30), and the rusted chain leggings are shared
        // across all five rusted sets.
        List<EquipmentPool.ArmorSet> armorSets = List.of(
                new EquipmentPool.ArmorSet(14, rustedChainHead, rustedChainChest, rustedChainLegs, rustedChainFeet),
                new EquipmentPool.ArmorSet(14, rustedNorman, rustedHalfArmor, rustedChainLegs, rustedCrusaderFeet),
                new EquipmentPool.ArmorSet(14, rustedKettle, rustedCrusaderChest, rustedChainLegs, rustedCrusaderFeet),
                new EquipmentPool.ArmorSet(14, rustedBarbute, rustedHalfArmor, rustedChainLegs, rustedCrusaderFeet),
                new EquipmentPool.ArmorSet(14, rustedGreathelm, rustedCrusaderChest, rustedChainLegs, rustedCrusaderFeet),
                new EquipmentPool.ArmorSet(30, normanHead, crusaderChest, crusaderLegs, crusaderFeet)
        );
        // Layout weights also total 100: chest only, chest with legs and feet, or all four slots.
        List<EquipmentPool.ArmorLayout> layouts = List.of(
                new EquipmentPool.ArmorLayout(30, EnumSet.of(EquipmentSlot.CHEST)),
                new EquipmentPool.ArmorLayout(40, EnumSet.of(EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)),
                new EquipmentPool.ArmorLayout(
                        30,
                        EnumSet.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)
                )
        );
        // The two weapon weights split 67 to 33, giving 100 in total.
        List<EquipmentPool.EquipmentChoice> weapons = List.of(
                new EquipmentPool.EquipmentChoice(67, rustedBastardSword),
                new EquipmentPool.EquipmentChoice(33, rustedHeavyMace)
        );
        return Optional.of(new EquipmentPool(Double.NaN, Double.NaN, armorSets, layouts, weapons));
    }

    public static Optional<ItemStack> createRustedShield() {
        Item shield = item("magistuarmory:corruptedroundshield");
        // An unregistered shield gives an empty Optional rather than a fallback stack.
        return shield == Items.f_41852_ ? Optional.empty() : Optional.of(new ItemStack(shield));
    }

    public static void suppressNativeMobEquipment() {
        if (suppressionAttempted) {
            return;
        }
        suppressionAttempted = true;
        try {
            // Only public members are reached (getField and a static field read with a null
            // receiver), so a renamed or hidden field lands in the catch below and only logs a
            // warning.
            Class<?> epicKnights = Class.forName("com.magistuarmory.EpicKnights");
            Object generalConfig = epicKnights.getField("GENERAL_CONFIG").get(null);
            Field equipMonsters = generalConfig.getClass().getField("equipMonsters");
            equipMonsters.setBoolean(generalConfig, false);
            ObviLinMod.LOGGER.info(
                    "Iron & Blood is managing Epic Knights mob equipment; disabled Epic Knights' duplicate equipment pass."
            );
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.warn(
                    "Could not suppress Epic Knights' native mob equipment pass; duplicate equipment generation may occur.",
                    exception
            );
        }
    }

    /**
     * Returns the positive size of each kind of penalty, so a caller can add it back.
     */
    public static MovementPenaltyCompensation movementPenaltyCompensation(LivingEntity entity) {
        if (!CompatManager.isEpicKnightsLoaded()) {
            return MovementPenaltyCompensation.NONE;
        }

        double addition = 0.0;
        double multiplyBase = 0.0;
        double multiplyTotalFactor = 1.0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = entity.m_6844_(slot);
            // Only Epic Knights armor is counted; penalties from other mods' gear are ignored.
            if (!isEpicKnightsItem(stack)) {
                continue;
            }
            for (AttributeModifier modifier : stack.m_41638_(slot).get(Attributes.f_22279_)) {
                double amount = modifier.m_22218_();
                // Bonuses (zero or positive amounts) are skipped, so only slowdowns are
                // compensated.
                if (amount >= 0.0) {
                    continue;
                }
                switch (modifier.m_22217_()) {
                    // Subtracting a negative amount adds its size; for example, -0.01 and -0.02
                    // sum to 0.03.
                    case ADDITION -> addition -= amount;
                    case MULTIPLY_BASE -> multiplyBase -= amount;
                    // Total multipliers compound, so they are multiplied together; each factor is
                    // floored at 0.05, so an amount of -1.0 counts as 0.05 instead of zeroing the
                    // product.
                    case MULTIPLY_TOTAL -> multiplyTotalFactor *= Math.max(0.05, 1.0 + amount);
                }
            }
        }

        // The value is the extra multiplier that restores the product to 1. For factors 0.9 and
        // 0.8, the product is 0.72, so 1/0.72 - 1 ≈ 0.389.
        double multiplyTotal = multiplyTotalFactor < 1.0 ? (1.0 / multiplyTotalFactor) - 1.0 : 0.0;
        // Near-zero totals collapse to the shared NONE instance.
        if (Math.abs(addition) <= 1.0E-6
                && Math.abs(multiplyBase) <= 1.0E-6
                && Math.abs(multiplyTotal) <= 1.0E-6) {
            return MovementPenaltyCompensation.NONE;
        }
        return new MovementPenaltyCompensation(addition, multiplyBase, multiplyTotal);
    }

    public static boolean shouldSuppressSlowMovementEffect(LivingEntity entity, MobEffectInstance effect) {
        // Only effects that pass the hidden-effect shape test are considered; the amplifier then
        // decides which gear must be present.
        if (!CompatManager.isEpicKnightsLoaded() || !isEpicKnightsHiddenSlowness(effect)) {
            return false;
        }
        int amplifier = effect.m_19564_();
        if (amplifier == EPIC_KNIGHTS_HEAVY_SHIELD_SLOW_AMPLIFIER) {
            return isHoldingEpicKnightsHeavyShield(entity);
        }
        if (amplifier == EPIC_KNIGHTS_JOUSTING_ARMOR_SLOW_AMPLIFIER) {
            return isWearingEpicKnightsJoustingArmor(entity);
        }
        return false;
    }

    public static void clearSuppressedSlowMovementEffect(LivingEntity entity) {
        // Runs the same suppression test on the entity's current f_19597_ effect and removes it
        // only when that test agrees.
        MobEffectInstance effect = entity.m_21124_(MobEffects.f_19597_);
        if (effect != null && shouldSuppressSlowMovementEffect(entity, effect)) {
            entity.m_21195_(MobEffects.f_19597_);
        }
    }

    public static boolean isEpicKnightsItem(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // This is a prefix match, so any namespace that starts with magistuarmory qualifies; the
        // weapon check below needs the exact namespace.
        return id != null && id.m_135827_().startsWith("magistuarmory");
    }

    public static boolean isEpicKnightsWeapon(ItemStack stack) {
        return !stack.m_41619_() && isEpicKnightsWeapon(stack.m_41720_());
    }

    public static boolean isEpicKnightsWeapon(Item item) {
        if (item == null) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Both the exact namespace and the class ancestry must match, so a non-weapon item from
        // that mod is rejected.
        if (id == null || !"magistuarmory".equals(id.m_135827_())) {
            return false;
        }
        // Walk the hierarchy so subclasses of the Epic Knights weapon base count too.
        for (Class<?> type = item.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            if ("com.magistuarmory.item.MedievalWeaponItem".equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEpicKnightsHiddenSlowness(MobEffectInstance effect) {
        // The effect must be f_19597_, last at most the cap, and have all three of the boolean
        // flags m_19571_, m_19572_ and m_19575_ false.
        return effect != null
                && effect.m_19544_() == MobEffects.f_19597_
                && effect.m_19557_() <= EPIC_KNIGHTS_SLOW_DURATION_CAP
                && !effect.m_19571_()
                && !effect.m_19572_()
                && !effect.m_19575_();
    }

    private static boolean isHoldingEpicKnightsHeavyShield(LivingEntity entity) {
        // Either of the two hand stacks counts.
        return isEpicKnightsHeavyShield(entity.m_21205_())
                || isEpicKnightsHeavyShield(entity.m_21206_());
    }

    private static boolean isWearingEpicKnightsJoustingArmor(LivingEntity entity) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // Any single jousting piece in the four armor slots is enough.
            if (isEpicKnightsJoustingArmor(entity.m_6844_(slot))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEpicKnightsHeavyShield(ItemStack stack) {
        // Only the item's own class name is tested, not its superclasses, unlike the weapon check.
        return isEpicKnightsItem(stack)
                && stack.m_41720_().getClass().getName().contains("MedievalShieldItem");
    }

    private static boolean isEpicKnightsJoustingArmor(ItemStack stack) {
        return isEpicKnightsItem(stack)
                && stack.m_41720_().getClass().getName().contains("JoustingItem");
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        // A malformed id, for which m_135820_ gives null, is treated like an unregistered one.
        Item item = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
        // Callers detect a missing item by comparing against this fallback.
        return item == null ? Items.f_41852_ : item;
    }

    /**
     * All three amounts are non-negative, and NONE means there is nothing to offset.
     */
    public record MovementPenaltyCompensation(double addition, double multiplyBase, double multiplyTotal) {
        public static final MovementPenaltyCompensation NONE = new MovementPenaltyCompensation(0.0, 0.0, 0.0);
    }
}
