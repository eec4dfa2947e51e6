/*
 * Tracks wear per item stack as a number kept under a ROOT compound tag together with a schema
 * number, and scales the stack's m_41721_ value to match. The maximum wear is computed on every
 * call from config base values, slot or category ratios and a material multiplier. Readers
 * (condition, effectiveness) and writers (applyWear, repairByFraction, restoreToFull,
 * setCondition) all go through getOrInitializeWear, which writes the tag the first time it is read
 * and rescales tags with an older schema. Two per-thread states let applyWear's own break call and
 * one flagged stack pass through handleNativeHurtAndBreak without being turned into wear.
 */
package com.obvilin.combat;

import com.obvilin.config.ObviLinConfig;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Synthetic durability model stored in item NBT and mirrored onto the vanilla damage value.
 */
public final class DurabilityUtil {
    private static final String ROOT = "ObviLin";
    private static final String WEAR = "Wear";
    private static final String SCHEMA = "DurabilitySchema";
    /**
     * Any stack whose tag holds a lower schema number, or none (read as 0), has its wear rescaled
     * once on its next read.
     */
    private static final int CURRENT_SCHEMA = 2;

    /**
     * The four slot ratios sum to 1.0 (0.18 + 0.40 + 0.28 + 0.14), so a full set of one material
     * shares ARMOR_BASE_DURABILITY times its material multiplier.
     */
    private static final double HEAD_DURABILITY_RATIO = 0.18D;
    private static final double CHEST_DURABILITY_RATIO = 0.40D;
    private static final double LEGS_DURABILITY_RATIO = 0.28D;
    private static final double FEET_DURABILITY_RATIO = 0.14D;
    /**
     * True only while applyWear is inside its m_41622_ call on this thread. The previous value is
     * saved and restored, so nested calls keep the outer state.
     */
    private static final ThreadLocal<Boolean> NATIVE_BREAK_BYPASS = ThreadLocal.withInitial(() -> false);
    /**
     * Identity-based, so two equal but separate stacks are tracked apart. An entry stays until
     * handleNativeHurtAndBreak on the same thread removes it.
     */
    private static final ThreadLocal<Set<ItemStack>> SKIP_NEXT_NATIVE_WEAR = ThreadLocal.withInitial(() ->
            Collections.newSetFromMap(new IdentityHashMap<>()));

    private enum DurabilityUse {
        WEAPON,
        TOOL,
        ARMOR
    }

    private DurabilityUtil() {
    }

