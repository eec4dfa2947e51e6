// Stand-in for the host's net.minecraft.sounds.SoundEvents: only the members that the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {
    }

    /** ANVIL_LAND */
    public static final SoundEvent f_11667_ = create("block.anvil.land");
    /** ARMOR_EQUIP_CHAIN */
    public static final SoundEvent f_11744_ = create("item.armor.equip_chain");
    /** GRINDSTONE_USE */
    public static final SoundEvent f_11998_ = create("block.grindstone.use");
    /** ITEM_BREAK */
    public static final SoundEvent f_12090_ = create("entity.item.break");
    /** PLAYER_ATTACK_CRIT */
    public static final SoundEvent f_12313_ = create("entity.player.attack.crit");
    /** PLAYER_ATTACK_NODAMAGE */
    public static final SoundEvent f_12315_ = create("entity.player.attack.nodamage");
    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(null, create("ui.button.click"));
    /** WOOL_BREAK */
    public static final SoundEvent f_12639_ = create("block.wool.break");
    /** WOOL_PLACE */
    public static final SoundEvent f_12642_ = create("block.wool.place");

    /**
     * Builds an unregistered event, while the game also registers each of these in the sound event
     * registry.
     */
    private static SoundEvent create(String path) {
        return SoundEvent.m_262824_(new ResourceLocation(path));
    }
}
