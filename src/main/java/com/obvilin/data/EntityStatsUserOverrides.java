/*
 * Keeps user-edited entity stat overrides in a JSON file under the config directory, keyed by
 * entity id. The map loads lazily on first use or when the datapack loader reloads, and put and
 * remove change it, rewrite the whole file and clear the loader's resolve cache so merged results
 * pick up the change. Every public method and reloadFromDisk is synchronized on the class.
 */
package com.obvilin.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvilin.ObviLinMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class EntityStatsUserOverrides {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * File shape: a root object with an entries array, each element an object naming its entity
     * plus any of the stat keys.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("iron_and_blood").resolve("entity_stats.json");
    /**
     * Insertion order is kept so save writes entries in the order they were read or added; a
     * repeated id keeps its first position but takes the last values.
     */
    private static final Map<ResourceLocation, EntityStats> OVERRIDES = new LinkedHashMap<>();
    /**
     * Set before the file is read, so a missing or unreadable file is not retried until
     * reloadFromDisk is called again.
     */
    private static boolean loaded = false;

    private EntityStatsUserOverrides() {}

    public static synchronized Optional<EntityStats> resolve(EntityType<?> type) {
        ensureLoaded();
        // Looks up by the type's registry id, so an override applies to the type as a whole.
        return Optional.ofNullable(OVERRIDES.get(ForgeRegistries.ENTITY_TYPES.getKey(type)));
    }

    public static synchronized Map<ResourceLocation, EntityStats> entries() {
        ensureLoaded();
        // Returns an unmodifiable snapshot; later edits do not show in it.
        return Map.copyOf(OVERRIDES);
    }

    public static synchronized void put(ResourceLocation entityId, EntityStats stats) {
        ensureLoaded();
        // Ids that are not registered entity types are rejected before anything is stored or
        // written.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(entityId)) {
            throw new IllegalArgumentException("Unknown entity id: " + entityId);
        }
        OVERRIDES.put(entityId, stats);
        // The whole map is rewritten, then cached merged results are dropped so the next lookup
        // sees the new values.
        save();
        EntityStatOverrideLoader.clearResolveCache();
    }

    public static synchronized void remove(ResourceLocation entityId) {
        ensureLoaded();
        // Removing an absent id leaves both the file and the cache untouched.
        if (OVERRIDES.remove(entityId) != null) {
            save();
            EntityStatOverrideLoader.clearResolveCache();
        }
    }

    static synchronized void reloadFromDisk() {
        OVERRIDES.clear();
        loaded = true;
        // No file means no user overrides, not an error.
        if (!Files.isRegularFile(FILE)) return;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8));
            // A non-object root or a missing entries array also leaves the map empty.
            if (!root.isJsonObject()) return;
            JsonArray entries = root.getAsJsonObject().getAsJsonArray("entries");
            if (entries == null) return;
            for (JsonElement element : entries) {
                if (!element.isJsonObject()) continue;
                JsonObject json = element.getAsJsonObject();
                ResourceLocation id = ResourceLocation.m_135820_(string(json, "entity"));
                if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) continue; // skip unknown entity ids
                // A repeated entity id overwrites the earlier entry's values; a missing
                // stamina_multiplier is stored as NaN, which merge and save treat as unset.
                OVERRIDES.put(id, new EntityStats(
                        optionalDouble(json, "defense"),
                        optionalDouble(json, "natural_defense"),
                        optionalDouble(json, "max_health"),
                        optionalDouble(json, "max_stamina"),
                        optionalDouble(json, "stamina_multiplier") == null ? Double.NaN : optionalDouble(json, "stamina_multiplier"),
                        json.has("size_variants") ? json.get("size_variants").getAsBoolean() : null,
                        json.has("armor_profile") ? json.get("armor_profile").getAsString() : null,
                        json.has("humanoid") ? json.get("humanoid").getAsBoolean() : null));
            }
        } catch (IOException | RuntimeException e) {
            // Entries added before a read or parse error stay loaded.
            ObviLinMod.LOGGER.warn("Could not load entity stat overrides from {}", FILE, e);
        }
    }

    private static void ensureLoaded() {
        if (!loaded) reloadFromDisk();
    }

    private static void save() {
        JsonArray entries = new JsonArray();
        OVERRIDES.forEach((id, stats) -> {
            JsonObject json = new JsonObject();
            json.addProperty("entity", id.toString());
            add(json, "defense", stats.defense());
            add(json, "natural_defense", stats.naturalDefense());
            add(json, "max_health", stats.maxHealth());
            add(json, "max_stamina", stats.maxStamina());
            // Non-finite multipliers, including the NaN marker, are left out, as are null fields
            // and a blank armor profile, so unset values are never written.
            if (Double.isFinite(stats.staminaMultiplier())) json.addProperty("stamina_multiplier", stats.staminaMultiplier());
            if (stats.sizeVariants() != null) json.addProperty("size_variants", stats.sizeVariants());
            if (stats.armorProfile() != null && !stats.armorProfile().isBlank())
                json.addProperty("armor_profile", stats.armorProfile());
            if (stats.humanoid() != null) json.addProperty("humanoid", stats.humanoid());
            entries.add(json);
        });
        JsonObject root = new JsonObject();
        root.add("entries", entries);
        try {
            Files.createDirectories(FILE.getParent());
            // A trailing line separator ends the file; a write failure reaches the caller of put
            // or remove as IllegalStateException.
            Files.writeString(FILE, GSON.toJson(root) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save entity stat overrides to " + FILE, e);
        }
    }

    private static String string(JsonObject json, String key) { return json.has(key) ? json.get(key).getAsString() : ""; }
    private static Double optionalDouble(JsonObject json, String key) { return json.has(key) ? json.get(key).getAsDouble() : null; }
    private static void add(JsonObject json, String key, Double value) { if (value != null) json.addProperty(key, value); }
}
