package com.obvilin.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obvilin.ObviLinMod;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.compat.VankoCraftEquipmentCompat;
import com.obvilin.config.ObviLinConfig;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Reads data/<namespace>/armor_stats/**.json and the TOML list armor_defense_overrides.entries.
 * Config entries beat datapack entries, which beat the compat armor tables.
 *
 * Datapack object fields ("entries": [...] makes an object a container of such objects):
 *   "items": ["minecraft:iron_chestplate", "#forge:armors/chainmail"]
 *   "defense": 15.0     — optional; unset leaves the built-in table
 *   "weight": 11.0      — optional; unset leaves the weight estimate
 *   "response": "hard"  — none/soft/mail/hard/shield, default hard
 * Config entry: item_or_#tag|defense|weight=|response= (type= is an alias of response)
 */
public class ArmorStatOverrideLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final WeaponStatOverrideLoader.ItemOverrides<ArmorStats> DATAPACK = new WeaponStatOverrideLoader.ItemOverrides<>();
    private static final WeaponStatOverrideLoader.ItemOverrides<ArmorStats> CONFIG = new WeaponStatOverrideLoader.ItemOverrides<>();

    public ArmorStatOverrideLoader() { super(GSON, "armor_stats"); }

    /** Empty for an empty stack or a slot that is not an armor slot. */
    public static Optional<ArmorStats> resolve(ItemStack stack, EquipmentSlot slot) {
        if (stack.m_41619_() || !slot.m_254934_()) return Optional.empty();
        return CONFIG.find(stack).or(() -> DATAPACK.find(stack)).or(() -> VankoCraftEquipmentCompat.resolveArmor(stack, slot));
    }

    /** Parses the entries as the ARMOR editor writes them; an invalid entry is logged and skipped. */
    public static void reloadConfigOverrides() {
        CONFIG.reload(ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.get(), parts -> {
            OptionalDouble weight = OptionalDouble.empty();
            ArmorResponse response = ArmorResponse.HARD;
            for (int i = 2; i < parts.length; i++) {
                String[] option = WeaponStatOverrideLoader.ItemOverrides.option(parts[i]);
                if (option == null) continue;
                if ("weight".equals(option[0])) weight = OptionalDouble.of(WeaponStatOverrideLoader.ItemOverrides.number(option[1]));
                if ("response".equals(option[0]) || "type".equals(option[0])) response = response(option[1]);
            }
            return new ArmorStats(WeaponStatOverrideLoader.ItemOverrides.number(parts[1]), weight, response);
        });
        ArmorWeightResolver.clearCaches();
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        DATAPACK.loadAll(objects, json -> new ArmorStats(
                GsonHelper.m_144742_(json, "defense", -1.0),
                json.has("weight") ? OptionalDouble.of(Math.max(0.0, GsonHelper.m_144784_(json, "weight"))) : OptionalDouble.empty(),
                json.has("response") ? response(GsonHelper.m_13906_(json, "response")) : ArmorResponse.HARD));
        ArmorWeightResolver.clearCaches();
        ObviLinMod.LOGGER.info("Loaded {} armor stat overrides.", DATAPACK.size());
    }

    private static ArmorResponse response(String raw) {
        return ArmorResponse.valueOf(raw.trim().toUpperCase(Locale.ROOT));
    }
}
