// Stand-in for the host's net.minecraft.world.item.ItemStack: only the members that the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.ToolAction;

/** An item, a count and NBT; the damage lives in the tag under "Damage" as in the game. */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of: reads a stack written by save. */
    public static ItemStack m_41712_(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        ItemStack stack = new ItemStack(id == null ? Items.f_41852_ : Item.byId(id), tag.m_128451_("Count"));
        if (tag.m_128425_("tag", 10)) stack.tag = tag.m_128469_("tag").m_6426_();
        return stack;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = m_41720_().getRegistryId();
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128405_("Count", count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** is(Item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> tagKey) { return tagKey.contains(m_41720_().getRegistryId()); }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** setCount */
    public void m_41764_(int count) { this.count = count; }

    /** shrink */
    public void m_41774_(int amount) { this.count -= amount; }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }

    /** getMaxDamage */
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /** setRepairCost */
    public void m_41742_(int cost) { m_41784_().m_128405_("RepairCost", cost); }

    /**
     * hurtAndBreak: adds damage on the server side (creative players take none); when the damage
     * reaches the maximum the callback runs, one item is used up and the damage resets.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()
                || entity instanceof Player player && player.m_150110_().f_35937_) {
            return;
        }
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** getTag */
    public CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) { this.tag = tag; }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (m_41784_().m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        tag.m_128365_(key, element);
        return element;
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    /** The enchantments on the stack (host side; read by EnchantmentHelper). */
    public Map<Enchantment, Integer> enchantments() { return enchantments; }

    /** getUseDuration */
    public int m_41779_() { return m_41720_().m_8105_(this); }

    /** getUseAnimation */
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }

    /** getHoverName: the item's translation key, {@code item.<ns>.<path>}. */
    public Component m_41786_() {
        ResourceLocation id = m_41720_().getRegistryId();
        return Component.m_237115_(id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_());
    }

    /** getAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { return m_41720_().m_7167_(slot); }

    /** Forge: whether the stack can perform the tool action. */
    public boolean canPerformAction(ToolAction action) { return m_41720_().canPerformAction(this, action); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
