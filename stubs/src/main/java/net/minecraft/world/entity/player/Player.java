// Stand-in for the host's net.minecraft.world.entity.player.Player: only the members that the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * A player: profile, food, abilities (which carry the game mode), experience level, attack
 * cool-down and the messages shown to it. Ticks post PlayerTickEvent START and END around the
 * living tick; attacks go through AttackEntityEvent and CriticalHitEvent.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final List<Component> messages = new ArrayList<>();
    private int attackStrengthTicker;
    @Nullable
    private Pose forcedPose;
    public int f_36078_;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        m_21051_(Attributes.f_22281_).m_22100_(1.0D);
        m_21051_(Attributes.f_22279_).m_22100_(0.1D);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    @Override
    public boolean m_5833_() {
        return abilities.f_35935_ && !abilities.f_35938_;
    }

    /** Shows a message (or action-bar text) to the player; kept in order for the host to read. */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }

    public void m_36399_(float exhaustion) {
        if (!m_7500_() && !m_5833_() && !m_9236_().f_46443_) {
            foodData.m_38703_(exhaustion);
        }
    }

    /** A pose that overrides the computed one until cleared with null. */
    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
    }

    @Override
    public Pose m_20089_() {
        return forcedPose != null ? forcedPose : super.m_20089_();
    }

    @Override
    protected float m_6380_(Pose pose, EntityDimensions size) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            default -> 1.62F;
        };
    }

    @Override
    public int m_213860_() {
        return Math.min(f_36078_ * 7, 100);
    }

    public float m_36403_(float partialTicks) {
        float delay = (float) (20.0D / m_21133_(Attributes.f_22283_));
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTicks) / delay));
    }

    /**
     * A melee attack: AttackEntityEvent (cancelling stops it), damage scaled by the cool-down,
     * CriticalHitEvent (ALLOW forces, DENY refuses, DEFAULT keeps the vanilla falling crit), then
     * the hit as a player-attack source and a little exhaustion.
     */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        float strength = m_36403_(0.5F);
        float damage = (float) m_21133_(Attributes.f_22281_) * (0.2F + strength * strength * 0.8F);
        attackStrengthTicker = 0;
        boolean vanillaCritical = strength > 0.9F && f_19789_ > 0.0F && !m_20096_() && !m_6147_() && !m_20069_()
                && !m_21023_(MobEffects.f_19610_) && !m_20159_() && target instanceof LivingEntity;
        CriticalHitEvent critical = new CriticalHitEvent(this, target, vanillaCritical ? 1.5F : 1.0F, vanillaCritical);
        MinecraftForge.EVENT_BUS.post(critical);
        if (critical.getResult() == Event.Result.ALLOW || (vanillaCritical && critical.getResult() == Event.Result.DEFAULT)) {
            damage *= critical.getDamageModifier();
        }
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_36399_(0.1F);
        }
    }

    /**
     * Host side: a right click with the item in a hand, as the server's game mode handles it.
     * RightClickItem comes first and, when cancelled, answers with its cancellation result;
     * otherwise the item's use runs and its resulting stack goes back into the hand.
     */
    public InteractionResult useItem(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        InteractionResultHolder<ItemStack> result = m_21120_(hand).m_41720_().m_7203_(m_9236_(), this, hand);
        m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** PlayerTickEvent START, the living tick with the attack cool-down and food, then END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        attackStrengthTicker++;
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            foodData.m_38710_(this);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
