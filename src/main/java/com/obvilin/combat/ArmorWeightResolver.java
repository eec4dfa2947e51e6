/*
 * Turns worn armor into a total weight and derives movement, stamina-cost and stamina-recovery
 * multipliers from it. resolveEquippedWeight sums resolveItemWeight over four armor slots and
 * caches the total per entity, keyed by a signature of the items worn. resolveItemWeight tries, in
 * order, a data-driven override from ArmorStatOverrideLoader, fixed tables for specific item
 * groups, a table for two mod namespaces, registry-id keyword classes, and finally a formula built
 * from defense, slot and material keywords. loadFactor maps the total onto a configured curve, and
 * each public multiplier scales its configured penalty or cost weight by that load.
 */
package com.obvilin.combat;

import com.google.common.collect.Multimap;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ArmorStatOverrideLoader;
import com.obvilin.data.ArmorStats;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class ArmorWeightResolver {
    /**
     * Only these four slots are summed and hashed, in this order; the signature depends on the
     * order, so both loops must walk the same array.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };
    /**
     * Weak keys let an entity that is no longer referenced elsewhere drop out of the cache on its
     * own; each entry pairs the equipment signature with the weight computed for it.
     */
    private static final Map<LivingEntity, EquippedWeightCache> EQUIPPED_WEIGHT_CACHE = new WeakHashMap<>();

    private ArmorWeightResolver() {
    }

    /**
     * Returns 0 when ENABLE_ARMOR_WEIGHT is off, without reading or writing the cache. Otherwise
     * the cached total is reused whenever the signature matches, so stacks of the same items in
     * the same slots give the same weight with no per-item lookups.
     */
    public static double resolveEquippedWeight(LivingEntity entity) {
        if (!ObviLinConfig.ENABLE_ARMOR_WEIGHT.get()) {
            return 0.0D;
        }
        long signature = equippedArmorSignature(entity);
        EquippedWeightCache cached = EQUIPPED_WEIGHT_CACHE.get(entity);
        if (cached != null && cached.signature() == signature) {
            return cached.weight();
        }

        double total = 0.0D;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            total += resolveItemWeight(entity.m_6844_(slot), slot);
        }
        // resolveItemWeight never returns a negative value on its own paths, so this floor only
        // guards the stored total.
        double resolved = Math.max(0.0D, total);
        EQUIPPED_WEIGHT_CACHE.put(entity, new EquippedWeightCache(signature, resolved));
        return resolved;
    }

    /**
     * Empties the per-entity cache so every entity's weight is recomputed on its next lookup, for
     * example after override data or config values change while the same items stay equipped.
     */
    public static void clearCaches() {
        EQUIPPED_WEIGHT_CACHE.clear();
    }

    // Hash over the identities of the worn armor items, used to detect equipment changes
    private static long equippedArmorSignature(LivingEntity entity) {
        long signature = 1125899906842597L;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = entity.m_6844_(slot);
            // Mixes one value per slot, 0 for a stack where m_41619_ holds, otherwise the identity
            // hash of its m_41720_ value; only item identity goes in, so count or other per-stack
            // data never changes the signature.
            signature = 31L * signature + (stack.m_41619_() ? 0 : System.identityHashCode(stack.m_41720_()));
        }
        return signature;
    }

    /**
     * Slots where m_254934_ is false, and stacks where m_41619_ holds, weigh 0. Every later step
     * signals "no answer" with a negative value, so the first source returning 0 or more wins and
     * the remaining ones are skipped.
     */
    public static double resolveItemWeight(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_41619_() || !slot.m_254934_()) {
            return 0.0D;
        }

        Optional<ArmorStats> override = ArmorStatOverrideLoader.resolve(stack, slot);
        // An override that carries no weight still counts: its defense is used by the formula
        // further down instead of the built-in defense table.
        if (override.isPresent() && override.get().weight().isPresent()) {
            return Math.max(0.0D, override.get().weight().getAsDouble());
        }

        double known = knownArmorWeight(stack, slot);
        if (known >= 0.0D) {
            return known;
        }
        double epicKnightsWeight = epicKnightsArmorWeight(stack, slot);
        if (epicKnightsWeight >= 0.0D) {
            return epicKnightsWeight;
        }
        double classifiedWeight = classifiedUnknownArmorWeight(stack, slot);
        if (classifiedWeight >= 0.0D) {
            return classifiedWeight;
        }

        // When no override exists the built-in defense table is tried; a negative result there
        // means the item is not listed, so the stack's attribute modifiers are converted by
        // DefenseResolver instead.
        double defense = override.map(ArmorStats::defense).orElseGet(() -> knownArmorDefense(stack, slot));
        if (defense < 0.0D) {
            defense = DefenseResolver.convertUnknownDefense(rawArmorValue(stack, slot));
        }
        if (defense <= 0.0D) {
            return 0.0D;
        }

        // Scale the slot's fallback weight by defense relative to the slot's reference defense, then by material
        double referenceDefense = fallbackReferenceDefense(slot);
        double baseWeight = fallbackSlotWeight(slot) * Math.pow(defense / Math.max(1.0D, referenceDefense), 0.7D);
        double finalWeight = baseWeight * materialWeightMultiplier(stack);
        // Example: a chest piece with defense 26 gives 10 × (26 / 13)^0.7 ≈ 16.25, and with a
        // multiplier of 1.0 that is passed with 0 and the smaller of the configured cap and the
        // chest cap of 12 as bounds.
        return Mth.m_14008_(finalWeight, 0.0D, Math.min(ObviLinConfig.ARMOR_WEIGHT_FALLBACK_CAP.get(), fallbackSlotWeightCap(slot)));
    }

    /**
     * Zero or negative weight gives 0. Example with a baseline of 20 and an exponent of 2: weight
     * 10 gives (10 / 20)^2 = 0.25; the 0.000001 floor keeps a zero baseline from dividing by zero.
     */
    public static double loadFactor(double weight) {
        if (!ObviLinConfig.ENABLE_ARMOR_WEIGHT.get() || weight <= 0.0D) {
            return 0.0D;
        }
        return Math.pow(weight / Math.max(0.000001D, ObviLinConfig.ARMOR_WEIGHT_BASELINE.get()), ObviLinConfig.ARMOR_WEIGHT_LOAD_EXPONENT.get());
    }

    /**
     * Example: a penalty of 0.2 and a load of 0.25 give 1 − 0.05 = 0.95, which is then bounded by
     * the configured minimum below and 1.0 above.
     */
    public static double movementSpeedMultiplier(LivingEntity entity) {
        double load = loadFactor(resolveEquippedWeight(entity));
        double value = 1.0D - ObviLinConfig.ARMOR_WEIGHT_MOVEMENT_PENALTY.get() * load;
        return Mth.m_14008_(value, ObviLinConfig.ARMOR_WEIGHT_MIN_MOVEMENT_MULTIPLIER.get(), 1.0D);
    }

    public static double sprintStaminaCostMultiplier(LivingEntity entity) {
        return burstCostMultiplier(entity);
    }

    public static double jumpStaminaCostMultiplier(LivingEntity entity) {
        return burstCostMultiplier(entity);
    }

    public static double dodgeStaminaCostMultiplier(LivingEntity entity) {
        return burstCostMultiplier(entity);
    }

    /**
     * Grows linearly with load from 1.0; there is no upper bound, so a heavy load can raise the
     * cost well past double.
     */
    public static double attackStaminaCostMultiplier(LivingEntity entity) {
        return 1.0D + ObviLinConfig.ARMOR_WEIGHT_ATTACK_COST_WEIGHT.get() * loadFactor(resolveEquippedWeight(entity));
    }

    public static double blockGuardStaminaCostMultiplier(LivingEntity entity) {
        return 1.0D + ObviLinConfig.ARMOR_WEIGHT_BLOCK_COST_WEIGHT.get() * loadFactor(resolveEquippedWeight(entity));
    }

    /**
     * Same shape as movementSpeedMultiplier, but with the recovery penalty and its own configured
     * minimum.
     */
    public static double staminaRecoveryMultiplier(LivingEntity entity) {
        double load = loadFactor(resolveEquippedWeight(entity));
        double value = 1.0D - ObviLinConfig.ARMOR_WEIGHT_RECOVERY_PENALTY.get() * load;
        return Mth.m_14008_(value, ObviLinConfig.ARMOR_WEIGHT_MIN_RECOVERY_MULTIPLIER.get(), 1.0D);
    }

    /**
     * Sprint, jump and dodge all share this one cost weight, so changing
     * ARMOR_WEIGHT_BURST_COST_WEIGHT affects all three together.
     */
    private static double burstCostMultiplier(LivingEntity entity) {
        return 1.0D + ObviLinConfig.ARMOR_WEIGHT_BURST_COST_WEIGHT.get() * loadFactor(resolveEquippedWeight(entity));
    }

    /**
     * Fixed weights for six groups of four items plus one single item that only has a weight in
     * the head slot. The groups are checked in order and only the first match is used; an unlisted
     * item or slot gives -1.
     */
    private static double knownArmorWeight(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_150930_(Items.f_42354_)) {
            return slot == EquipmentSlot.HEAD ? 2.0D : -1.0D;
        }
        if (isLeather(stack)) {
            return switch (slot) {
                case HEAD -> 1.0D;
                case CHEST -> 3.0D;
                case LEGS -> 1.0D;
                case FEET -> 1.0D;
                default -> -1.0D;
            };
        }
        if (isGold(stack)) {
            return switch (slot) {
                case HEAD -> 8.0D;
                case CHEST -> 18.0D;
                case LEGS -> 10.0D;
                case FEET -> 4.0D;
                default -> -1.0D;
            };
        }
        if (isChainmail(stack)) {
            return switch (slot) {
                case HEAD -> 4.0D;
                case CHEST -> 8.0D;
                case LEGS -> 4.0D;
                case FEET -> 2.0D;
                default -> -1.0D;
            };
        }
        if (isIron(stack)) {
            return switch (slot) {
                case HEAD -> 5.0D;
                case CHEST -> 11.0D;
                case LEGS -> 6.0D;
                case FEET -> 3.0D;
                default -> -1.0D;
            };
        }
        if (isDiamond(stack)) {
            return switch (slot) {
                case HEAD -> 5.0D;
                case CHEST -> 10.0D;
                case LEGS -> 6.0D;
                case FEET -> 2.0D;
                default -> -1.0D;
            };
        }
        if (isNetherite(stack)) {
            return switch (slot) {
                case HEAD -> 7.0D;
                case CHEST -> 16.0D;
                case LEGS -> 9.0D;
                case FEET -> 3.0D;
                default -> -1.0D;
            };
        }
        return -1.0D;
    }

    /**
     * Defense values for the same item groups and slots as knownArmorWeight, with the same -1
     * convention for anything unlisted.
     */
    private static double knownArmorDefense(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_150930_(Items.f_42354_)) {
            return slot == EquipmentSlot.HEAD ? 3.0D : -1.0D;
        }
        if (isLeather(stack)) {
            return switch (slot) {
                case HEAD -> 1.0D;
                case CHEST -> 3.0D;
                case LEGS -> 1.0D;
                case FEET -> 1.0D;
                default -> -1.0D;
            };
        }
        if (isGold(stack)) {
            return switch (slot) {
                case HEAD -> 2.0D;
                case CHEST -> 4.0D;
                case LEGS -> 3.0D;
                case FEET -> 1.0D;
                default -> -1.0D;
            };
        }
        if (isChainmail(stack)) {
            return switch (slot) {
                case HEAD -> 3.0D;
                case CHEST -> 7.0D;
                case LEGS -> 4.0D;
                case FEET -> 2.0D;
                default -> -1.0D;
            };
        }
        if (isIron(stack)) {
            return switch (slot) {
                case HEAD -> 6.0D;
                case CHEST -> 13.0D;
                case LEGS -> 8.0D;
                case FEET -> 3.0D;
                default -> -1.0D;
            };
        }
        if (isDiamond(stack)) {
            return switch (slot) {
                case HEAD -> 9.0D;
                case CHEST -> 21.0D;
                case LEGS -> 11.0D;
                case FEET -> 5.0D;
                default -> -1.0D;
            };
        }
        if (isNetherite(stack)) {
            return switch (slot) {
                case HEAD -> 10.0D;
                case CHEST -> 23.0D;
                case LEGS -> 13.0D;
                case FEET -> 6.0D;
                default -> -1.0D;
            };
        }
        return -1.0D;
    }

    /**
     * Sums all armor and toughness modifiers the stack gives for this slot and weights them;
     * example: armor 5 and toughness 2 give 5 × 2 + 2 × 1.5 = 13.
     */
    private static double rawArmorValue(ItemStack stack, EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(slot);
        double armor = modifiers.get(Attributes.f_22284_).stream().mapToDouble(AttributeModifier::m_22218_).sum();
        double toughness = modifiers.get(Attributes.f_22285_).stream().mapToDouble(AttributeModifier::m_22218_).sum();
        return armor * 2.0D + toughness * 1.5D;
    }

    /**
     * Used only by the defense formula. Keywords are matched as substrings of the full id and the
     * first matching group wins, so the order of the checks decides the result: an id containing
     * both "golden" and "chainmail" gets 4.75, not 0.85, and "scale_mail" gets 0.80 from "scale".
     */
    private static double materialWeightMultiplier(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) {
            return 1.0D;
        }
        // 统一按 namespace:path 小写匹配，避免不同模组大小写差异导致同一材料判断不一致
        String value = (key.m_135827_() + ":" + key.m_135815_()).toLowerCase(java.util.Locale.ROOT);
        if (containsAny(value, "mythril", "mithril")) {
            return 0.45D;
        }
        if (containsAny(value, "diamond")) {
            return 0.65D;
        }
        if (containsAny(value, "jade")) {
            return 0.80D;
        }
        if (containsAny(value, "bone", "chitin", "scale", "scales")) {
            return 0.80D;
        }
        if (containsAny(value, "netherite")) {
            return 0.90D;
        }
        if (containsAny(value, "padded", "gambeson", "linen", "wool", "cloth", "fabric", "robe", "tunic")) {
            return 0.35D;
        }
        if (containsAny(value, "golden", "gold", "aurum")) {
            return 4.75D;
        }
        if (containsAny(value, "hematite")) {
            return 1.10D;
        }
        if (containsAny(value, "ignitium", "cursium", "crystallized_blood")) {
            return 1.25D;
        }
        if (containsAny(value, "obsidian", "heavy_stone")) {
            return 1.60D;
        }
        if (containsAny(value, "chainmail", "chain", "mail", "ring")) {
            return 0.85D;
        }
        if (containsAny(value, "bronze", "copper")) {
            return 1.05D;
        }
        if (containsAny(value, "leather", "hide")) {
            return 0.65D;
        }
        if (containsAny(value, "iron", "steel")) {
            return 1.00D;
        }
        return 1.0D;
    }

    /**
     * Base weight per slot for the defense formula; a slot outside the four gives 0, so the
     * formula yields 0 there.
     */
    private static double fallbackSlotWeight(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 3.5D;
            case CHEST -> 10.0D;
            case LEGS -> 8.0D;
            case FEET -> 3.5D;
            default -> 0.0D;
        };
    }

    /**
     * Defense at which an item in this slot gets exactly its fallbackSlotWeight before the
     * material multiplier; the caller floors it at 1 before dividing.
     */
    private static double fallbackReferenceDefense(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 6.0D;
            case CHEST -> 13.0D;
            case LEGS -> 8.0D;
            case FEET -> 3.0D;
            default -> 1.0D;
        };
    }

    /**
     * Per-slot ceiling for the formula's result; the effective ceiling is the lower of this and
     * ARMOR_WEIGHT_FALLBACK_CAP.
     */
    private static double fallbackSlotWeightCap(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 5.5D;
            case CHEST -> 12.0D;
            case LEGS -> 8.5D;
            case FEET -> 3.5D;
            default -> 0.0D;
        };
    }

    /**
     * Light-garment classes picked by substring of the lowercase id, with fixed per-slot weights.
     * Checks run from lightest to heaviest and the first hit wins, so "leather_coat" matches
     * "coat" and gets 2.5 as a chest piece rather than the leather 3.5.
     */
    private static double classifiedUnknownArmorWeight(ItemStack stack, EquipmentSlot slot) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) {
            return -1.0D;
        }
        String id = (key.m_135827_() + ":" + key.m_135815_()).toLowerCase(Locale.ROOT);

        if (containsAny(id, "clothes", "clothing", "shirt", "tunic", "robe", "dress", "kilt",
                "pants", "trousers", "hood", "cap", "hat", "fabric", "linen", "wool", "cloth")) {
            return garmentWeight(slot, 0.2D, 0.9D, 0.5D, 0.25D);
        }
        if (containsAny(id, "coat", "jacket", "vest", "uniform", "redcoat", "padded", "gambeson", "aketon")) {
            return garmentWeight(slot, 0.5D, 2.5D, 1.4D, 0.5D);
        }
        if (containsAny(id, "leather", "hide", "skin", "fur")) {
            return garmentWeight(slot, 1.0D, 3.5D, 2.0D, 0.8D);
        }
        return -1.0D;
    }

    /**
     * Applies only to items in the "magistuarmory" and "magistuarmoryaddon" namespaces, matched
     * against the lowercase path; any other namespace, or an unregistered item, gives -1.
     */
    private static double epicKnightsArmorWeight(ItemStack stack, EquipmentSlot slot) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null || (!"magistuarmory".equals(key.m_135827_())
                && !"magistuarmoryaddon".equals(key.m_135827_()))) {
            return -1.0D;
        }
        String id = key.m_135815_().toLowerCase(Locale.ROOT);
        if (containsAny(id, "tabard", "shirt", "tunic", "cloth", "gambeson", "padded")) {
            return garmentWeight(slot, 0.3D, 1.5D, 0.8D, 0.3D);
        }
        // Every non-garment item from these namespaces gets a weight here regardless of material,
        // so for them the material multiplier and the defense formula are never reached.
        return switch (slot) {
            case HEAD -> containsAny(id, "coif") ? 0.8D : 2.5D;
            case CHEST -> containsAny(id, "cuirass", "breastplate") ? 4.8D : 5.5D;
            case LEGS -> 4.0D;
            case FEET -> 1.2D;
            default -> -1.0D;
        };
    }

    /**
     * Picks one of four per-slot values; a slot outside the four gives -1 so the caller moves on
     * to the next source.
     */
    private static double garmentWeight(EquipmentSlot slot, double head, double chest, double legs, double feet) {
        return switch (slot) {
            case HEAD -> head;
            case CHEST -> chest;
            case LEGS -> legs;
            case FEET -> feet;
            default -> -1.0D;
        };
    }

    /**
     * Plain case-sensitive substring test that returns at the first needle found; callers
     * lowercase the id first, so needles must be lowercase.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each isX helper is true when the stack matches any of its four Items constants through
     * m_150930_.
     */
    private static boolean isLeather(ItemStack stack) {
        return stack.m_150930_(Items.f_42407_) || stack.m_150930_(Items.f_42408_)
                || stack.m_150930_(Items.f_42462_) || stack.m_150930_(Items.f_42463_);
    }

    private static boolean isGold(ItemStack stack) {
        return stack.m_150930_(Items.f_42476_) || stack.m_150930_(Items.f_42477_)
                || stack.m_150930_(Items.f_42478_) || stack.m_150930_(Items.f_42479_);
    }

    private static boolean isChainmail(ItemStack stack) {
        return stack.m_150930_(Items.f_42464_) || stack.m_150930_(Items.f_42465_)
                || stack.m_150930_(Items.f_42466_) || stack.m_150930_(Items.f_42467_);
    }

    private static boolean isIron(ItemStack stack) {
        return stack.m_150930_(Items.f_42468_) || stack.m_150930_(Items.f_42469_)
                || stack.m_150930_(Items.f_42470_) || stack.m_150930_(Items.f_42471_);
    }

    private static boolean isDiamond(ItemStack stack) {
        return stack.m_150930_(Items.f_42472_) || stack.m_150930_(Items.f_42473_)
                || stack.m_150930_(Items.f_42474_) || stack.m_150930_(Items.f_42475_);
    }

    private static boolean isNetherite(ItemStack stack) {
        return stack.m_150930_(Items.f_42480_) || stack.m_150930_(Items.f_42481_)
                || stack.m_150930_(Items.f_42482_) || stack.m_150930_(Items.f_42483_);
    }

    /**
     * Cached result: the signature it was computed for and the total weight.
     */
    private record EquippedWeightCache(long signature, double weight) {
    }
}
