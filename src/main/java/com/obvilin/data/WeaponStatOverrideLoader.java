package com.obvilin.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvilin.ObviLinMod;
import com.obvilin.combat.NaturalAttackType;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.config.ObviLinConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Reads data/<namespace>/weapon_stats/**.json and the TOML list weapon_damage_overrides.entries.
 * A config entry beats a datapack entry, which replaces the derived stats.
 *
 * Datapack object fields ("entries": [...] makes an object a container of such objects):
 *   "items": ["minecraft:iron_sword", "#forge:tools/knives"]
 *   "lethality": 4.0, "penetration": 0.8
 *   "category": "sword"   — optional; otherwise the item's resolved category
 *   "bleeding": true      — optional; otherwise the category decides
 *   "stamina_damage_multiplier": 1.0, "stun_multiplier": 1.0, "weight": 1.2 (kg, optional)
 * Config entry: item_or_#tag|lethality|penetration|bleeding=|stamina=|category=|weight=
 */
public class WeaponStatOverrideLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final ItemOverrides<NumericOverride> DATAPACK = new ItemOverrides<>();
    private static final ItemOverrides<NumericOverride> CONFIG = new ItemOverrides<>();

    public WeaponStatOverrideLoader() { super(GSON, "weapon_stats"); }

    /**
     * Full stats from a datapack entry. Unset category, bleeding and weight come from the item's
     * category.
     */
    public static Optional<WeaponStats> resolve(ItemStack stack) {
        return DATAPACK.find(stack).map(o -> {
            WeaponCategory category = o.category() != null ? o.category() : WeaponStatsResolver.resolveCategory(stack);
            return new WeaponStats(o.lethality(), o.penetration(),
                    o.bleedingCapable() != null ? o.bleedingCapable() : category.bleedingCapable(),
                    category, Boolean.FALSE.equals(o.bleedingCapable()),
                    o.staminaDamageMultiplier(), o.stunMultiplier(), NaturalAttackType.NONE,
                    o.weaponWeight() != null ? o.weaponWeight() : -1.0);
        });
    }

    public static Optional<NumericOverride> resolveConfig(ItemStack stack) {
        return CONFIG.find(stack);
    }

    /**
     * Parses the entries as the WEAPONS editor writes them. Values must be finite and non-negative;
     * an invalid entry is logged and skipped. Stun has no option and stays 1.0.
     */
    public static void reloadConfigOverrides() {
        CONFIG.reload(ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.get(), parts -> {
            Boolean bleeding = null;
            WeaponCategory category = null;
            double stamina = 1.0;
            Double weight = null;
            for (int i = 3; i < parts.length; i++) {
                String[] option = ItemOverrides.option(parts[i]);
                if (option == null) continue;
                switch (option[0]) {
                    case "bleeding", "bleed" -> bleeding = Boolean.parseBoolean(option[1]);
                    case "category" -> category = WeaponCategory.valueOf(option[1].toUpperCase(Locale.ROOT));
                    case "stamina", "stamina_damage", "stamina_multiplier" -> stamina = ItemOverrides.number(option[1]);
                    case "weight", "weight_kg" -> weight = ItemOverrides.number(option[1]);
                    default -> {}
                }
            }
            return new NumericOverride(ItemOverrides.number(parts[1]), ItemOverrides.number(parts[2]),
                    bleeding, category, stamina, 1.0, weight);
        });
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        DATAPACK.loadAll(objects, json -> new NumericOverride(
                GsonHelper.m_144784_(json, "lethality"),
                GsonHelper.m_144784_(json, "penetration"),
                json.has("bleeding") ? GsonHelper.m_13912_(json, "bleeding") : null,
                json.has("category") ? WeaponCategory.valueOf(GsonHelper.m_13906_(json, "category").toUpperCase(Locale.ROOT)) : null,
                GsonHelper.m_144742_(json, "stamina_damage_multiplier", 1.0),
                GsonHelper.m_144742_(json, "stun_multiplier", 1.0),
                json.has("weight") ? GsonHelper.m_144784_(json, "weight") : null));
        ObviLinMod.LOGGER.info("Loaded {} weapon stat overrides.", DATAPACK.size());
    }

    /** Null fields keep the derived bleeding, category and weight. */
    public record NumericOverride(double lethality, double penetration, @Nullable Boolean bleedingCapable,
                                  @Nullable WeaponCategory category, double staminaDamageMultiplier,
                                  double stunMultiplier, @Nullable Double weaponWeight) {}

    /**
     * Values keyed by item or item tag, shared with ArmorStatOverrideLoader. Exact items beat tags;
     * a later entry for the same item replaces the earlier one, and among matching tags the last
     * one added wins.
     */
    static final class ItemOverrides<T> {
        private final Map<Item, T> items = new HashMap<>();
        private final List<Map.Entry<TagKey<Item>, T>> tags = new ArrayList<>();

        int size() { return items.size() + tags.size(); }

        Optional<T> find(ItemStack stack) {
            if (stack.m_41619_()) return Optional.empty();
            T exact = items.get(stack.m_41720_());
            if (exact != null) return Optional.of(exact);
            for (int i = tags.size() - 1; i >= 0; i--) {
                if (stack.m_204117_(tags.get(i).getKey())) return Optional.of(tags.get(i).getValue());
            }
            return Optional.empty();
        }

        /** "#ns:path" selects an item tag and "ns:path" a registered item; anything else throws. */
        void put(String selector, T value) {
            String raw = selector.trim();
            boolean tag = raw.startsWith("#");
            ResourceLocation id = ResourceLocation.m_135820_(tag ? raw.substring(1).trim() : raw);
            if (id == null) throw new IllegalArgumentException("invalid id " + raw);
            if (tag) tags.add(Map.entry(TagKey.m_203882_(Registries.f_256913_, id), value));
            else if (ForgeRegistries.ITEMS.containsKey(id)) items.put(ForgeRegistries.ITEMS.getValue(id), value);
            else throw new IllegalArgumentException("unknown item " + raw);
        }

        /** Replaces the contents with the config entries, split on '|' as the editor screens do. */
        void reload(List<? extends String> entries, Function<String[], T> parser) {
            items.clear();
            tags.clear();
            for (String entry : entries) {
                String[] parts = entry.split("\\|", -1);
                try {
                    put(parts[0], parser.apply(parts));
                } catch (RuntimeException exception) {
                    ObviLinMod.LOGGER.warn("Skipping config override '{}': {}", entry, exception.toString());
                }
            }
        }

        /** Replaces the contents with the datapack objects, in location order. */
        void loadAll(Map<ResourceLocation, JsonElement> objects, Function<JsonObject, T> parser) {
            items.clear();
            tags.clear();
            loadJson(objects, "items", parser, this::put);
        }

        /**
         * Walks datapack objects in location order, shared with BossProfileLoader.EntityOverrides:
         * a non-object is skipped, "entries" nests objects, and each parsed value goes to every
         * selector of the named array. A failing object or selector is logged and skipped.
         */
        static <V> void loadJson(Map<ResourceLocation, JsonElement> objects, String selectors,
                                 Function<JsonObject, V> parser, BiConsumer<String, V> put) {
            objects.entrySet().stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                    .forEach(entry -> load(entry.getKey(), entry.getValue(), selectors, parser, put));
        }

        private static <V> void load(ResourceLocation source, JsonElement element, String selectors,
                                     Function<JsonObject, V> parser, BiConsumer<String, V> put) {
            if (!element.isJsonObject()) {
                ObviLinMod.LOGGER.warn("Skipping non-object entry in {}", source);
                return;
            }
            JsonObject json = element.getAsJsonObject();
            if (json.has("entries")) {
                for (JsonElement child : GsonHelper.m_13933_(json, "entries")) load(source, child, selectors, parser, put);
                return;
            }
            V value;
            JsonArray selected;
            try {
                value = parser.apply(json);
                selected = GsonHelper.m_13933_(json, selectors);
            } catch (RuntimeException exception) {
                ObviLinMod.LOGGER.warn("Skipping entry in {}: {}", source, exception.toString());
                return;
            }
            for (JsonElement selector : selected) {
                try {
                    put.accept(selector.getAsString(), value);
                } catch (RuntimeException exception) {
                    ObviLinMod.LOGGER.warn("Skipping one of \"{}\" in {}: {}", selectors, source, exception.toString());
                }
            }
        }

        /** A finite, non-negative number; anything else throws. */
        static double number(String raw) {
            double value = Double.parseDouble(raw.trim());
            if (!Double.isFinite(value) || value < 0.0) throw new IllegalArgumentException("not a finite non-negative number: " + raw);
            return value;
        }

        /** Lower-case key and value of "key=value"; null when either is missing, as the editors skip. */
        static String[] option(String part) {
            String option = part.trim();
            int separator = option.indexOf('=');
            if (separator <= 0 || separator == option.length() - 1) return null;
            return new String[]{option.substring(0, separator).trim().toLowerCase(Locale.ROOT), option.substring(separator + 1).trim()};
        }
    }
}
