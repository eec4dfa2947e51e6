/*
 * Holds the capability handle and the attach key for the mod's per-entity data, and registers the
 * data interface when the capability event fires. Callers look the data up through get.
 */
package com.obvilin.stamina;

import com.obvilin.ObviLinMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;

/**
 * The per-entity data capability. CommonForgeEvents attaches it to every living entity under
 * DATA_ID; other entities answer an empty LazyOptional.
 */
public final class ObviLinCapabilities {
    /**
     * The handle is resolved from the token's generic type and only becomes usable once
     * registerCapabilities has registered IObviLinData.
     */
    public static final Capability<IObviLinData> DATA = CapabilityManager.get(new CapabilityToken<>() {});
    public static final ResourceLocation DATA_ID = new ResourceLocation(ObviLinMod.MOD_ID, "data");

    private ObviLinCapabilities() {
    }

    public static LazyOptional<IObviLinData> get(Entity entity) {
        return entity.getCapability(DATA);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(IObviLinData.class);
    }
}
