package com.obvilin.compat;

import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.data.ArmorStats;

import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class VankoCraftEquipmentCompat {
    private static final Set<String> SUPPORTED_WEAPON_NAMESPACES = Set.of(
            "samurai_dynasty",
            "dungeons_and_combat",
            "magistuarmory",
            "magistuarmoryaddon",
            "irons_spellbooks",
            "ice_and_fire_spellbooks",
            "traveloptics",
            "mofus_better_end_",
            "forbidden_arcanus",
            "aquaculture",
            "aquaculturedelight",
            "alexscaves",
            "alexsmobs",
            "cold_sweat",
            "ice_and_fire_delight",
            "kaleidoscope_cookery",
            "kaleidoscope_end",
            "unearthed_journey",
            "farmersdelight",
            "seadwellers",
            "tide",
            "companions",
            "epicfightx",
            "immersive_aircraft",
            "relics",
            "wom",
            "wstweaks"
    );

    private static final Set<String> DUNGEONS_CLOTH = Set.of(
            "exiled",
            "hood_of_shame",
            "avarice_mask",
            "bloodymancer",
            "blacksmith",
            "tombwarden",
            "prisoner",
            "counselor",
            "bloodywarden",
            "bloody_cult",
            "bear",
            "hunter"
    );

    private static final Set<String> DUNGEONS_PADDED = Set.of(
            "rogue",
            "blessed_rogue",
            "vagabond",
            "bounty_hunter",
            "deserter_armor"
    );

    private static final Set<String> DUNGEONS_HEAVY = Set.of(
            "molten_blazing",
            "acid_molten_blazing",
            "cursed_molten_blazing",
            "molten_dark_steel",
            "molten_knight",
            "titan",
            "titanium",
            "dragonium",
            "mantle_of_the_demon_king",
            "centinel_armor",
            "monarch",
            "ebony",
            "molten_cryolite",
            "blessed_gold",
            "royal_steel",
            "wolf_steel"
    );

    private VankoCraftEquipmentCompat() {
    }

    /**
     * Resolves stats for the given slot only. It returns empty when the item has no registry id,
     * when m_254934_ is false for the slot, or when the namespace has no case below. The namespace
     * is matched exactly, while the path is lowercased so substring checks in the helpers are
     * case-insensitive. Example: a "tide" item in CHEST hits the flat hard profile and yields
     * defense 8.0, weight 3.5.
     */
    public static Optional<ArmorStats> resolveArmor(ItemStack stack, EquipmentSlot slot) {
        // The registry key can be null, which the next check guards against before any string
        // work.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Non-armor slots leave here, so the default branches in stats are only a fallback.
        if (id == null || !slot.m_254934_()) {
            return Optional.empty();
        }

        String namespace = id.m_135827_();
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return switch (namespace) {
            case "samurai_dynasty" -> resolveSamuraiArmor(path, slot);
            case "dungeons_and_combat" -> resolveDungeonsArmor(path, slot);
            // Three namespaces share one resolver, and "slavicarmory" is handled here even though
            // it is absent from the weapon namespace set.
            case "magistuarmory", "magistuarmoryaddon", "slavicarmory" -> resolveEpicKnightsArmor(path, slot);
            case "irons_spellbooks" -> resolveIronSpellbooksArmor(path, slot);
            // Flat profiles such as this one ignore the path, so every item in the namespace gets
            // the same numbers for a given slot.
            case "ice_and_fire_spellbooks" -> Optional.of(soft(slot, 2.0, 3.0, 2.5, 1.5, 0.5, 1.8, 1.0, 0.5));
            case "traveloptics" -> resolveTravelOpticsArmor(path, slot);
            case "forbidden_arcanus" -> Optional.of(hard(slot, 11.0, 13.0, 11.0, 8.5, 2.7, 6.0, 4.2, 1.3));
            case "alexscaves" -> resolveAlexCavesArmor(path, slot);
            case "cold_sweat" -> Optional.of(soft(slot, 1.5, 2.5, 2.0, 1.5, 0.6, 2.0, 1.2, 0.6));
            case "aquaculture" -> Optional.of(hard(slot, 10.0, 12.0, 10.0, 8.0, 2.4, 5.4, 3.8, 1.2));
            case "alexsmobs" -> resolveAlexMobsArmor(path, slot);
            case "tide" -> Optional.of(hard(slot, 6.0, 8.0, 7.0, 5.0, 1.2, 3.5, 2.2, 0.8));
            // A "duskfire_" path prefix selects the heavier profile. Example: a duskfire_ item on
            // HEAD gets 13.0 defense and 3.2 weight; any other efn item on HEAD gets 9.0 and 2.0.
            case "efn" -> path.startsWith("duskfire_")
                    ? Optional.of(hard(slot, 13.0, 15.0, 13.0, 10.0, 3.2, 7.0, 5.0, 1.8))
                    : Optional.of(hard(slot, 9.0, 11.0, 9.0, 7.0, 2.0, 4.5, 3.2, 1.0));
            case "create" -> resolveCreateArmor(path, slot);
            case "unearthed_journey" -> Optional.of(soft(slot, 2.0, 3.0, 2.5, 1.5, 0.5, 2.2, 1.3, 0.4));
            case "mofus_better_end_", "seadwellers" -> Optional.of(hard(slot, 10.0, 12.0, 10.0, 8.0, 2.5, 5.5, 4.0, 1.3));
            // Shares the exact numbers of the DUNGEONS_CLOTH profile, so changing one does not
            // change the other.
            case "ice_and_fire_delight", "kaleidoscope_cookery", "farmersdelight", "collectors_caravan", "not_enough_golems", "plenty_of_golems", "brewery", "call_of_yucutan" ->
                    Optional.of(soft(slot, 0.8, 1.5, 1.0, 0.8, 0.3, 1.0, 0.6, 0.3));
            case "oceanvillagertrader", "mowziesmobs" -> Optional.of(hard(slot, 8.0, 10.0, 8.0, 6.0, 2.0, 4.5, 3.0, 1.0));
            // Unlisted namespaces give empty so the caller can apply its own handling.
            default -> Optional.empty();
        };
    }

    /**
     * Classifies by namespace membership, then by lowercased path substrings, where the first
     * matching check wins. The order of checks is therefore the real rule set. Example:
     * "iron_crossbow" stops at CROSSBOW before the bow check, and "piercing_dagger" stops at
     * PIERCING_DAGGER before the generic dagger check.
     */
    public static Optional<WeaponCategory> resolveWeaponCategory(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Unlike resolveArmor, weapons are gated by the set rather than a switch.
        if (id == null || !SUPPORTED_WEAPON_NAMESPACES.contains(id.m_135827_())) {
            return Optional.empty();
        }

        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (containsAny(path, "crossbow")) {
            return Optional.of(WeaponCategory.CROSSBOW);
        }
        // endsWith catches names like "recurve_bow", while "longbow" is matched anywhere in the
        // path.
        if (containsAny(path, "longbow") || path.endsWith("bow")) {
            return Optional.of(WeaponCategory.BOW);
        }
        if (containsAny(path, "trident")) {
            return Optional.of(WeaponCategory.TRIDENT);
        }
        // Runs before the dagger check because "piercing_dagger" and "fang_dagger" also contain
        // "dagger".
        if (containsAny(path, "rondel", "stiletto", "piercing_dagger", "fang_dagger")) {
            return Optional.of(WeaponCategory.PIERCING_DAGGER);
        }
        if (containsAny(path, "dagger", "knife", "short_seax", "long_seax", "wakizashi")) {
            return Optional.of(WeaponCategory.DAGGER);
        }
        // Runs before the rapier and sword checks, so any path with "estoc" is THRUSTING_SWORD
        // even if it also contains "sword".
        if (containsAny(path, "estoc")) {
            return Optional.of(WeaponCategory.THRUSTING_SWORD);
        }
        if (containsAny(path, "rapier", "sidesword")) {
            return Optional.of(WeaponCategory.RAPIER);
        }
        // Runs before SPEAR so halberds never become spears, and before the pickaxe check so
        // "war_pick" and "military_pick" are not taken by the "_pick" needle.
        if (containsAny(path, "crow_beak", "lucern", "war_pick", "military_pick", "halberd", "lochaber", "bec_de_corbin")) {
            return Optional.of(WeaponCategory.ARMOR_PIERCING_POLEARM);
        }
        if (containsAny(path, "spear", "lance", "pike", "yari", "naginata", "glaive", "partisan", "voulge", "guisarme", "billhook", "fauchard", "military_fork")) {
            return Optional.of(WeaponCategory.SPEAR);
        }
        // Also runs before the heavy-sword check. Any path containing "executioner" stops here,
        // except "executioners_sword", which is left for the heavy-sword check below.
        if (containsAny(path, "greataxe", "great_axe", "executioner", "gallowglass", "two_handed_axe") && !containsAny(path, "executioners_sword")) {
            return Optional.of(WeaponCategory.HEAVY_AXE);
        }
        // "pickaxe" contains "axe"; leave it for the pickaxe check below
        if (containsAny(path, "axe", "hatchet", "tomahawk") && !containsAny(path, "pickaxe")) {
            return Optional.of(WeaponCategory.AXE);
        }
        // Runs before the plain sword check, since "greatsword" contains "sword" and
        // "grand_falchion" contains "falchion".
        if (containsAny(path, "greatsword", "great_sword", "zweihander", "claymore", "bastardsword", "bastard_sword", "two_handed_messer", "executioners_sword", "grand_falchion")) {
            return Optional.of(WeaponCategory.HEAVY_SWORD);
        }
        // "blade" and "sword" are broad, so any remaining path containing them ends here rather
        // than at the hammer or staff checks.
        if (containsAny(path, "katana", "tachi", "uchigatana", "katzbalger", "sword", "saber", "sabre", "falchion", "messer", "cutlass", "scimitar", "blade")) {
            return Optional.of(WeaponCategory.SWORD);
        }
        if (containsAny(path, "hammer", "mace", "morningstar", "morning_star", "maul", "club", "goedendag", "kanabo")) {
            return Optional.of(WeaponCategory.HAMMER);
        }
        // Scythes and sickles reuse HEAVY_AXE, but only when no earlier needle (for example
        // "blade") matched first.
        if (containsAny(path, "scythe", "sickle")) {
            return Optional.of(WeaponCategory.HEAVY_AXE);
        }
        // "_pick" catches short names such as "iron_pick"; the polearm picks were already taken
        // above.
        if (containsAny(path, "pickaxe", "_pick")) {
            return Optional.of(WeaponCategory.PICKAXE);
        }
        if (containsAny(path, "staff", "scepter", "cane")) {
            return Optional.of(WeaponCategory.STAFF);
        }
        // A supported namespace with no matching needle still yields empty.
        return Optional.empty();
    }

    /**
     * Substring checks run before suffix checks, so a "ninja" path ending in "_light" still gets
     * the soft ninja profile. Paths matching nothing fall to the mid hard profile rather than
     * empty.
     */
    private static Optional<ArmorStats> resolveSamuraiArmor(String path, EquipmentSlot slot) {
        if (containsAny(path, "ninja")) {
            return Optional.of(soft(slot, 1.5, 2.5, 2.0, 1.5, 0.3, 1.3, 0.8, 0.4));
        }
        if (containsAny(path, "straw_hat", "kimono")) {
            return Optional.of(soft(slot, 0.5, 1.0, 0.8, 0.5, 0.15, 0.8, 0.5, 0.2));
        }
        if (path.endsWith("_light")) {
            return Optional.of(hard(slot, 8.0, 10.0, 8.5, 6.5, 2.0, 4.8, 3.3, 1.0));
        }
        if (path.endsWith("_master")) {
            return Optional.of(hard(slot, 12.0, 14.0, 12.0, 9.5, 3.0, 6.8, 4.8, 1.5));
        }
        return Optional.of(hard(slot, 10.0, 12.0, 10.5, 8.0, 2.7, 6.2, 4.2, 1.3));
    }

    /**
     * Strips the slot suffix, then matches the set name. Example: "rogue_chestplate" becomes
     * "rogue", hits DUNGEONS_PADDED and gives CHEST defense 3.5 with weight 2.4. Sets in no list
     * get the default hard profile.
     */
    private static Optional<ArmorStats> resolveDungeonsArmor(String path, EquipmentSlot slot) {
        String set = armorSetName(path);
        if (DUNGEONS_CLOTH.contains(set)) {
            return Optional.of(soft(slot, 0.8, 1.5, 1.0, 0.8, 0.3, 1.0, 0.6, 0.3));
        }
        if (DUNGEONS_PADDED.contains(set)) {
            return Optional.of(soft(slot, 2.0, 3.5, 2.8, 1.8, 0.6, 2.4, 1.5, 0.6));
        }
        // Checked before the plain "dragon" test because "dragonsteel" contains "dragon".
        if (set.contains("dragonsteel")) {
            return Optional.of(hard(slot, 18.0, 20.0, 18.0, 14.0, 3.0, 7.0, 5.0, 1.8));
        }
        if (set.contains("dragon")) {
            return Optional.of(hard(slot, 11.0, 13.0, 11.0, 9.0, 2.8, 6.0, 4.5, 1.5));
        }
        if (DUNGEONS_HEAVY.contains(set)) {
            return Optional.of(hard(slot, 13.0, 15.0, 13.0, 10.0, 3.2, 7.0, 5.0, 1.8));
        }
        return Optional.of(hard(slot, 10.0, 12.0, 10.0, 8.0, 2.5, 5.5, 4.0, 1.3));
    }

    /**
     * Order decides the profile: horse armor, decorations, mail, cloth, rusted, then helmet
     * families. Unlike most resolvers, an unmatched path returns empty instead of a default.
     */
    private static Optional<ArmorStats> resolveEpicKnightsArmor(String path, EquipmentSlot slot) {
        if (containsAny(path, "horse_armor")) {
            return Optional.empty();
        }
        if (containsAny(path, "_decoration", "ecranche_decoration", "rondel_decoration")) {
            // Decorations report the NONE response with zero defense in every slot but still carry
            // a small weight.
            return Optional.of(stats(slot, ArmorResponse.NONE, 0.0, 0.0, 0.0, 0.0, 0.1, 0.2, 0.1, 0.1));
        }
        boolean rusted = containsAny(path, "rusted");
        boolean gilded = containsAny(path, "gilded", "ceremonial");
        if (containsAny(path, "chainmail", "chain_mail", "mail_coif")) {
            if (rusted) {
                // Rusted mail ignores the gilded flag; for example, a rusted chainmail chest gets
                // 5.0 defense and 7.8 weight.
                return Optional.of(stats(slot, ArmorResponse.MAIL, 4.0, 5.0, 4.5, 3.0, 2.8, 7.8, 4.5, 1.7));
            }
            // Gilded or ceremonial mail adds 1.0 defense per slot; for example, CHEST goes from
            // 7.0 to 8.0. Weights are unchanged.
            return Optional.of(stats(slot, ArmorResponse.MAIL,
                    gilded ? 7.0 : 6.0,
                    gilded ? 8.0 : 7.0,
                    gilded ? 7.5 : 6.5,
                    gilded ? 6.0 : 5.0,
                    2.5, 7.5, 4.5, 1.5));
        }
        // "mail_coif" never reaches here because the mail branch runs first; plain "coif" lands in
        // this soft cloth branch.
        if (containsAny(path, "coif", "gambeson", "pantyhose", "tunic", "shoes", "straw_hat", "fancy_hat", "condottiero_cap", "puff_and_slash")) {
            if (containsAny(path, "chained_gambeson")) {
                return Optional.of(soft(slot, 4.0, 5.0, 4.0, 3.0, 0.8, 3.8, 2.0, 0.9));
            }
            return Optional.of(soft(slot, 1.0, 1.5, 1.0, 0.8, 0.35, 1.1, 0.7, 0.35));
        }
        // Rusted non-mail pieces take this profile before any helmet-name test, so a rusted armet
        // gets HEAD 7.0 rather than 13.0.
        if (rusted) {
            return Optional.of(hard(slot, 7.0, 8.0, 7.0, 5.0, 2.8, 6.0, 4.2, 1.8));
        }
        if (containsAny(path, "stechhelm")) {
            return Optional.of(hard(slot, 16.0, 18.0, 16.0, 13.0, 5.0, 8.0, 5.8, 2.0));
        }
        if (containsAny(path, "armet", "greathelm", "grand_bascinet")) {
            return Optional.of(hard(slot, 13.0, 15.0, 13.0, 10.0, 3.5, 7.5, 5.5, 2.0));
        }
        // Must precede the generic sallet and bascinet check, since "opened_sallet" contains
        // "sallet".
        if (containsAny(path, "kettlehat", "shishak", "opened_sallet", "without_visor", "without_neck_protection")) {
            return Optional.of(hard(slot, 9.0, 11.0, 9.0, 8.0, 2.2, 4.8, 3.4, 1.0));
        }
        if (containsAny(path, "sallet", "barbute", "bascinet", "helmet", "half_armor")) {
            return Optional.of(hard(slot, 12.0, 14.0, 12.0, 10.0, 2.8, 6.0, 4.5, 1.5));
        }
        return Optional.empty();
    }

    /**
     * Only the three named sets are hard; every other item in the namespace is treated as soft
     * cloth.
     */
    private static Optional<ArmorStats> resolveIronSpellbooksArmor(String path, EquipmentSlot slot) {
        if (containsAny(path, "paladin", "infernal_sorcerer", "netherite_mage")) {
            return Optional.of(hard(slot, 8.0, 10.0, 8.0, 6.0, 2.0, 4.5, 3.0, 1.0));
        }
        return Optional.of(soft(slot, 1.5, 2.5, 2.0, 1.5, 0.4, 1.5, 0.9, 0.4));
    }

    private static Optional<ArmorStats> resolveTravelOpticsArmor(String path, EquipmentSlot slot) {
        // The soft test runs first, so a path containing both "mage" and "mechanized_exoskeleton"
        // would be soft.
        if (containsAny(path, "hide", "mage", "forlorn")) {
            return Optional.of(soft(slot, 2.0, 3.5, 2.8, 1.8, 0.8, 2.8, 1.7, 0.7));
        }
        if (containsAny(path, "mechanized_exoskeleton")) {
            return Optional.of(hard(slot, 13.0, 15.0, 13.0, 10.0, 3.2, 7.0, 5.0, 1.8));
        }
        return Optional.of(hard(slot, 10.0, 12.0, 10.0, 8.0, 2.5, 5.5, 4.0, 1.3));
    }

    private static Optional<ArmorStats> resolveAlexCavesArmor(String path, EquipmentSlot slot) {
        // These three names are soft; all other items in the namespace get one hard profile.
        if (containsAny(path, "hazmat", "gingerbread", "rainbounce")) {
            return Optional.of(soft(slot, 0.8, 1.5, 1.0, 0.8, 0.3, 1.2, 0.7, 0.3));
        }
        return Optional.of(hard(slot, 8.0, 10.0, 8.0, 6.0, 2.2, 5.0, 3.5, 1.2));
    }

    private static Optional<ArmorStats> resolveAlexMobsArmor(String path, EquipmentSlot slot) {
        // Only "rocky" paths are hard; the rest of the namespace is soft.
        if (containsAny(path, "rocky")) {
            return Optional.of(hard(slot, 7.0, 9.0, 7.0, 5.0, 2.0, 4.5, 3.0, 1.0));
        }
        return Optional.of(soft(slot, 1.5, 2.5, 2.0, 1.5, 0.5, 2.0, 1.2, 0.5));
    }

    private static Optional<ArmorStats> resolveCreateArmor(String path, EquipmentSlot slot) {
        // Only a "cardboard_" prefix counts; the same word elsewhere in the path still yields the
        // hard profile.
        if (path.startsWith("cardboard_")) {
            return Optional.of(soft(slot, 0.2, 0.4, 0.3, 0.2, 0.1, 0.4, 0.25, 0.1));
        }
        return Optional.of(hard(slot, 7.0, 9.0, 7.0, 5.0, 2.5, 5.0, 3.5, 1.3));
    }

    /**
     * This wrapper and soft below only fix the ArmorResponse. Argument order is the four defenses
     * (head, chest, legs, feet), then the four weights in the same order.
     */
    private static ArmorStats hard(
            EquipmentSlot slot,
            double headDefense,
            double chestDefense,
            double legsDefense,
            double feetDefense,
            double headWeight,
            double chestWeight,
            double legsWeight,
            double feetWeight
    ) {
        return stats(slot, ArmorResponse.HARD, headDefense, chestDefense, legsDefense, feetDefense, headWeight, chestWeight, legsWeight, feetWeight);
    }

    private static ArmorStats soft(
            EquipmentSlot slot,
            double headDefense,
            double chestDefense,
            double legsDefense,
            double feetDefense,
            double headWeight,
            double chestWeight,
            double legsWeight,
            double feetWeight
    ) {
        return stats(slot, ArmorResponse.SOFT, headDefense, chestDefense, legsDefense, feetDefense, headWeight, chestWeight, legsWeight, feetWeight);
    }

    /**
     * Picks one defense and one weight for the slot from the four candidates each. Any other slot
     * gets 0.0 for both. The weight is always wrapped as a present OptionalDouble, even when zero.
     */
    private static ArmorStats stats(
            EquipmentSlot slot,
            ArmorResponse response,
            double headDefense,
            double chestDefense,
            double legsDefense,
            double feetDefense,
            double headWeight,
            double chestWeight,
            double legsWeight,
            double feetWeight
    ) {
        double defense = switch (slot) {
            case HEAD -> headDefense;
            case CHEST -> chestDefense;
            case LEGS -> legsDefense;
            case FEET -> feetDefense;
            default -> 0.0;
        };
        double weight = switch (slot) {
            case HEAD -> headWeight;
            case CHEST -> chestWeight;
            case LEGS -> legsWeight;
            case FEET -> feetWeight;
            default -> 0.0;
        };
        // The ArmorStats constructor takes defense, weight and response in this order.
        return new ArmorStats(defense, OptionalDouble.of(weight), response);
    }

    /**
     * Removes one trailing slot word only when it ends the path. For example, "titan_boots"
     * becomes "titan", while "titan_boots_2" stays unchanged and so matches no dungeon set list.
     */
    private static String armorSetName(String path) {
        return path.replaceFirst("_(helmet|chestplate|leggings|boots)$", "");
    }

    /**
     * A plain case-sensitive substring test that returns on the first hit; callers pass already
     * lowercased paths. With no needles it returns false.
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