    /**
     * Maps condition to a range from 0.2 to 1.0, so even a fully worn item keeps a fifth of its
     * effect. For example, condition 0.5 gives 0.5^0.95 ≈ 0.518, and 0.2 + 0.8 * 0.518 ≈ 0.614.
     */
    public static double effectiveness(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_()) {
            return 1.0D;
        }
        double condition = condition(stack);
        return 0.2D + 0.8D * Math.pow(condition, 0.95D);
    }

    /**
     * Reading can write the tag, because getOrInitializeWear seeds missing wear. For example, wear
     * 300 of a maximum of 1200 gives 0.75. The max(1, ...) keeps the divisor from being zero.
     */
    public static double condition(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_()) {
            return 1.0D;
        }
        int max = syntheticMaxDurability(stack);
        double wear = getOrInitializeWear(stack, max);
        return clamp01(1.0D - wear / Math.max(1.0D, max));
    }

    /**
     * Checks shields first, then equipable armor, and only then falls back to weapon or tool
     * category. Each result is rounded and is at least 1. For example, with an armor base of 1000,
     * a chest piece with material multiplier 1.6 gets round(1000 * 0.40 * 1.6) = 640.
     */
    public static int syntheticMaxDurability(ItemStack stack) {
        if (stack.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return Math.max(1, (int) Math.round(
                    ObviLinConfig.SHIELD_BASE_DURABILITY.get()
                            * durabilityMaterialMultiplier(stack, DurabilityUse.ARMOR)));
        }

        EquipmentSlot armorSlot = armorSlot(stack);
        if (armorSlot != null) {
            return Math.max(1, (int) Math.round(ObviLinConfig.ARMOR_BASE_DURABILITY.get()
                    * armorDurabilityRatio(armorSlot) * durabilityMaterialMultiplier(stack, DurabilityUse.ARMOR)));
        }

        WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
        DurabilityUse use = durabilityUseFor(stack, category);
        double base = use == DurabilityUse.TOOL
                ? ObviLinConfig.TOOL_BASE_DURABILITY.get()
                : ObviLinConfig.WEAPON_BASE_DURABILITY.get();
        return Math.max(1, (int) Math.round(
                base * category.structuralDurabilityRatio() * durabilityMaterialMultiplier(stack, use)));
    }

    /**
     * Supplies a break callback that passes the owner's m_7655_() to m_21190_.
     */
    public static void applyWear(ItemStack stack, double wear, LivingEntity owner) {
        applyWear(stack, wear, owner, living -> living.m_21190_(living.m_7655_()));
    }

    public static void applyWear(
            ItemStack stack,
            double wear,
            LivingEntity owner,
            Consumer<LivingEntity> onBroken
    ) {
        // Non-finite or non-positive wear is ignored, so repairs cannot go through this path.
        // Owners found by isCreativePlayer take no wear.
        if (isCreativePlayer(owner) || stack.m_41619_() || !stack.m_41763_() || !Double.isFinite(wear) || wear <= 0.0D) {
            return;
        }

        int max = syntheticMaxDurability(stack);
        double current = getOrInitializeWear(stack, max);
        // Capped at the maximum so that stored wear never overshoots, which keeps later repairs
        // proportional.
        double nextWear = Math.min(max, current + wear);
        CompoundTag root = stack.m_41698_(ROOT);
        root.m_128405_(SCHEMA, CURRENT_SCHEMA);
        root.m_128347_(WEAR, nextWear);

        // Mirrors the wear ratio onto the stack. For example, wear 600 of 1200 with m_41776_ 250
        // gives 125. The cap at m_41776_ - 1 keeps the mirrored value from reaching the full
        // amount, and the break below is triggered separately.
        int visualDamage = (int) Math.round(nextWear / Math.max(1.0D, max) * stack.m_41776_());
        stack.m_41721_(Math.min(stack.m_41776_() - 1, Math.max(0, visualDamage)));

        // Passes the full m_41776_ amount to m_41622_ with the bypass flag raised, so
        // handleNativeHurtAndBreak returns false during that call instead of adding more wear. The
        // finally block restores the flag even if the callback throws.
        if (nextWear >= max) {
            boolean previousBypass = NATIVE_BREAK_BYPASS.get();
            NATIVE_BREAK_BYPASS.set(true);
            try {
                stack.m_41622_(stack.m_41776_(), owner, onBroken);
            } finally {
                NATIVE_BREAK_BYPASS.set(previousBypass);
            }
        }
    }

    /**
     * Only the exact instance is matched. The next handleNativeHurtAndBreak call on this thread
     * for that instance returns true without adding wear.
     */
    public static void suppressNextNativeWear(ItemStack stack) {
        if (!stack.m_41619_()) {
            SKIP_NEXT_NATIVE_WEAR.get().add(stack);
        }
    }

    /**
     * Returns true when the call has been handled here (creative owner, suppressed, or converted
     * to wear) and false otherwise. The checks run in order: the bypass check comes before the
     * skip check, so a pending skip entry survives applyWear's own break call.
     */
    public static boolean handleNativeHurtAndBreak(
            ItemStack stack,
            int amount,
            LivingEntity owner,
            Consumer<LivingEntity> onBroken
    ) {
        if (isCreativePlayer(owner)) {
            return true;
        }
        if (NATIVE_BREAK_BYPASS.get()) {
            return false;
        }
        if (SKIP_NEXT_NATIVE_WEAR.get().remove(stack)) {
            return true;
        }
        // Returns false when the config flag is off, the stack has no synthetic durability, or the
        // amount is not positive.
        if (!ObviLinConfig.ENABLE_SYNTHETIC_DURABILITY.get() || !usesSyntheticDurability(stack) || amount <= 0) {
            return false;
        }

        WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
        // Scales the integer amount by the category factor. For example, an amount of 2 with a
        // multiplier of 1.5 becomes 3.0 wear.
        double wearMultiplier = category.fleshWearMultiplier();
        applyWear(stack, amount * wearMultiplier, owner, onBroken);
        return true;
    }

    private static boolean isCreativePlayer(LivingEntity owner) {
        return owner instanceof Player player && player.m_7500_();
    }

    /**
     * Shields and armor always qualify. Other items qualify only if their resolved category is not
     * FALLBACK.
     */
    private static boolean usesSyntheticDurability(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_()) {
            return false;
        }
        if (stack.canPerformAction(ToolActions.SHIELD_BLOCK) || armorSlot(stack) != null) {
            return true;
        }
        return WeaponStatsResolver.resolveCategory(stack) != WeaponCategory.FALLBACK;
    }

    /**
     * Removes at least 1 wear, even for tiny fractions. For example, a maximum of 1200 with a
     * fraction of 0.25 removes 300, so wear 200 drops to 0. Returns false when wear was already 0.
     */
    public static boolean repairByFraction(ItemStack stack, double fraction) {
        if (stack.m_41619_() || !stack.m_41763_() || !Double.isFinite(fraction) || fraction <= 0.0D) {
            return false;
        }

        int max = syntheticMaxDurability(stack);
        double current = getOrInitializeWear(stack, max);
        double repaired = Math.max(1.0D, max * fraction);
        double next = Math.max(0.0D, current - repaired);
        if (next >= current) {
            return false;
        }
        setWear(stack, max, next);
        return true;
    }

    /**
     * Returns false only when both the stored wear and m_41773_ are zero. The second check makes a
     * stack whose m_41773_ is still set get rewritten even though its wear is 0.
     */
    public static boolean restoreToFull(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_()) {
            return false;
        }

        int max = syntheticMaxDurability(stack);
        double current = getOrInitializeWear(stack, max);
        if (current <= 0.0D && stack.m_41773_() <= 0) {
            return false;
        }
        setWear(stack, max, 0.0D);
        return true;
    }

    /**
     * The condition is clamped to the range 0 to 1. For example, 0.75 with a maximum of 1200
     * stores wear 300. Setting a condition of 0 stores the full wear but does not call m_41622_.
     */
    public static void setCondition(ItemStack stack, double condition) {
        if (stack.m_41619_() || !stack.m_41763_()) {
            return;
        }

        int max = syntheticMaxDurability(stack);
        double wear = max * (1.0D - clamp01(condition));
        setWear(stack, max, wear);
    }

    /**
     * The stack is not tested with m_41619_ here, but condition() tests it. Like condition(), this
     * can write the tag.
     */
    public static boolean isBelowFull(ItemStack stack) {
        return stack.m_41763_() && (condition(stack) < 1.0D || stack.m_41773_() > 0);
    }

    /**
     * When no wear is stored yet, seeds it from the ratio of m_41773_ to m_41776_. For example, a
     * maximum of 1200 with 50 of 250 gives 240. The tag is written before the value is returned.
     */
    private static double getOrInitializeWear(ItemStack stack, int syntheticMax) {
        CompoundTag root = stack.m_41698_(ROOT);
        if (!root.m_128441_(WEAR)) {
            double wear = stack.m_41776_() <= 0
                    ? 0.0D
                    : (double) (syntheticMax * stack.m_41773_()) / stack.m_41776_();
            root.m_128405_(SCHEMA, CURRENT_SCHEMA);
            root.m_128347_(WEAR, clampWear(wear, syntheticMax));
            return clampWear(wear, syntheticMax);
        }

        double existing = root.m_128459_(WEAR);
        // A missing schema reads as 0, which counts as older than the current one.
        int schema = root.m_128441_(SCHEMA) ? root.m_128451_(SCHEMA) : 0;
        // Rescale wear stored under an older schema to the current maximum.
        if (schema < CURRENT_SCHEMA) {
            double legacyMax = legacySyntheticMaxDurability(stack);
            if (legacyMax > 0.0D) {
                // Keeps the worn fraction across the change of maximum. For example, stored wear
                // 500 of a legacy maximum of 2500 is 20%, which becomes 240 against a current
                // maximum of 1200.
                existing = syntheticMax * clamp01(existing / legacyMax);
            } else {
                // Used when the legacy maximum is not positive; it falls back to the stack's own
                // m_41773_/m_41776_ ratio.
                double vanillaDamageRatio = stack.m_41776_() <= 0
                        ? 0.0D
                        : (double) stack.m_41773_() / stack.m_41776_();
                existing = syntheticMax * clamp01(vanillaDamageRatio);
            }
            root.m_128405_(SCHEMA, CURRENT_SCHEMA);
            root.m_128347_(WEAR, existing);
        }
        return clampWear(existing, syntheticMax);
    }

    private static double legacySyntheticMaxDurability(ItemStack stack) {
        double base;
        double multiplier;
        // Computed up front for the weapon and tool path. The shield and armor branches compute
        // the ARMOR multiplier instead.
        double materialMultiplier = durabilityMaterialMultiplier(stack, durabilityUseFor(stack, WeaponStatsResolver.resolveCategory(stack)));
        if (stack.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return 2700.0D * durabilityMaterialMultiplier(stack, DurabilityUse.ARMOR);
        }

        EquipmentSlot armorSlot = armorSlot(stack);
        if (armorSlot != null) {
            // Legacy per-slot armor bases, each tripled. For example, a chest piece of multiplier
            // 1.0 was 5400.
            base = switch (armorSlot) {
                case HEAD -> 800.0D;
                case CHEST -> 1800.0D;
                case LEGS -> 1300.0D;
                case FEET -> 700.0D;
                default -> 800.0D;
            };
            multiplier = 3.0D;
            return base * multiplier * durabilityMaterialMultiplier(stack, DurabilityUse.ARMOR);
        }

        WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
        base = switch (category) {
            case SWORD -> 1000.0D;
            case HEAVY_SWORD -> 1200.0D;
            case DAGGER -> 500.0D;
            case PIERCING_DAGGER -> 550.0D;
            case AXE -> 600.0D;
            case HEAVY_AXE -> 800.0D;
            case SPEAR -> 750.0D;
            case ARMOR_PIERCING_POLEARM -> 850.0D;
            case RAPIER -> 650.0D;
            case THRUSTING_SWORD -> 700.0D;
            case HAMMER -> 900.0D;
            case STAFF -> 700.0D;
            case BOW -> 800.0D;
            case CROSSBOW -> 900.0D;
            case PICKAXE -> 700.0D;
            case TRIDENT -> 900.0D;
            case FALLBACK -> 800.0D;
        };
        // Tools were tripled and weapons multiplied by 2.5. For example, a SWORD of multiplier 1.0
        // had a legacy maximum of 2500.
        multiplier = durabilityUseFor(stack, category) == DurabilityUse.TOOL ? 3.0D : 2.5D;
        return base * multiplier * materialMultiplier;
    }

    /**
     * Unlike applyWear, this never calls m_41622_, so even full wear set here does not break the
     * item.
     */
    private static void setWear(ItemStack stack, int syntheticMax, double wear) {
        CompoundTag root = stack.m_41698_(ROOT);
        double clamped = clampWear(wear, syntheticMax);
        root.m_128405_(SCHEMA, CURRENT_SCHEMA);
        root.m_128347_(WEAR, clamped);

        int visualDamage = (int) Math.round(clamped / Math.max(1.0D, syntheticMax) * stack.m_41776_());
        // The outer max keeps the mirrored value at 0 or above.
        stack.m_41721_(Math.max(0, Math.min(stack.m_41776_() - 1, visualDamage)));
    }

    /**
     * Non-finite input becomes 0, treating the stack as unworn instead of storing NaN.
     */
    private static double clampWear(double value, double syntheticMax) {
        if (!Double.isFinite(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(syntheticMax, value));
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Slots other than the four armor slots fall back to the head ratio.
     */
    private static double armorDurabilityRatio(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> HEAD_DURABILITY_RATIO;
            case CHEST -> CHEST_DURABILITY_RATIO;
            case LEGS -> LEGS_DURABILITY_RATIO;
            case FEET -> FEET_DURABILITY_RATIO;
            default -> HEAD_DURABILITY_RATIO;
        };
    }

    /**
     * The PICKAXE category or any of the three item tags marks a tool. Everything else, including
     * the other categories, counts as a weapon.
     */
    private static DurabilityUse durabilityUseFor(ItemStack stack, WeaponCategory category) {
        if (category == WeaponCategory.PICKAXE
                || stack.m_204117_(ItemTags.f_271360_)
                || stack.m_204117_(ItemTags.f_271138_)
                || stack.m_204117_(ItemTags.f_271298_)) {
            return DurabilityUse.TOOL;
        }
        return DurabilityUse.WEAPON;
    }

    /**
     * Returns a slot only when m_254934_() is true for it. Null means the stack is not treated as
     * armor.
     */
    private static EquipmentSlot armorSlot(ItemStack stack) {
        Equipable equipable = Equipable.m_269088_(stack);
        if (equipable != null && equipable.m_40402_().m_254934_()) {
            return equipable.m_40402_();
        }
        return null;
    }

    /**
     * A resolved MaterialProfile wins. Otherwise the lowercased registry key is matched in a fixed
     * order, and the first hit wins. For example, "golden_sword" gives 0.15, and unmatched names
     * give 1.0.
     */
    private static double durabilityMaterialMultiplier(ItemStack stack, DurabilityUse use) {
        MaterialProfile material = MaterialProfile.resolve(stack);
        if (material != null) {
            return switch (use) {
                case WEAPON -> material.weaponDurabilityMultiplier();
                case TOOL -> material.toolDurabilityMultiplier();
                case ARMOR -> material.armorDurabilityMultiplier();
            };
        }

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String value = key == null ? stack.m_41720_().toString() : key.toString();
        value = value.toLowerCase(Locale.ROOT);
        if (containsAny(value, "netherite")) {
            return 5.0D;
        }
        if (containsAny(value, "diamond")) {
            return 1.6D;
        }
        if (containsAny(value, "gold", "golden", "aurum")) {
            return 0.15D;
        }
        if (containsAny(value, "wood", "wooden", "bamboo")) {
            return 0.25D;
        }
        if (containsAny(value, "stone", "cobble")) {
            return 0.45D;
        }
        if (containsAny(value, "leather", "hide", "cloth", "padded", "gambeson")) {
            return use == DurabilityUse.ARMOR ? 0.35D : 0.25D;
        }
        if (containsAny(value, "chainmail", "chain", "mail")) {
            return 1.0D;
        }
        if (containsAny(value, "bone", "chitin", "scale")) {
            return 0.55D;
        }
        return 1.0D;
    }

    private static boolean containsAny(String value, String... tokens) {
        for (String token : tokens) {
            if (value.contains(token)) {
                return true;
            }
        }
        return false;
    }
}
