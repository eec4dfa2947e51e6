package com.obvilin.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvilin.ObviLinMod;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads data/<namespace>/equipment_pools/**.json: the equipment HumanoidEquipmentManager rolls
 * for the listed entity types instead of the built-in pools.
 *
 * Object fields ("entries": [...] makes an object a container of such objects):
 *   "entities": ["minecraft:zombie", "#minecraft:skeletons"]
 *   "armor_chance": 0.7, "weapon_chance": 0.7 — optional; unset uses the config chances
 *   "armor_sets": [{"weight": 65, "head": "minecraft:iron_helmet", "chest": ..., "legs": ..., "feet": ...}]
 *   "armor_layouts": [{"weight": 30, "slots": ["chest", "legs"]}] — default: one layout of all four
 *   "weapons": [{"weight": 65, "item": "minecraft:iron_sword"}]
 * A missing piece id gives no item in that slot. A pool without sets or weapons equips none.
 */
public class EquipmentPoolLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final BossProfileLoader.EntityOverrides<EquipmentPool> POOLS = new BossProfileLoader.EntityOverrides<>();

    public EquipmentPoolLoader() { super(GSON, "equipment_pools"); }

    public static Optional<EquipmentPool> get(EntityType<?> type) {
        return POOLS.find(type);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        POOLS.loadAll(objects, EquipmentPoolLoader::parse);
        ObviLinMod.LOGGER.info("Loaded {} equipment pools.", POOLS.size());
    }

    private static EquipmentPool parse(JsonObject json) {
        EquipmentPool.Builder builder = new EquipmentPool.Builder()
                .armorChance(GsonHelper.m_144742_(json, "armor_chance", Double.NaN))
                .weaponChance(GsonHelper.m_144742_(json, "weapon_chance", Double.NaN));
        if (json.has("armor_sets")) {
            for (JsonElement element : GsonHelper.m_13933_(json, "armor_sets")) {
                JsonObject set = element.getAsJsonObject();
                builder.addArmorSet(new EquipmentPool.ArmorSet(weight(set),
                        item(set, "head"), item(set, "chest"), item(set, "legs"), item(set, "feet")));
            }
        }
        if (json.has("armor_layouts")) {
            for (JsonElement element : GsonHelper.m_13933_(json, "armor_layouts")) {
                JsonObject layout = element.getAsJsonObject();
                Set<EquipmentSlot> slots = EnumSet.noneOf(EquipmentSlot.class);
                for (JsonElement slot : GsonHelper.m_13933_(layout, "slots")) {
                    slots.add(EquipmentSlot.valueOf(slot.getAsString().trim().toUpperCase(Locale.ROOT)));
                }
                builder.addArmorLayout(new EquipmentPool.ArmorLayout(weight(layout), slots));
            }
        } else {
            builder.addArmorLayout(new EquipmentPool.ArmorLayout(1,
                    EnumSet.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)));
        }
        if (json.has("weapons")) {
            for (JsonElement element : GsonHelper.m_13933_(json, "weapons")) {
                JsonObject weapon = element.getAsJsonObject();
                builder.addWeapon(new EquipmentPool.EquipmentChoice(weight(weapon), item(weapon, "item")));
            }
        }
        return builder.build();
    }

    private static int weight(JsonObject json) {
        return (int) GsonHelper.m_144742_(json, "weight", 1.0);
    }

    /** Items.f_41852_ (no item) when the field is missing; an unknown id throws. */
    private static Item item(JsonObject json, String name) {
        if (!json.has(name)) return Items.f_41852_;
        String raw = GsonHelper.m_13906_(json, name);
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) throw new IllegalArgumentException("unknown item " + raw);
        return ForgeRegistries.ITEMS.getValue(id);
    }
}
