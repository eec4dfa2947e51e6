/*
 * Client-side Forge event handlers that apply the mod's body-damage and stamina state, as held in
 * ClientStaminaHudState, to vanilla behaviour. Ticks, render passes and connection events are
 * passed on to the client effect helpers. Input, jump, sprint and break-speed events are cancelled
 * or scaled once a recent sync reports a downed body, exhausted stamina or limb trauma. The tick
 * handler turns a held gesture into start and stop hemostasis packets, tracked in two static
 * fields. Tooltips for weapons, armour and Epic Knights items have their stat lines swapped for
 * the mod's own lines.
 */
package com.obvilin.event;

import com.google.common.collect.Multimap;
import com.obvilin.client.ClientAttackLock;
import com.obvilin.client.ClientAttackSoundController;
import com.obvilin.client.ClientBloodSplashOverlay;
import com.obvilin.client.ClientBloodWipeAnimation;
import com.obvilin.client.ClientCameraShake;
import com.obvilin.client.ClientImpactFocusEffect;
import com.obvilin.client.ClientLowHealthHeartbeat;
import com.obvilin.client.ClientLowHealthVisionEffect;
import com.obvilin.client.ClientLowStaminaDesaturation;
import com.obvilin.client.ClientMedicalTreatmentLock;
import com.obvilin.client.ClientMobAttackAnimationLock;
import com.obvilin.client.ClientStaminaHudState;
import com.obvilin.client.EpicFightBloodWipeRenderCompat;
import com.obvilin.client.EpicKnightsBlockingModelCompat;
import com.obvilin.client.EpicKnightsModelCompat;
import com.obvilin.client.InventoryBodyStatusButton;
import com.obvilin.client.MedicalItemClientExtensions;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.compat.EpicKnightsGuardCompat;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.entity.EntityVariantManager;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StartHemostasisPacket;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Subscribed for the client distribution only, so every handler here runs on the client; the
 * private constructor keeps the class a static holder.
 */
@Mod.EventBusSubscriber(modid = "iron_and_blood", value = Dist.CLIENT)
public final class ClientForgeEvents {
    /**
     * True if the hemostasis gesture counted as held on the previous end-of-tick pass; the change
     * from true to false is what sends the single stop packet.
     */
    private static boolean hemostasisUseWasDown;
    /**
     * Countdown to the next resend of the start packet while the gesture stays held. It is set to
     * 5 after each send and to 0 when the gesture is released or f_91074_ is null.
     */
    private static int hemostasisStartRetryTicks;
    /**
     * Button offset from the inventory's left and top edges before the config offsets are added;
     * e.g. guiLeft 100 with an X offset of 0 puts the button at 173.
     */
    private static final int BODY_INVENTORY_BUTTON_DEFAULT_X = 73;
    private static final int BODY_INVENTORY_BUTTON_DEFAULT_Y = 27;
    /**
     * Epic Fight clash sound, muted in onPlaySound unless the efclash_blade mod is loaded.
     */
    private static final ResourceLocation EPICFIGHT_BLOCK_SOUND = new ResourceLocation("epicfight", "entity.hit.clash");
    /**
     * Overlay ids cancelled by onRenderGuiOverlayPre; the minecraft-namespaced stamina_bar is
     * checked alongside the epicfight one.
     */
    private static final ResourceLocation EPICFIGHT_STAMINA_BAR = new ResourceLocation("epicfight", "stamina_bar");
    private static final ResourceLocation EPICFIGHT_ALT_STAMINA_BAR = new ResourceLocation("minecraft", "stamina_bar");
    private static final ResourceLocation PARAGLIDER_STAMINA_WHEEL = new ResourceLocation("paraglider", "stamina_wheel");
    /**
     * Translation keys of Epic Knights tooltip lines dropped for that mod's items;
     * hasTranslationKey matches them against a line and all of its siblings.
     */
    private static final Set<String> EPIC_KNIGHTS_DAMAGE_TOOLTIP_KEYS = Set.of(
            "armorpiercing",
            "maxdamageblock",
            "silvertools.hurt",
            "flamebladed.hurt",
            "lance.bonusdamage",
            "kgweight",
            "slowmovementspeed",
            "twohandedpenalty_1",
            "twohandedpenalty_2"
    );

