/*
 * Loads entity stat overrides from datapack JSON on each resource reload and answers per-entity
 * lookups from them. apply clears all state, reloads the user config overrides, then feeds each
 * JSON file in path order through loadEntry, which fills a map of exact entity types and an
 * ordered list of tag overrides. resolve takes an exact-type entry, else the first matching tag,
 * merges any user override over it field by field, and caches the result per type until the next
 * reload or user edit. The typed accessors unwrap one field of that result.
 */
package com.obvilin.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvilin.ObviLinMod;
import com.obvilin.body.BodyPart;
import com.obvilin.combat.ArmorResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads data/<namespace>/entity_stats/**.json and exposes entity-specific
 * stat overrides, merged with the user overrides from the config file.
 *
 * Override object fields:
 *   "defense": 7.0
 *   "natural_defense": 1.0
 *   "armor_profile": "leather"  — body armor preset (cloth, leather, gold, chain, iron)
 *   "size_variants": true
 *   "entities": ["minecraft:cow"]
 *   "tags": ["minecraft:raiders"]
 *   "entities": ["#c:boss_mobs"]
 */
public class EntityStatOverrideLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    /**
     * Exact entity-type overrides; a later file or entry for the same type replaces an earlier
     * one, and these always win over any tag override.
     */
    private static final Map<EntityType<?>, EntityStats> ENTITY_OVERRIDES = new HashMap<>();
    /**
     * Tag overrides in load order; resolution takes the first tag the type belongs to, so here the
     * earlier file wins, unlike the exact map.
     */
    private static final List<TagOverride> TAG_OVERRIDES = new ArrayList<>();
    /**
     * Merged results per type, empty ones included; it must be cleared whenever the datapack maps
     * or the user overrides change, which apply and clearResolveCache do.
     */
    private static final Map<EntityType<?>, Optional<EntityStats>> RESOLVE_CACHE = new HashMap<>();

    /**
     * The second super argument is the data folder name, so files are read from
     * data/<namespace>/entity_stats/.
     */
    public EntityStatOverrideLoader() { super(GSON, "entity_stats"); }

    public static Optional<EntityStats> resolve(LivingEntity entity) {
        // Delegates to the EntityType overload, so every entity of one type shares one cached
        // result.
        return resolve(entity.m_6095_());
    }

    public static Optional<EntityStats> resolve(EntityType<?> type) {
        // A type that resolves to nothing is stored as Optional.empty, so later misses also skip
        // the tag scan.
        return RESOLVE_CACHE.computeIfAbsent(type, EntityStatOverrideLoader::resolveUncached);
    }

    private static Optional<EntityStats> resolveUncached(EntityType<?> type) {
        // An exact-type entry is preferred; the tag list is only scanned when there is none.
        EntityStats base = ENTITY_OVERRIDES.get(type);
        if (base == null) {
            for (TagOverride override : TAG_OVERRIDES) {
                // Tags are tested in TAG_OVERRIDES order and the scan stops at the first hit.
                if (type.m_204039_(override.tag())) {
                    base = override.stats();
                    break;
                }
            }
        }
        // Copied into an effectively final local so the lambdas below may capture it.
        EntityStats r = base;
        // A user override is merged over the datapack stats, or stands alone when there is no
        // base; without one the datapack result is returned, and a null base becomes empty.
        // Example: datapack defense 7.0 and natural_defense 1.0 with a user entry setting only
        // defense 4.0 gives defense 4.0 and natural_defense 1.0.
        return EntityStatsUserOverrides.resolve(type)
                .map(u -> merge(r, u))
                .or(() -> Optional.ofNullable(r));
    }

    public static OptionalDouble defenseOverride(LivingEntity entity) {
        // Empty when the entity has no resolved stats or the stats leave defense null; the other
        // OptionalDouble accessors below follow the same pattern.
        return resolve(entity).map(EntityStats::defense).filter(v -> v != null)
                .map(OptionalDouble::of).orElseGet(OptionalDouble::empty);
    }

    public static OptionalDouble naturalDefense(LivingEntity entity) {
        return resolve(entity).map(EntityStats::naturalDefense).filter(v -> v != null)
                .map(OptionalDouble::of).orElseGet(OptionalDouble::empty);
    }

    public static OptionalDouble maxHealth(LivingEntity entity) {
        return resolve(entity).map(EntityStats::maxHealth).filter(v -> v != null)
                .map(OptionalDouble::of).orElseGet(OptionalDouble::empty);
    }

    public static OptionalDouble maxStamina(LivingEntity entity) {
        return resolve(entity).map(EntityStats::maxStamina).filter(v -> v != null)
                .map(OptionalDouble::of).orElseGet(OptionalDouble::empty);
    }

    /**
     * Falls back to 1.0 only when nothing resolves; resolved stats supply their own multiplier.
     */
    public static double staminaMultiplier(LivingEntity entity) {
        return resolve(entity).map(EntityStats::staminaMultiplier).orElse(1.0);
    }

    /**
     * An empty Optional means unset, so callers can keep their own default instead of reading
     * false.
     */
    public static Optional<Boolean> sizeVariants(LivingEntity entity) {
        return resolve(entity).map(EntityStats::sizeVariants).filter(v -> v != null);
    }

    public static Optional<Boolean> humanoid(LivingEntity entity) {
        return resolve(entity).map(EntityStats::humanoid).filter(v -> v != null);
    }

    /**
     * Maps the resolved armor_profile name to a per-part value; a missing, blank or unrecognised
     * profile gives empty because profileDefense marks unknown names with -1, which the >= 0
     * filter drops.
     */
    public static OptionalDouble bodyPartDefense(LivingEntity entity, BodyPart part) {
        if (part == null) return OptionalDouble.empty();
        return resolve(entity)
                .map(EntityStats::armorProfile)
                .filter(v -> v != null && !v.isBlank())
                .map(profile -> profileDefense(profile, part))
                .filter(v -> v >= 0.0D)
                .map(OptionalDouble::of)
                .orElseGet(OptionalDouble::empty);
    }

    /**
     * Same profile lookup as bodyPartDefense, but yields the armor response class for the profile
     * instead of a number.
     */
    public static Optional<ArmorResponse> armorProfileResponse(LivingEntity entity) {
        return resolve(entity)
                .map(EntityStats::armorProfile)
                .filter(v -> v != null && !v.isBlank())
                .flatMap(EntityStatOverrideLoader::profileResponse);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        // All three collections are cleared first so entries removed from datapacks do not survive
        // a reload and results cached from old data are dropped.
        ENTITY_OVERRIDES.clear();
        TAG_OVERRIDES.clear();
        RESOLVE_CACHE.clear();
        // User overrides are reloaded from disk together with the datapack entries.
        EntityStatsUserOverrides.reloadFromDisk();
        // Sorting by resource location string makes load order stable: for the same entity type
        // the file sorting last wins, while for tags the file sorting first wins.
        objects.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .forEach(entry -> {
                    if (!entry.getValue().isJsonObject()) {
                        ObviLinMod.LOGGER.warn("Skipping non-object entity stat override {}", entry.getKey());
                        return;
                    }
                    // A failure in one file is logged and the remaining files still load;
                    // overrides that file registered before the failure stay in place.
                    try {
                        loadEntry(entry.getKey(), entry.getValue().getAsJsonObject());
                    } catch (RuntimeException e) {
                        ObviLinMod.LOGGER.warn("Failed to load entity stat override {}", entry.getKey(), e);
                    }
                });
        ObviLinMod.LOGGER.info("Loaded {} entity stat overrides and {} entity tag stat overrides.",
                ENTITY_OVERRIDES.size(), TAG_OVERRIDES.size());
    }

    /**
     * Called after user overrides change so merged results are recomputed on the next lookup.
     */
    public static void clearResolveCache() {
        RESOLVE_CACHE.clear();
    }

    /**
     * Each nullable field takes the user value when set, else the datapack value, else null;
     * datapack is null when only a user override exists. For staminaMultiplier a non-finite user
     * value, such as the NaN unset marker, falls back to the datapack value or 1.0.
     */
    private static EntityStats merge(EntityStats datapack, EntityStats user) {
        return new EntityStats(
                user.defense() != null   ? user.defense()   : (datapack == null ? null : datapack.defense()),
                user.naturalDefense() != null ? user.naturalDefense() : (datapack == null ? null : datapack.naturalDefense()),
                user.maxHealth() != null ? user.maxHealth() : (datapack == null ? null : datapack.maxHealth()),
                user.maxStamina() != null ? user.maxStamina() : (datapack == null ? null : datapack.maxStamina()),
                Double.isFinite(user.staminaMultiplier())
                        ? user.staminaMultiplier()
                        : (datapack == null ? 1.0 : datapack.staminaMultiplier()),
                user.sizeVariants() != null ? user.sizeVariants() : (datapack == null ? null : datapack.sizeVariants()),
                user.armorProfile() != null ? user.armorProfile() : (datapack == null ? null : datapack.armorProfile()),
                user.humanoid() != null ? user.humanoid() : (datapack == null ? null : datapack.humanoid())
        );
    }

    private static void loadEntry(ResourceLocation source, JsonObject json) {
        // A file may wrap several override objects in an entries array; each object loads as its
        // own override, non-object elements are skipped, and other keys beside entries are
        // ignored.
        if (json.has("entries")) {
            for (JsonElement element : GsonHelper.m_13933_(json, "entries")) {
                if (element.isJsonObject()) loadEntry(source, element.getAsJsonObject());
            }
            return;
        }
        // One stats record is built per object and shared by every entity and tag it lists.
        EntityStats stats = new EntityStats(
                optionalDouble(json, "defense"),
                optionalDouble(json, "natural_defense"),
                optionalDouble(json, "max_health", "hp"),
                optionalDouble(json, "max_stamina", "stamina"),
                GsonHelper.m_144742_(json, "stamina_multiplier", 1.0),
                json.has("size_variants") ? GsonHelper.m_13912_(json, "size_variants") : null,
                json.has("armor_profile") ? GsonHelper.m_13906_(json, "armor_profile") : null,
                json.has("humanoid") ? GsonHelper.m_13912_(json, "humanoid") : null);
        // Ids in entities that start with # are treated as tags with the # removed; the rest are
        // exact entity ids.
        if (json.has("entities")) {
            for (JsonElement element : GsonHelper.m_13933_(json, "entities")) {
                String raw = element.getAsString();
                if (raw.startsWith("#")) addTagOverride(source, raw.substring(1), stats);
                else addEntityOverride(source, raw, stats);
            }
        }
        // Names in tags are always tags, with or without a leading #.
        if (json.has("tags")) {
            for (JsonElement element : GsonHelper.m_13933_(json, "tags")) {
                String raw = element.getAsString();
                addTagOverride(source, raw.startsWith("#") ? raw.substring(1) : raw, stats);
            }
        }
    }

    /**
     * An absent key becomes null, the record's marker for unset.
     */
    private static Double optionalDouble(JsonObject json, String name) {
        return json.has(name) ? GsonHelper.m_144784_(json, name) : null;
    }

    /**
     * The newer key wins when both are present; the legacy key, hp or stamina, is only read when
     * the newer one is absent.
     */
    private static Double optionalDouble(JsonObject json, String name, String legacyName) {
        if (json.has(name)) return GsonHelper.m_144784_(json, name);
        return optionalDouble(json, legacyName);
    }

    private static void addEntityOverride(ResourceLocation source, String raw, EntityStats stats) {
        // An id that does not parse yields null and is logged and skipped.
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null) {
            ObviLinMod.LOGGER.warn("Invalid entity id {} in entity stat override {}", raw, source);
            return;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        // Unregistered ids are logged and skipped instead of being stored.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            ObviLinMod.LOGGER.warn("Unknown entity id {} in entity stat override {}", raw, source);
            return;
        }
        // Replaces any earlier override for the same type.
        ENTITY_OVERRIDES.put(type, stats);
    }

    private static void addTagOverride(ResourceLocation source, String raw, EntityStats stats) {
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null) {
            ObviLinMod.LOGGER.warn("Invalid entity tag {} in entity stat override {}", raw, source);
            return;
        }
        // Tag ids are only checked for syntax; the key is appended even if an earlier entry lists
        // the same tag, and that earlier one is matched first.
        TAG_OVERRIDES.add(new TagOverride(TagKey.m_203882_(Registries.f_256939_, id), stats));
    }

    private static double profileDefense(String profile, BodyPart part) {
        // Names are trimmed and lower-cased, so " Leather" or "IRON" match; for example leather on
        // TORSO gives 3.0 and on either leg 2.4. Unknown names return -1 as a not-found marker for
        // bodyPartDefense.
        return switch (profile.trim().toLowerCase(Locale.ROOT)) {
            case "leather" -> switch (part) {
                case HEAD -> 2.0D;
                case TORSO -> 3.0D;
                case LEFT_ARM, RIGHT_ARM -> 2.5D;
                case LEFT_LEG, RIGHT_LEG -> 2.4D;
            };
            case "iron" -> switch (part) {
                case HEAD -> 11.0D;
                case TORSO -> 13.0D;
                case LEFT_ARM, RIGHT_ARM -> 11.0D;
                case LEFT_LEG, RIGHT_LEG -> 10.6D;
            };
            case "golden", "gold" -> switch (part) {
                case HEAD -> 5.0D;
                case TORSO -> 6.0D;
                case LEFT_ARM, RIGHT_ARM -> 5.0D;
                case LEFT_LEG, RIGHT_LEG -> 4.8D;
            };
            case "chain", "chainmail", "mail" -> switch (part) {
                case HEAD -> 7.0D;
                case TORSO -> 8.0D;
                case LEFT_ARM, RIGHT_ARM -> 7.0D;
                case LEFT_LEG, RIGHT_LEG -> 7.2D;
            };
            case "cloth" -> switch (part) {
                case HEAD -> 0.2D;
                case TORSO -> 0.4D;
                case LEFT_ARM, RIGHT_ARM -> 0.2D;
                case LEFT_LEG, RIGHT_LEG -> 0.3D;
            };
            default -> -1.0D;
        };
    }

    private static Optional<ArmorResponse> profileResponse(String profile) {
        // Uses the same normalisation and the same set of names and aliases as profileDefense, so
        // any profile with per-part values also has a response.
        return switch (profile.trim().toLowerCase(Locale.ROOT)) {
            case "cloth" -> Optional.of(ArmorResponse.SOFT);
            case "leather" -> Optional.of(ArmorResponse.SOFT);
            case "chain", "chainmail", "mail" -> Optional.of(ArmorResponse.MAIL);
            case "iron", "gold", "golden" -> Optional.of(ArmorResponse.HARD);
            default -> Optional.empty();
        };
    }

    /**
     * Pairs a tag key with the stats of the object that listed it.
     */
    private record TagOverride(TagKey<EntityType<?>> tag, EntityStats stats) {}
}
