package com.obvilin.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvilin.ObviLinMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads data/<namespace>/boss_profiles/**.json. A loaded profile replaces the built-in one.
 *
 * Object fields ("entries": [...] makes an object a container of such objects):
 *   "entities": ["minecraft:wither", "#c:boss_mobs"]
 *   "defense", "max_health", "final_stamina"  — optional; unset keeps the normal value
 *   "perched_defense_multiplier", "damage_taken_multiplier", "stamina_damage_taken_multiplier",
 *   "wounded_threshold_multiplier", "bleeding_multiplier", "stamina_multiplier" — default 1.0
 */
public class BossProfileLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final EntityOverrides<BossProfile> PROFILES = new EntityOverrides<>();

    public BossProfileLoader() { super(GSON, "boss_profiles"); }

    public static Optional<BossProfile> get(EntityType<?> type) {
        return PROFILES.find(type);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        PROFILES.loadAll(objects, json -> new BossProfile(
                optionalDouble(json, "defense"),
                GsonHelper.m_144742_(json, "perched_defense_multiplier", 1.0),
                GsonHelper.m_144742_(json, "damage_taken_multiplier", 1.0),
                GsonHelper.m_144742_(json, "stamina_damage_taken_multiplier", 1.0),
                GsonHelper.m_144742_(json, "wounded_threshold_multiplier", 1.0),
                GsonHelper.m_144742_(json, "bleeding_multiplier", 1.0),
                optionalDouble(json, "max_health"),
                optionalDouble(json, "final_stamina"),
                GsonHelper.m_144742_(json, "stamina_multiplier", 1.0)));
        ObviLinMod.LOGGER.info("Loaded {} boss profiles.", PROFILES.size());
    }

    private static Double optionalDouble(JsonObject json, String name) {
        return json.has(name) ? GsonHelper.m_144784_(json, name) : null;
    }

    /**
     * Values keyed by entity type or entity type tag, shared with EquipmentPoolLoader. As in
     * EntityStatOverrideLoader, an exact type beats any tag, a later file replaces an earlier
     * exact entry, and among tags the first one loaded wins. "#" in "entities" marks a tag.
     */
    static final class EntityOverrides<T> {
        private final Map<EntityType<?>, T> types = new HashMap<>();
        private final List<Map.Entry<TagKey<EntityType<?>>, T>> tags = new ArrayList<>();

        int size() { return types.size() + tags.size(); }

        Optional<T> find(EntityType<?> type) {
            T exact = types.get(type);
            if (exact != null) return Optional.of(exact);
            for (Map.Entry<TagKey<EntityType<?>>, T> tag : tags) {
                if (type.m_204039_(tag.getKey())) return Optional.of(tag.getValue());
            }
            return Optional.empty();
        }

        void loadAll(Map<ResourceLocation, JsonElement> objects, Function<JsonObject, T> parser) {
            types.clear();
            tags.clear();
            WeaponStatOverrideLoader.ItemOverrides.loadJson(objects, "entities", parser, this::put);
        }

        /** "#ns:path" selects an entity type tag and "ns:path" a registered type; anything else throws. */
        private void put(String selector, T value) {
            String raw = selector.trim();
            ResourceLocation id = ResourceLocation.m_135820_(raw.startsWith("#") ? raw.substring(1) : raw);
            if (id == null) throw new IllegalArgumentException("invalid entity id " + raw);
            if (raw.startsWith("#")) tags.add(Map.entry(TagKey.m_203882_(Registries.f_256939_, id), value));
            else if (ForgeRegistries.ENTITY_TYPES.containsKey(id)) types.put(ForgeRegistries.ENTITY_TYPES.getValue(id), value);
            else throw new IllegalArgumentException("unknown entity id " + raw);
        }
    }
}
