/*
 * Declares eight sound events under the iron_and_blood namespace through a deferred register. All
 * of them are created by one helper, so each registry name and the event's own location share the
 * same id.
 */
package com.obvilin.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ObviLinSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "iron_and_blood");

    public static final RegistryObject<SoundEvent> ARMOR_STRIKE = register("armor_strike");
    public static final RegistryObject<SoundEvent> ARMOR_SWORD_GLANCE = register("armor_sword_glance");
    public static final RegistryObject<SoundEvent> ARMOR_SWORD_DAMAGE = register("armor_sword_damage");
    public static final RegistryObject<SoundEvent> WEAPON_BLOCK = register("weapon_block");
    public static final RegistryObject<SoundEvent> PERFECT_GUARD = register("perfect_guard");
    public static final RegistryObject<SoundEvent> BEHEADING = register("beheading");
    public static final RegistryObject<SoundEvent> SKELETON_BEHEADING = register("skeleton_beheading");
    public static final RegistryObject<SoundEvent> HEARTBEAT = register("heartbeat");

    private ObviLinSounds() {
    }

    /**
     * Builds the location before registering; for example, "heartbeat" yields
     * iron_and_blood:heartbeat both as the registry name and inside the event. The lambda captures
     * that id and runs only when the registry fires.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        var id = new ResourceLocation("iron_and_blood", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
