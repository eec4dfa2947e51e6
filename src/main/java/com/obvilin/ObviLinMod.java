/*
 * Bootstraps the mod: the constructor attaches the content registries, two lifecycle listeners and
 * the common config to the mod event bus, and subscribes this instance to the global Forge bus.
 * Later, commonSetup registers networking and both compatibility handlers on that Forge bus and
 * logs a load message.
 */
package com.obvilin;

import com.obvilin.compat.CompatManager;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.compat.TaczBodyDamageCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.effect.ObviLinEffects;
import com.obvilin.item.ObviLinItems;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.ObviLinCapabilities;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(ObviLinMod.MOD_ID)
public class ObviLinMod {
    public static final String MOD_ID = "iron_and_blood";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ObviLinMod() {
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        IEventBus modBus = context.getModEventBus();

        ObviLinEffects.EFFECTS.register(modBus);
        ObviLinItems.ITEMS.register(modBus);
        ObviLinItems.CREATIVE_TABS.register(modBus);
        ObviLinParticles.PARTICLE_TYPES.register(modBus);
        ObviLinSounds.SOUND_EVENTS.register(modBus);

        // commonSetup only runs once its lifecycle event fires, after construction; capability
        // registration is handed to a separate mod-bus listener in ObviLinCapabilities.
        modBus.addListener(this::commonSetup);
        modBus.addListener(ObviLinCapabilities::registerCapabilities);

        // Registered as a COMMON config, so values such as WARN_LSO_LOCALIZED_BODY_DAMAGE come
        // from ObviLinConfig.SPEC when commonSetup reads them.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ObviLinConfig.SPEC);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        ObviLinNetwork.register();
        ExternalStaminaCompat.register(MinecraftForge.EVENT_BUS);
        TaczBodyDamageCompat.register(MinecraftForge.EVENT_BUS);
        // The warning needs both the other mod to be present and the config switch to be on; if
        // either is false, nothing is logged.
        if (CompatManager.isLegendarySurvivalOverhaulLoaded() && ObviLinConfig.WARN_LSO_LOCALIZED_BODY_DAMAGE.get()) {
            LOGGER.warn("Legendary Survival Overhaul detected. Iron & Blood does not modify or take over LSO. To avoid two localized body-damage systems stacking, disable `Localized Body Damage Enabled` in the LSO config.");
        }
        LOGGER.info("Iron & Blood combat layer loaded for Minecraft 1.20.1 Forge.");
    }
}
