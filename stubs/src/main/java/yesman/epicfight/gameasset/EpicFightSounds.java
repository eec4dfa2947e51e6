// Stand-in for Epic Fight's yesman.epicfight.gameasset.EpicFightSounds: the clash sound a guard plays.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EpicFightSounds {
    /**
     * Holds only the clash sound, unlike Epic Fight's register, which holds many more sounds.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "epicfight");
    public static final RegistryObject<SoundEvent> CLASH = SOUNDS.register("entity.hit.clash",
            () -> SoundEvent.m_262824_(new ResourceLocation("epicfight", "entity.hit.clash")));

    private EpicFightSounds() {
    }
}