    private ClientForgeEvents() {
    }

    /**
     * Adds the body-status button only to the player inventory screen and only while body damage
     * is enabled. The config is read on each screen init, so the current offsets apply whenever
     * the inventory opens.
     */
    @SubscribeEvent
    public static void onInventoryScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen inventory)) {
            return;
        }
        if (!ObviLinConfig.ENABLE_BODY_DAMAGE.get()) {
            return;
        }
        event.addListener(new InventoryBodyStatusButton(
                inventory.getGuiLeft() + BODY_INVENTORY_BUTTON_DEFAULT_X + ObviLinConfig.BODY_INVENTORY_BUTTON_X_OFFSET.get(),
                inventory.getGuiTop() + BODY_INVENTORY_BUTTON_DEFAULT_Y + ObviLinConfig.BODY_INVENTORY_BUTTON_Y_OFFSET.get()
        ));
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // Does nothing unless the compat layer says external stamina HUDs should be hidden; even
        // then only the three known stamina overlays are cancelled.
        if (!ExternalStaminaCompat.shouldHideExternalStaminaHud()) {
            return;
        }
        ResourceLocation id = event.getOverlay().id();
        if (EPICFIGHT_STAMINA_BAR.equals(id)
                || EPICFIGHT_ALT_STAMINA_BAR.equals(id)
                || PARAGLIDER_STAMINA_WHEEL.equals(id)) {
            event.setCanceled(true);
        }
    }

    /**
     * The client player object is replaced here, so each per-player client effect is reset; the
     * blood overlay is reset for the new player instead of being cleared.
     */
    @SubscribeEvent
    public static void onClientPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        ClientStaminaHudState.reset();
        ClientBloodSplashOverlay.resetFor(event.getNewPlayer());
        ClientBloodWipeAnimation.reset();
        ClientCameraShake.reset();
        ClientImpactFocusEffect.reset();
        ClientAttackLock.reset();
        ClientMedicalTreatmentLock.clear();
    }

    /**
     * Same resets as on clone, except that the blood overlay is cleared outright because no new
     * player follows.
     */
    @SubscribeEvent
    public static void onClientPlayerLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientStaminaHudState.reset();
        ClientBloodSplashOverlay.clear();
        ClientBloodWipeAnimation.reset();
        ClientCameraShake.reset();
        ClientImpactFocusEffect.reset();
        ClientAttackLock.reset();
        ClientMedicalTreatmentLock.clear();
    }

    /**
     * Lowest priority, so these screen-space effects are called after the other listeners of each
     * stage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        ClientLowStaminaDesaturation.render(event);
        ClientLowHealthVisionEffect.render(event);
        ClientImpactFocusEffect.render(event);
    }

    /**
     * The blood wipe gets the first chance at the hand render and may cancel it; the medical-item
     * renderer is skipped in that case, so at most one of them handles the hand.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderHand(RenderHandEvent event) {
        ClientBloodWipeAnimation.renderFirstPersonHand(event);
        if (!event.isCanceled()) {
            MedicalItemClientExtensions.renderFirstPersonHand(event);
        }
    }

    /**
     * Highest priority, so inputs are cancelled before other listeners act on them. An active
     * blood wipe blocks both attack and use and returns at once; a downed body and the attack lock
     * block only attacks. Turning off the swing hand keeps the arm from animating for a cancelled
     * input.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKeyMapping(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && ClientBloodWipeAnimation.isActive(minecraft.f_91074_)
                && (event.isAttack() || event.isUseItem())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (minecraft.f_91074_ != null && event.isAttack() && isBodyDowned(minecraft.f_91074_)) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
        if (event.isAttack() && ClientAttackLock.shouldBlockVanillaAttack()) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    /**
     * Lowest priority, so the shake is applied after the other listeners have set the angles.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        ClientCameraShake.apply(event);
    }

    /**
     * Runs for every rendered living entity, not only the player. The attack-animation lock is
     * told first; then, if the entity has the capability and the variant manager allows it, the
     * pose stack is scaled evenly by getSizeScale, e.g. 1.5 draws the model half again as large.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        ClientMobAttackAnimationLock.beforeRender(event.getEntity());
        ObviLinCapabilities.get(event.getEntity()).ifPresent((IObviLinData capability) -> {
            if (!EntityVariantManager.shouldScaleDimensions(event.getEntity(), capability)) {
                return;
            }
            float scale = (float) capability.getSizeScale();
            event.getPoseStack().m_85841_(scale, scale, scale);
        });
    }

    /**
     * Acts only in the END phase. The effect helpers and compat hooks tick even when f_91074_ is
     * null; in that case the hemostasis state is reset, so a stale held flag cannot send a stop
     * packet later.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientAttackSoundController.tick();
        ClientMobAttackAnimationLock.tick();
        EpicFightBloodWipeRenderCompat.ensureRegistered();
        EpicKnightsBlockingModelCompat.ensureRegistered();
        EpicKnightsModelCompat.tick();
        ClientBloodSplashOverlay.tick();
        ClientBloodWipeAnimation.tick();
        ClientLowHealthHeartbeat.tick();
        ClientCameraShake.tick();
        ClientAttackLock.tick();
        if (minecraft.f_91074_ == null) {
            hemostasisUseWasDown = false;
            hemostasisStartRetryTicks = 0;
            return;
        }
        // Called on every tick that has a player, before the hemostasis gesture is evaluated.
        EpicKnightsGuardCompat.clearConflictingUseState(minecraft.f_91074_);
        // The gesture counts only when f_91080_ is null, the hit result exists and is a MISS, and
        // the key and player checks hold; if any check fails, it counts as released.
        boolean hemostasisUseDown = minecraft.f_91080_ == null
                && minecraft.f_91066_.f_92095_.m_90857_()
                && minecraft.f_91074_.m_6144_()
                && minecraft.f_91074_.m_21205_().m_41619_()
                && minecraft.f_91077_ != null
                && minecraft.f_91077_.m_6662_() == HitResult.Type.MISS;

        // While held, the start request is resent every few ticks; releasing sends a single stop.
        if (hemostasisUseDown) {
            // A fresh press sends at once. While held, the post-decrement runs the counter 5, 4,
            // 3, 2, 1 on the next five ticks and sends when it finds 0, so the packet repeats
            // every sixth tick.
            if (!hemostasisUseWasDown || hemostasisStartRetryTicks-- <= 0) {
                ObviLinNetwork.CHANNEL.sendToServer(new StartHemostasisPacket(true));
                hemostasisStartRetryTicks = 5;
            }
        } else {
            // Only the held-to-released change sends the stop packet, so idle ticks send nothing.
            if (hemostasisUseWasDown) {
                ObviLinNetwork.CHANNEL.sendToServer(new StartHemostasisPacket(false));
            }
            hemostasisStartRetryTicks = 0;
        }
        hemostasisUseWasDown = hemostasisUseDown;
        // Sprint and jump are forced off here as well as in onMovementInputUpdate;
        // f_108618_.f_108572_ is the same field that handler clears on the event input, and
        // f_108618_ may be null.
        if (shouldBlockSprint(minecraft.f_91074_)) {
            minecraft.f_91074_.m_6858_(false);
        }
        if (shouldBlockJump(minecraft.f_91074_)) {
            minecraft.f_91074_.m_6862_(false);
            if (minecraft.f_91074_.f_108618_ != null) {
                minecraft.f_91074_.f_108618_.f_108572_ = false;
            }
        }
    }

    /**
     * Lowest priority, so the sound left by the other listeners is the one muted or tracked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null) {
            return;
        }
        ResourceLocation soundId = sound.m_7904_();
        // A null location is skipped, and so is the location of the SoundEvents.f_12090_ event;
        // neither is tracked.
        if (soundId == null || SoundEvents.f_12090_.m_11660_().equals(soundId)) {
            return;
        }
        // Setting the sound to null mutes the clash only when efclash_blade is absent, and a muted
        // clash is never tracked.
        if (EPICFIGHT_BLOCK_SOUND.equals(soundId) && !ModList.get().isLoaded("efclash_blade")) {
            event.setSound(null);
            return;
        }
        ClientAttackSoundController.track(sound);
    }

    /**
     * Uses the same gates as the tick handler, but clears jump on this event's own input object.
     */
    @SubscribeEvent
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        if (shouldBlockJump(event.getEntity())) {
            event.getInput().f_108572_ = false;
            event.getEntity().m_6862_(false);
        }
        if (shouldBlockSprint(event.getEntity())) {
            event.getEntity().m_6858_(false);
        }
    }

    /**
     * Adjusts only the client's own player on the client side, and only in modes not excluded by
     * m_7500_ or m_5833_. Without a recent sync nothing changes, so stale HUD state never alters a
     * jump.
     */
    @SubscribeEvent
    public static void onClientLivingJump(LivingEvent.LivingJumpEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null
                || event.getEntity() != minecraft.f_91074_
                || !event.getEntity().m_9236_().f_46443_
                || minecraft.f_91074_.m_7500_()
                || minecraft.f_91074_.m_5833_()
                || !ClientStaminaHudState.hasRecentSync()) {
            return;
        }
        // A downed body gains no upward speed: vertical motion is capped at 0 and sprint is
        // cleared. f_19812_ is set along with each velocity change in this handler.
        if (isBodyDowned(minecraft.f_91074_)) {
            Vec3 movement = minecraft.f_91074_.m_20184_();
            minecraft.f_91074_.m_20334_(movement.f_82479_, Math.min(0.0D, movement.f_82480_), movement.f_82481_);
            minecraft.f_91074_.m_6858_(false);
            minecraft.f_91074_.f_19812_ = true;
            return;
        }
        // Lower-limb trauma scales the vertical jump velocity by the curve in
        // bodyJumpHeightMultiplier; at a multiplier of 1 or more the jump is left alone.
        double multiplier = bodyJumpHeightMultiplier(ClientStaminaHudState.maxLowerLimbTrauma());
        if (multiplier >= 1.0D) {
            return;
        }
        Vec3 movement = minecraft.f_91074_.m_20184_();
        minecraft.f_91074_.m_20334_(movement.f_82479_, movement.f_82480_ * multiplier, movement.f_82481_);
        minecraft.f_91074_.f_19812_ = true;
    }

    /**
     * Mining speed is multiplied by a factor from arm trauma, under the same player and
     * recent-sync gates as jumping.
     */
    @SubscribeEvent
    public static void onClientBreakSpeed(PlayerEvent.BreakSpeed event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null
                || event.getEntity() != minecraft.f_91074_
                || !event.getEntity().m_9236_().f_46443_
                || minecraft.f_91074_.m_7500_()
                || minecraft.f_91074_.m_5833_()
                || !ClientStaminaHudState.hasRecentSync()) {
            return;
        }
        event.setNewSpeed((float) (event.getNewSpeed() * bodyMiningSpeedMultiplier(
                ClientStaminaHudState.miningArmTrauma())));
    }

    /**
     * Lowest priority, so lines added by other listeners are also seen by the filters below.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }

        boolean weapon = shouldShowWeaponStats(stack);
        EquipmentSlot armorSlot = armorSlot(stack);
        boolean epicKnightsItem = isEpicKnightsItem(stack);
        // An item counts as armour if it has an armour slot and is either from Epic Knights or
        // resolves to an ArmorResponse other than NONE.
        boolean armor = armorSlot != null
                && (epicKnightsItem || DefenseResolver.resolveItemArmorResponse(stack, armorSlot) != ArmorResponse.NONE);
        if (!weapon && !armor && !epicKnightsItem) {
            return;
        }

        List<Component> tooltip = event.getToolTip();
        // Vanilla attribute lines are removed for every matched item. Because && binds tighter
        // than ||, the armour and Epic Knights filters apply only to items of their own kind.
        tooltip.removeIf(line -> isVanillaAttributeTooltipLine(line)
                || armor && isSupersededArmorStatTooltipLine(line)
                || epicKnightsItem && (isEpicKnightsDamageTooltipLine(line) || isLegacyEpicKnightsCombatTooltipLine(line)));

        List<Component> obviLinLines = new ArrayList<>(5);
        if (weapon) {
            // Weapon stats are resolved at a factor of 1.0, and each stat is rounded for display
            // by formatStat.
            WeaponStats stats = WeaponStatsResolver.resolve(stack, 1.0F);
            stats.category();
            obviLinLines.add(Component.m_237110_("tooltip.iron_and_blood.lethality", formatStat(stats.lethality()))
                    .m_130940_(ChatFormatting.BLUE));
            obviLinLines.add(Component.m_237110_("tooltip.iron_and_blood.penetration", formatStat(stats.penetration()))
                    .m_130940_(ChatFormatting.BLUE));
            obviLinLines.add(Component.m_237110_("tooltip.iron_and_blood.weight", formatStat(stats.weaponWeight()))
                    .m_130940_(ChatFormatting.BLUE));
        }
        if (armor) {
            double defense = DefenseResolver.resolveItemDefense(stack, armorSlot);
            double weight = ArmorWeightResolver.resolveItemWeight(stack, armorSlot);
            obviLinLines.add(Component.m_237110_("tooltip.iron_and_blood.defense", formatStat(defense))
                    .m_130940_(ChatFormatting.BLUE));
            obviLinLines.add(Component.m_237110_("tooltip.iron_and_blood.weight", formatStat(weight))
                    .m_130940_(ChatFormatting.BLUE));
        }
        // Math.min keeps the index valid on an empty tooltip, inserting at 0 instead of 1.
        if (!obviLinLines.isEmpty()) {
            // Inserted right below the item name.
            tooltip.addAll(Math.min(1, tooltip.size()), obviLinLines);
        }
    }

    /**
     * Stats show for any categorised weapon, or for a FALLBACK item whose main-hand damage sum is
     * above a tiny epsilon; a zero or negative sum shows nothing.
     */
    private static boolean shouldShowWeaponStats(ItemStack stack) {
        WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
        return category != WeaponCategory.FALLBACK || mainhandAttackDamage(stack) > 0.000001D;
    }

    /**
     * A downed body blocks jumping before any m_7500_ or m_5833_ check. Stamina blocking needs
     * stamina enabled, a recent sync, and either the broken state or stamina at or below 0.
     */
    private static boolean shouldBlockJump(Player player) {
        if (isBodyDowned(player)) {
            return true;
        }
        return ObviLinConfig.ENABLE_STAMINA.get()
                && ClientStaminaHudState.hasRecentSync()
                && (ClientStaminaHudState.broken() || ClientStaminaHudState.stamina() <= 0.0D)
                && !player.m_7500_()
                && !player.m_5833_();
    }

    /**
     * Unlike shouldBlockJump, m_7500_ and m_5833_ are checked first. Lower-limb trauma of 80 or
     * more blocks sprint even with stamina disabled; e.g. 80 blocks and 79.9 does not.
     */
    private static boolean shouldBlockSprint(Player player) {
        if (player.m_7500_() || player.m_5833_()) {
            return false;
        }
        if (isBodyDowned(player)) {
            return true;
        }
        if (!ClientStaminaHudState.hasRecentSync()) {
            return false;
        }
        boolean staminaBlocked = ObviLinConfig.ENABLE_STAMINA.get()
                && (ClientStaminaHudState.broken() || ClientStaminaHudState.stamina() <= 0.0D);
        boolean limbBlocked = ClientStaminaHudState.maxLowerLimbTrauma() >= 80.0D;
        return staminaBlocked || limbBlocked;
    }

    /**
     * Null-safe, and a player for whom m_5833_ is true is never treated as downed.
     */
    private static boolean isBodyDowned(Player player) {
        return player != null && !player.m_5833_() && ClientStaminaHudState.isBodyDowned();
    }

    /**
     * Falls linearly between trauma 30 and 80: 30 or less gives 1.0; 55 gives progress 0.5 and 1 -
     * 0.5 * 0.75 = 0.625; 80 and above gives 0.25.
     */
    private static double bodyJumpHeightMultiplier(double trauma) {
        double progress = clamp01((trauma - 30.0D) / 50.0D);
        return Math.max(0.25D, 1.0D - progress * 0.75D);
    }

    /**
     * Falls almost linearly between burden 12 and 100: 12 or less gives 1.0; 56 gives progress
     * 0.5, 0.5^1.05 ≈ 0.483 and about 0.72; 100 and above gives 1 - 0.58 = 0.42.
     */
    private static double bodyMiningSpeedMultiplier(double burden) {
        double progress = clamp01((burden - 12.0D) / 88.0D);
        return Math.max(0.38D, 1.0D - 0.58D * Math.pow(progress, 1.05D));
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Sums m_22218_ over every MAINHAND modifier of attribute f_22281_, ignoring each modifier's
     * operation; an item with none gives 0.
     */
    private static double mainhandAttackDamage(ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
        return modifiers.get(Attributes.f_22281_).stream()
                .mapToDouble(AttributeModifier::m_22218_)
                .sum();
    }

    /**
     * Uses the Equipable's slot when m_254934_ holds for it. Otherwise it scans HEAD, CHEST, LEGS
     * and FEET in order and returns the first slot whose modifiers include f_22284_ or f_22285_,
     * or null if none do.
     */
    private static EquipmentSlot armorSlot(ItemStack stack) {
        Equipable equipable = Equipable.m_269088_(stack);
        if (equipable != null && equipable.m_40402_().m_254934_()) {
            return equipable.m_40402_();
        }
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            if (!stack.m_41638_(slot).get(Attributes.f_22284_).isEmpty()
                    || !stack.m_41638_(slot).get(Attributes.f_22285_).isEmpty()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Matches by translation key anywhere in the component tree first. Lines without such keys
     * fall back to lower-cased English text, which must carry a signed number or a percentage and
     * name one of the listed stats.
     */
    private static boolean isVanillaAttributeTooltipLine(Component component) {
        if (hasTranslationKey(component, key -> key.startsWith("item.modifiers.")
                || key.startsWith("attribute.modifier.")
                || key.equals("attribute.name.generic.attack_damage")
                || key.equals("attribute.name.generic.attack_speed")
                || key.equals("attribute.name.generic.armor")
                || key.equals("attribute.name.generic.armor_toughness")
                || key.equals("attribute.name.generic.knockback_resistance"))) {
            return true;
        }

        String text = component.getString().trim().toLowerCase(Locale.ROOT);
        // e.g. "+5 attack damage" matches the signed pattern and "12% weight" matches the
        // percentage one.
        boolean numeric = text.matches(".*[+-]\\s*\\d.*") || text.matches(".*\\b\\d+(?:\\.\\d+)?%.*");
        // The bare word armor needs a signed number just before it, so "+4 armor" is caught;
        // "armor toughness" is matched only by its own phrase.
        return numeric && (text.contains("attack damage")
                || text.contains("attack speed")
                || text.contains("armor toughness")
                || text.contains("knockback resistance")
                || text.contains("stun armor")
                || text.contains("armor negation")
                || text.contains("weight")
                || text.matches(".*[+-]\\s*\\d+(?:\\.\\d+)?\\s+armor(?:\\b.*)?"));
    }

    /**
     * Removes the armour stat lines that the mod's defense and weight lines replace, including
     * Epic Fight stun armour and weight keys. The text fallback also accepts an unsigned number
     * before kg, %, armor or weight, so "weight: 12 kg" passes both checks.
     */
    private static boolean isSupersededArmorStatTooltipLine(Component component) {
        if (hasTranslationKey(component, key -> key.equals("attribute.name.generic.armor")
                || key.equals("attribute.name.generic.armor_toughness")
                || key.equals("attribute.name.generic.knockback_resistance")
                || key.equals("attribute.name.epicfight.stun_armor")
                || key.equals("attribute.name.epicfight.weight"))) {
            return true;
        }

        String text = component.getString().trim().toLowerCase(Locale.ROOT);
        boolean carriesAnAttributeValue = text.matches(".*[+-]\\s*\\d.*")
                || text.matches(".*\\b\\d+(?:\\.\\d+)?\\s*(?:kg|%|armor|weight).*");
        if (!carriesAnAttributeValue) {
            return false;
        }
        return text.contains("armor toughness")
                || text.contains("knockback resistance")
                || text.contains("stun armor")
                || text.contains("armor negation")
                || text.contains("weight")
                || text.matches(".*[+-]\\s*\\d+(?:\\.\\d+)?\\s+armor(?:\\b.*)?");
    }

    /**
     * Matches only on the registry namespace magistuarmory; an item with no registry key is not
     * matched.
     */
    private static boolean isEpicKnightsItem(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135827_().equals("magistuarmory");
    }

    private static boolean isEpicKnightsDamageTooltipLine(Component component) {
        return hasTranslationKey(component, EPIC_KNIGHTS_DAMAGE_TOOLTIP_KEYS::contains);
    }

    /**
     * Text fallback for Epic Knights lines without those keys. A signed number or a percentage
     * must appear, plus a listed phrase or a number followed by kg, e.g. "+3.5 kg".
     */
    private static boolean isLegacyEpicKnightsCombatTooltipLine(Component component) {
        String text = component.getString().trim().toLowerCase(Locale.ROOT);
        boolean numeric = text.matches(".*[+-]\\s*\\d.*") || text.matches(".*\\b\\d+(?:\\.\\d+)?%.*");
        return numeric && (text.contains("armor piercing")
                || text.contains("max damage block")
                || text.contains("slow movement speed")
                || text.contains("two handed penalty")
                || text.matches(".*\\b\\d+(?:\\.\\d+)?\\s*kg\\b.*"));
    }

    /**
     * Depth-first over the component and all nested siblings, stopping at the first translatable
     * contents whose key passes the predicate. The arguments of a translatable component are not
     * searched.
     */
    private static boolean hasTranslationKey(Component component, Predicate<String> predicate) {
        if (component.m_214077_() instanceof TranslatableContents contents
                && predicate.test(contents.m_237508_())) {
            return true;
        }
        for (Component sibling : component.m_7360_()) {
            if (hasTranslationKey(sibling, predicate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values within 0.05 of a whole number print as integers and others with one decimal: 7.96
     * gives "8", 7.04 gives "7" and 7.5 gives "7.5". Locale.ROOT keeps the decimal separator a
     * dot.
     */
    private static String formatStat(double value) {
        double rounded = Math.rint(value);
        if (Math.abs(value - rounded) < 0.05D) {
            return String.format(Locale.ROOT, "%.0f", rounded);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
