// Stand-in for the host's net.minecraft.world.entity.LivingEntity: only the members that the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Health, attributes, equipment, effects and item use, with the game's hurt, heal, knockback,
 * jump, death and tick flows firing Forge's events in Forge's order.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Brain<?> brain = new Brain<>();
    private float health;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private boolean jumping;
    /** Host: invulnerableTime, the hurt cooldown; a mod dealing a hit in parts (TACZ's bullet) clears it between them. */
    public int f_19802_;
    private float lastHurt;
    private int deathTime;
    private boolean dead;
    private int lastHurtByPlayerTime;
    @Nullable
    private List<ItemEntity> capturedDrops;
    public int f_20916_;
    public int f_20917_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    // ---- health and attributes

    /** Every attribute is present, starting at its default value. */
    public AttributeInstance m_21051_(Attribute attribute) {
        // The game returns null for an attribute the entity type was not given. This stub creates
        // a missing attribute on demand at its default, so a lookup here never yields null.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).m_22135_();
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    /**
     * This stub always returns RIGHT. In the game the method is abstract, and each kind of entity
     * supplies its own main arm.
     */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** No blocks stand in the way here: anything in the same level within 128 blocks is seen. */
    public boolean m_142582_(Entity other) {
        return other.m_9236_() == m_9236_() && m_20280_(other) < 128.0D * 128.0D;
    }

    public boolean m_6147_() {
        return false;
    }

    public boolean m_21255_() {
        return m_20089_() == Pose.FALL_FLYING;
    }

    // ---- equipment

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** Puts a stack in a slot and moves the slot's attribute modifiers from the old stack to the new one. */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        // The game moves equipment attribute modifiers on its next tick, once it notices that the
        // slot changed. This stub swaps them at once: the old stack's modifiers are removed by id
        // before the new stack's are added.
        m_6844_(slot).m_41638_(slot).forEach((attribute, modifier) -> m_21051_(attribute).m_22120_(modifier.m_22209_()));
        equipment.put(slot, stack);
        stack.m_41638_(slot).forEach((attribute, modifier) -> {
            m_21051_(attribute).m_22120_(modifier.m_22209_());
            m_21051_(attribute).m_22125_(modifier);
        });
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** Tells watchers that the item in a hand broke; nothing is watching here. */
    public void m_21190_(InteractionHand hand) {
    }

    // ---- effects

    /** Applicable may refuse the effect; a new or updated effect then applies its modifiers. */
    public boolean m_7292_(MobEffectInstance instance) {
        // Unlike Forge, this stub posts no MobEffectEvent.Added once an effect is accepted. The
        // game's own immunity check, such as undead refusing poison, is also not made here.
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            applyEffectModifiers(instance, true);
            return true;
        }
        if (old.m_19558_(instance)) {
            applyEffectModifiers(old, false);
            applyEffectModifiers(old, true);
            return true;
        }
        return false;
    }

    private void applyEffectModifiers(MobEffectInstance instance, boolean add) {
        instance.m_19544_().m_19485_().forEach((attribute, modifier) -> {
            AttributeInstance attributeInstance = m_21051_(attribute);
            attributeInstance.m_22120_(modifier.m_22209_());
            if (add) {
                attributeInstance.m_22118_(new AttributeModifier(modifier.m_22209_(), modifier.toString(),
                        instance.m_19544_().m_7048_(instance.m_19564_(), modifier), modifier.m_22217_()));
            }
        });
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        // Forge posts a cancellable MobEffectEvent.Remove before it takes an effect off. This stub
        // removes the effect with no event.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            applyEffectModifiers(removed, false);
        }
        return removed != null;
    }

    // ---- item use

    /** Start may be cancelled or change the duration. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) {
            return;
        }
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) {
            return;
        }
        useItem = stack;
        useItemRemaining = start.getDuration();
        usedHand = hand;
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    /** getTicksUsingItem: ticks since the use began (0 when not using). */
    public int m_21252_() {
        return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0;
    }

    public InteractionHand m_7655_() {
        return usedHand;
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    /** The user lets go early: Stop may cancel the item's release action. */
    public void m_21253_() {
        if (!useItem.m_41619_() && !MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining))) {
            useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        }
        m_5810_();
    }

    private void updateUsingItem() {
        if (m_21120_(usedHand) != useItem) {
            m_5810_();
            return;
        }
        LivingEntityUseItemEvent.Tick tick = new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining);
        if (MinecraftForge.EVENT_BUS.post(tick)) {
            m_5810_();
            return;
        }
        useItemRemaining = tick.getDuration();
        if (useItemRemaining > 0) {
            useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        }
        if (--useItemRemaining == 0 && m_6117_() && !m_9236_().f_46443_) {
            ItemStack result = useItem.m_41720_().m_5922_(useItem.m_41777_(), m_9236_(), this);
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, useItem, useItemRemaining, result);
            MinecraftForge.EVENT_BUS.post(finish);
            m_21008_(usedHand, finish.getResultStack());
            m_5810_();
        }
    }

    public boolean m_21254_() {
        return m_6117_() && useItem.canPerformAction(ToolActions.SHIELD_BLOCK)
                && useItem.m_41720_().m_8105_(useItem) - useItemRemaining >= 5;
    }

    /** A raised shield blocks a source in front of the user. */
    public boolean m_21275_(DamageSource source) {
        // The game lets damage tagged as bypassing shields, and piercing arrows, get past a raised
        // shield. This stub makes no such check.
        Entity from = source.m_7640_() != null ? source.m_7640_() : source.m_7639_();
        if (!m_21254_() || from == null) {
            return false;
        }
        Vec3 toSource = from.m_20182_().m_82546_(m_20182_()).m_82541_();
        return new Vec3(toSource.f_82479_, 0.0D, toSource.f_82481_).m_82526_(m_20252_(1.0F)) > 0.0D;
    }

    // ---- hurt, heal, knockback, jump, death

    /**
     * LivingAttackEvent, shield block (ShieldBlockEvent), invulnerability frames, then actuallyHurt,
     * knockback from the attacker and death.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        boolean blocked = false;
        if (amount > 0.0F && m_21275_(source)) {
            ShieldBlockEvent block = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) {
                amount -= block.getBlockedDamage();
                blocked = amount <= 0.0F;
            }
        }
        boolean freshHit = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            freshHit = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof Player) {
            lastHurtByPlayerTime = 100;
        }
        if (freshHit && attacker != null) {
            m_147240_(0.4D, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        if (m_21224_()) {
            // The game checks for a Totem of Undying before dying. This stub goes straight to
            // death.
            m_6667_(source);
        }
        return !blocked;
    }

    /** LivingHurtEvent, armour, LivingDamageEvent, then the health change. */
    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        amount = hurt.getAmount();
        // Only armour reduces damage in this stub. The game's later steps for the Resistance
        // effect, protection enchantments and absorption hearts are left out.
        if (!source.m_269533_(DamageTypeTags.f_268490_)) {
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float armor = m_21230_();
            float effective = Math.max(armor * 0.2F, Math.min(armor - amount / (2.0F + toughness / 4.0F), 20.0F));
            amount *= 1.0F - effective / 25.0F;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        if (damage.getAmount() != 0.0F) {
            m_21153_(health - damage.getAmount());
        }
    }

    /** LivingHealEvent may cancel or change the amount. */
    public void m_5634_(float amount) {
        LivingHealEvent heal = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(heal) || heal.getAmount() <= 0.0F) {
            return;
        }
        if (health > 0.0F) {
            m_21153_(health + heal.getAmount());
        }
    }

    /** LivingKnockBackEvent may cancel or change strength and direction; knockback resistance applies after. */
    public void m_147240_(double strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        strength = event.getStrength() * (1.0D - m_21133_(Attributes.f_22278_));
        if (strength <= 0.0D) {
            return;
        }
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(event.getRatioX(), 0.0D, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    /** Sets the jump impulse, then posts LivingJumpEvent. */
    protected void m_6135_() {
        Vec3 motion = m_20184_();
        // This stub always uses an upward speed of 0.42. The game scales it by the block's jump
        // factor, adds Jump Boost and gives a forward push when sprinting.
        m_20334_(motion.f_82479_, 0.42D, motion.f_82481_);
        f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** LivingDeathEvent may cancel the death; otherwise the drops go through LivingDropsEvent. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) || m_213877_() || dead) {
            return;
        }
        dead = true;
        m_20124_(Pose.DYING);
        if (m_9236_().f_46443_) {
            return;
        }
        capturedDrops = new ArrayList<>();
        // Forge posts LootingLevelEvent here. This stub posts no event and takes the level
        // straight from the Looting enchantment on the killer's main-hand item.
        int looting = source.m_7639_() instanceof LivingEntity killer ? EnchantmentHelper.m_44843_(Enchantments.f_44982_, killer.m_21205_()) : 0;
        m_7472_(source, looting, lastHurtByPlayerTime > 0);
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, looting))) {
            drops.forEach(m_9236_()::m_7967_);
        }
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    /** Drops a stack at the entity, into the death drops while they are being collected. */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            m_9236_().m_7967_(item);
        }
        return item;
    }

    public int m_213860_() {
        return 0;
    }

    /** Twenty ticks after death the experience is dropped through LivingExperienceDropEvent and the body removed. */
    protected void m_6153_() {
        if (++deathTime < 20 || m_213877_() || m_9236_().f_46443_) {
            return;
        }
        if (lastHurtByPlayerTime > 0 || this instanceof Player) {
            LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, m_213860_());
            if (!MinecraftForge.EVENT_BUS.post(event) && event.getDroppedExperience() > 0) {
                m_9236_().m_7967_(new ExperienceOrb(m_9236_(), m_20185_(), m_20186_(), m_20189_(), event.getDroppedExperience()));
            }
        }
        m_146870_();
    }

    // ---- tick

    /** LivingTickEvent first (cancelling skips the tick), then motion, timers, death, effects, item use and AI. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        settleMotion();
        super.m_8119_();
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        }
        if (m_21224_()) {
            m_6153_();
        }
        // Forge posts MobEffectEvent.Expired when an effect runs out. This stub drops the effect
        // with no event once m_19552_ returns false.
        activeEffects.values().removeIf(instance -> {
            if (instance.m_19552_()) {
                return false;
            }
            applyEffectModifiers(instance, false);
            return true;
        });
        if (m_6117_()) {
            updateUsingItem();
        }
        m_8107_();
    }

    /** No physics: last tick's motion fades as on flat ground (friction 0.546, no vertical speed while grounded). */
    private void settleMotion() {
        Vec3 motion = m_20184_();
        double x = Math.abs(motion.f_82479_) < 0.003D ? 0.0D : motion.f_82479_ * 0.546D;
        double z = Math.abs(motion.f_82481_) < 0.003D ? 0.0D : motion.f_82481_ * 0.546D;
        m_20334_(x, m_20096_() ? 0.0D : motion.f_82480_, z);
    }

    /** The AI step: a jump when asked to while on the ground. */
    protected void m_8107_() {
        // The game waits ten ticks between jumps made from held input. This stub jumps on every
        // grounded tick while jumping is set.
        if (jumping && m_20096_()) {
            m_6135_();
        }
    }
}
