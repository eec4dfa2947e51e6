// Stand-in for the host's net.minecraft.world.item.Item: only the members that the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;

/** An item type: its registry id (set by the registries), stack size, durability and default modifiers. */
public class Item implements ItemLike {
    private static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Map<EquipmentSlot, Multimap<Attribute, AttributeModifier>> modifiers = new EnumMap<>(EquipmentSlot.class);
    private ResourceLocation id;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    /** Host side: called by the registries when the item is registered under its id. */
    public void setRegistryId(ResourceLocation id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /** Host side: the id the item was registered under, or null. */
    public ResourceLocation getRegistryId() { return id; }

    /** Host side: the registered item with that id, or air. */
    public static Item byId(ResourceLocation id) { return BY_ID.getOrDefault(id, Items.f_41852_); }

    /** Adds a default attribute modifier for a slot (used for the vanilla items). */
    Item withModifier(EquipmentSlot slot, Attribute attribute, String uuid, String name, double amount) {
        modifiers.computeIfAbsent(slot, s -> MultimapBuilder.linkedHashKeys().arrayListValues().build())
                .put(attribute, new AttributeModifier(UUID.fromString(uuid), name, amount, AttributeModifier.Operation.ADDITION));
        return this;
    }

    /** getDefaultAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return modifiers.containsKey(slot) ? modifiers.get(slot) : ImmutableMultimap.of();
    }

    @Override public Item m_5456_() { return this; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }

    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** finishUsingItem */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    /** onUseTick */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    /** releaseUsing */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /** interactLivingEntity */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
    }

    /** getUseDuration */
    public int m_8105_(ItemStack stack) { return 0; }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    /** Forge: whether a stack of this item can perform the action. */
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }

    /** Forge: hands the client-only extensions to the consumer. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override public String toString() { return id == null ? "unregistered_item" : id.m_135815_(); }

    /** The item's settings. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        /** stacksTo */
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** durability */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
