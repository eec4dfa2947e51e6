// Stand-in for Epic Knights' armour item: what its armour carries (armour points and a movement-speed penalty).
package com.magistuarmory.item.armor;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;

/** A piece of armour for one slot: its armour points and a negative movement-speed modifier (multiply base). */
public class MedievalArmorItem extends ArmorItem {
    private final double armor;
    private final double speedPenalty;

    public MedievalArmorItem(EquipmentSlot slot, double armor, double speedPenalty, Properties properties) {
        super(slot, properties);
        this.armor = armor;
        this.speedPenalty = speedPenalty;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != m_40402_()) return ImmutableMultimap.of();
        UUID armorId = UUID.nameUUIDFromBytes(("magistuarmory:armor/" + slot).getBytes(StandardCharsets.UTF_8));
        UUID speedId = UUID.nameUUIDFromBytes(("magistuarmory:speed/" + slot).getBytes(StandardCharsets.UTF_8));
        return ImmutableMultimap.of(
                Attributes.f_22284_, new AttributeModifier(armorId, "Armor modifier", armor, AttributeModifier.Operation.ADDITION),
                Attributes.f_22279_, new AttributeModifier(speedId, "Armor speed penalty", speedPenalty, AttributeModifier.Operation.MULTIPLY_BASE));
    }
}
