// Stand-in for Epic Fight's entity events: the patch capability and the host flows that drive it.
package yesman.epicfight.events;

import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ArmorItem;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/**
 * Patches for server players, the local player and mobs; monsters get the animated attack goal.
 * Patches tick with their entity. A server player's attack in Epic Fight mode is Epic Fight's own
 * (the vanilla one is cancelled), and hits on it first go through its listener, a blocked one
 * landing nothing. Armour tooltips show Epic Fight's stun armour and weight.
 */
public final class EntityEvents {
    private static final ResourceLocation KEY = new ResourceLocation("epicfight", "entity_cap");

    private EntityEvents() {
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(EntityPatch.class);
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Other players seen on the client get no patch here, though Epic Fight gives them one.
        EntityPatch<?> patch = event.getObject() instanceof ServerPlayer player ? new ServerPlayerPatch(player)
                : event.getObject() instanceof LocalPlayer player ? new LocalPlayerPatch(player)
                : event.getObject() instanceof Mob mob ? new MobPatch<>(mob) : null;
        if (patch == null) return;
        LazyOptional<EntityPatch> value = LazyOptional.of(() -> patch);
        event.addCapability(KEY, new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return EpicFightCapabilities.CAPABILITY_ENTITY.orEmpty(cap, value);
            }
        });
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        MobPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), MobPatch.class);
        if (patch != null && !event.getLevel().f_46443_ && patch.getOriginal() instanceof Enemy) {
            // Every monster with a mob patch gets the same goal, built on one zombie attack; Epic
            // Fight's mob patches set their own goals for each kind of mob.
            patch.getOriginal().f_21345_.m_25352_(1, new AnimatedAttackGoal<>(patch, new CombatBehaviors(
                    List.of(new CombatBehaviors.BehaviorSeries(List.of(Animations.ZOMBIE_ATTACK1))))));
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        EntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), EntityPatch.class);
        if (patch != null) patch.tick();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), ServerPlayerPatch.class);
        if (patch != null && patch.isEpicFightMode() && event.getTarget() instanceof LivingEntity target) {
            event.setCanceled(true);
            patch.basicAttack(target);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), ServerPlayerPatch.class);
        if (patch != null && patch.onAttacked(event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (event.getItemStack().m_41720_() instanceof ArmorItem) {
            // Every armour item shows the same fixed stun armour and weight here; Epic Fight shows
            // the values it holds for that item.
            event.getToolTip().add(Component.m_237110_("attribute.name.epicfight.stun_armor", "0.5"));
            event.getToolTip().add(Component.m_237110_("attribute.name.epicfight.weight", "1.5"));
        }
    }
}
