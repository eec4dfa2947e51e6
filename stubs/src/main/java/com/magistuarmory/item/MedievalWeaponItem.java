// Stand-in for Epic Knights' com.magistuarmory.item.MedievalWeaponItem: only what Iron & Blood reaches.
package com.magistuarmory.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** A melee weapon with its attack damage; a blocking one raises a block while used (right click held). */
public class MedievalWeaponItem extends Item {
    private static final UUID ATTACK_DAMAGE = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");

    private final double attackDamage;
    private final boolean blocking;

    public MedievalWeaponItem(double attackDamage, boolean blocking, Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
        this.blocking = blocking;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot != EquipmentSlot.MAINHAND ? ImmutableMultimap.of() : ImmutableMultimap.of(Attributes.f_22281_,
                new AttributeModifier(ATTACK_DAMAGE, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!blocking) return super.m_7203_(level, player, hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return blocking ? UseAnim.BLOCK : UseAnim.NONE;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return blocking ? 72000 : 0;
    }
}
