package com.obvilin.event;

import com.obvilin.ObviLinMod;
import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyDownedManager;
import com.obvilin.combat.DirectionResolver;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.combat.GuardRecovery;
import com.obvilin.combat.NativeWeaponGuard;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.combat.ZeroPowerContact;
import com.obvilin.compat.EpicKnightsEquipmentCompat;
import com.obvilin.compat.EpicKnightsGuardCompat;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ObviLinTags;
import com.obvilin.entity.EntityVariantManager;
import com.obvilin.entity.ExhaustedAttackLockGoal;
import com.obvilin.entity.HumanoidEquipmentManager;
import com.obvilin.stamina.FoodExhaustionGuard;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {

    /**
     * Weak keys let an entry go away once nothing else holds the entity. The map has no lock, so
     * it is only touched from these event handlers.
     */
    private static final Map<LivingEntity, Long> NO_KNOCKBACK_UNTIL = new WeakHashMap<>();

    // Result of a dry-run hit calculation, used to decide whether the vanilla attack should be cancelled.
    private record HitPreview(WeaponStats stats, double hpDamage) {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }

        EpicKnightsEquipmentCompat.clearSuppressedSlowMovementEffect(entity);
        IObviLinData statusData = ObviLinCapabilities.get(entity).orElse(null);
        StatusCombatImpairment.tick(entity, statusData);
        // This runs only for non-players whose f_19797_ is a multiple of 200 and whose simple
        // class name contains "dragon" in any case. Locale.ROOT keeps the lowercasing the same
        // whatever the default locale is.
        if (!(entity instanceof Player)
                && entity.f_19797_ % 200 == 0
                && entity.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("dragon")) {
            profileSlowEntity(entity, "growing_dragon_health_curve", () -> applyHealthOverride(entity, true));
        }
        if (shouldUpdateMovementAttributes(entity)) {
            profileSlowEntity(entity, "movement_attributes", () -> applyMovementAttributes(entity));
        }

        boolean staminaEnabled = ObviLinConfig.ENABLE_STAMINA.get();
        // With stamina off and the entity not eligible for body damage, only the reduced
        // capability update runs and the full tick below is skipped.
        if (!staminaEnabled && !BodyDamageManager.isEligible(entity)) {
            ObviLinCapabilities.get(entity).ifPresent(data -> _lambda$onLivingTick$12(entity, data));
            return;
        }

        ObviLinCapabilities.get(entity).ifPresent(data -> _lambda$onLivingTick$17(entity, staminaEnabled, data));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (EpicKnightsEquipmentCompat.shouldSuppressSlowMovementEffect(event.getEntity(), effect)) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        MobEffect effect = event.getEffectInstance().m_19544_();
        if (effect == MobEffects.f_19613_ || effect == MobEffects.f_19600_) {
            stripVanillaAttackEffectModifier(event.getEntity(), effect);
        }
    }

    private static void prepareMobEquipmentOnce(Mob mob) {
        if (!HumanoidEquipmentManager.canManageEquipment(mob)) {
            return;
        }
        HumanoidEquipmentManager.prepareCompatibility();
        HumanoidEquipmentManager.sanitizeGeneratedEquipment(mob);

        ObviLinCapabilities.get(mob).ifPresent(data -> _lambda$prepareMobEquipmentOnce$18(mob, data));
    }

    private static boolean isObviLinExcluded(LivingEntity entity) {
        return entity.m_6095_().m_204039_(ObviLinTags.EXCLUDED_ENTITIES);
    }

    private static boolean shouldUpdateMovementAttributes(LivingEntity entity) {
        // Players update on every call. Other entities update only when f_19797_ is a multiple of
        // 20, so one call in twenty.
        return entity instanceof Player || entity.f_19797_ % 20 == 0;
    }

    private static boolean shouldTickNonPlayerData(LivingEntity entity, IObviLinData data) {
        if (data.needsBodyHealthPreparation(entity)) {
            return true;
        }
        if (entity.m_6095_().m_204039_(ObviLinTags.STAMINA_ENTITIES)) {
            return true;
        }
        if (data.needsPeriodicTick()) {
            return true;
        }
        if (BodyDamageManager.isTorsoDestroyed(data) && !BodyDamageManager.isHeadDestroyed(data)) {
            return true;
        }
        return entity instanceof Mob mob && mob.m_5448_() != null;
    }

    private static boolean shouldTickMobCombatControl(Mob mob, IObviLinData data) {
        return mob.m_5448_() != null
                || GuardRecovery.isActive(mob)
                || data.isBroken()
                || data.getStamina() <= 0.0
                || isRecentObviLinCombat(mob, data);
    }

    private static boolean isRecentObviLinCombat(LivingEntity entity, IObviLinData data) {
        long lastCombat = data.getLastCombatGameTime();
        // A value of zero or less means no combat was recorded. A negative age, with the time
        // behind lastCombat, also does not count. The window is 0 to 100 inclusive.
        if (lastCombat <= 0L) {
            return false;
        }
        long age = entity.m_9236_().m_46467_() - lastCombat;
        return age >= 0L && age <= 100L;
    }

    private static void ensureMobCombatHooks(Mob mob) {
        if (isObviLinExcluded(mob)) {
            return;
        }
        ExhaustedAttackLockGoal.install(mob);
    }

    /**
     * The action always runs. Timing is added only when the debug option is on.
     */
    private static void profileSlowEntity(LivingEntity entity, String subsystem, Runnable action) {
        if (!ObviLinConfig.DEBUG_SLOW_ENTITY_PROCESSING.get()) {
            action.run();
            return;
        }

        long start = System.nanoTime();
        // The timing is taken in finally, so a slow action that throws is still logged, and its
        // exception still propagates.
        try {
            action.run();
        } finally {
            long elapsedNanos = System.nanoTime() - start;
            // The threshold is set in milliseconds and compared in nanoseconds. For example, 2.5
            // ms becomes 2,500,000 ns, and 3,456,789 ns elapsed logs as "3.457".
            double thresholdNanos = ObviLinConfig.SLOW_ENTITY_PROCESSING_THRESHOLD_MS.get() * 1_000_000.0;
            if (elapsedNanos >= thresholdNanos) {
                ObviLinMod.LOGGER.warn(
                        "Slow Iron & Blood entity processing: type={}, uuid={}, dimension={}, subsystem={}, cost={}ms",
                        entity.m_6095_(),
                        entity.m_20148_(),
                        entity.m_9236_().m_46472_().m_135782_(),
                        subsystem,
                        String.format(Locale.ROOT, "%.3f", elapsedNanos / 1_000_000.0)
                );
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
        // This snapshot at the player tick START pairs with the restore at the server tick END
        // below. Both must stay in their phases so the restore sees the whole tick's changes.
        if (event.phase == TickEvent.Phase.START
                && event.player instanceof ServerPlayer serverPlayer
                && !serverPlayer.m_9236_().f_46443_) {
            EpicKnightsGuardCompat.clearConflictingUseState(serverPlayer);
            FoodExhaustionGuard.snapshot(serverPlayer);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerTickEnd(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The restore runs for every listed player after all ticking is done, at LOWEST priority.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            FoodExhaustionGuard.restoreExternalExhaustionAndApplyQueuedCost(player);
        }
        tickDeathBloodPoolGrowths();
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_
                || player.m_7500_() || player.m_5833_()) {
            return;
        }
        if (HemostasisManager.isChanneling(player)) {
            HemostasisManager.interrupt(player);
            // Jumping while channeling interrupts it. The first and third velocity components are
            // kept and the second is scaled to a quarter.
            player.m_20334_(player.m_20184_().f_82479_, player.m_20184_().f_82480_ * 0.25D, player.m_20184_().f_82481_);
            return;
        }
        ObviLinCapabilities.get(player).ifPresent(data -> _lambda$onLivingJump$19(player, data));
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_ || player.m_7500_() || player.m_5833_()) {
            return;
        }
        ObviLinCapabilities.get(player).ifPresent(data -> _lambda$onBreakSpeed$20(event, player, data));
    }

    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        Player player = event.getEntity();
        // Only BOW-category items go further. This is checked before the config and player
        // filters.
        if (WeaponStatsResolver.resolveCategory(event.getBow()) != WeaponCategory.BOW) {
            return;
        }
        if (!ObviLinConfig.ENABLE_EXTRA_WEAPON_WEAR.get()
                || player.m_9236_().f_46443_
                || player.m_7500_()
                || player.m_5833_()) {
            return;
        }
        // Wear applies only to a shot with ammo and a positive charge. The custom wear is applied
        // first, then the next native wear on the same stack is suppressed.
        if (event.hasAmmo() && event.getCharge() > 0) {
            DurabilityUtil.applyWear(
                    event.getBow(),
                    WeaponStatsResolver.resolveCategory(event.getBow()).fleshWearMultiplier()
                            * ObviLinConfig.WEAPON_WEAR_SCALE.get(),
                    player);
            DurabilityUtil.suppressNextNativeWear(event.getBow());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (EpicKnightsGuardCompat.shouldSuppressNativeUse(player, event.getItem())) {
            event.setCanceled(true);
            EpicKnightsGuardCompat.logSuppressionOnce();
        }
    }

    @SubscribeEvent
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().f_46443_
                || !ObviLinConfig.ENABLE_STAMINA.get()
                || player.m_7500_()
                || player.m_5833_()) {
            return;
        }

        ItemStack stack = event.getItem();
        double costPerTick = 0.0D;

        if (stack.m_150930_(Items.f_42411_)) {
            // The per-second cost is spread over 20 ticks, so 10 per second costs 0.5 per tick.
            // The crossbow's total reload cost is split over its reload ticks, so 6 over 25 ticks
            // costs 0.24 per tick.
            costPerTick = ObviLinConfig.BOW_DRAW_STAMINA_COST_PER_SECOND.get() / 20.0D;
        } else if (stack.m_150930_(Items.f_42717_) && !isCrossbowCharged(stack)) {
            costPerTick = ObviLinConfig.CROSSBOW_RELOAD_STAMINA_COST.get() / crossbowReloadTicks(stack);
        }

        // Any other item, an already charged crossbow, or a configured cost of zero or less costs
        // nothing.
        if (costPerTick <= 0.0D) {
            return;
        }

        // When stamina cannot cover this tick, use stops and the remaining duration is set to 0.
        if (!tryConsumeActiveUseStamina(player, costPerTick)) {
            player.m_5810_();
            event.setDuration(0);
        }
    }

    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        // stopGuard runs before any filter, so every entity gets it on either side, including
        // players in creative mode.
        NativeWeaponGuard.stopGuard(event.getItem());
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().f_46443_
                || !ObviLinConfig.ENABLE_STAMINA.get()
                || player.m_7500_()
                || player.m_5833_()) {
            return;
        }

        ItemStack stack = event.getItem();
        if (WeaponStatsResolver.resolveCategory(stack) == WeaponCategory.CROSSBOW
                && ObviLinConfig.ENABLE_EXTRA_WEAPON_WEAR.get()
                && ObviLinConfig.CROSSBOW_RELOAD_WEAR_ENABLED.get()) {
            DurabilityUtil.applyWear(
                    stack,
                    WeaponStatsResolver.resolveCategory(stack).fleshWearMultiplier()
                            * ObviLinConfig.WEAPON_WEAR_SCALE.get(),
                    player);
            DurabilityUtil.suppressNextNativeWear(stack);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        NativeWeaponGuard.stopGuard(event.getItem());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Being downed or channeling cancels the attack before the side and config checks, so it
        // applies even with lethality penetration off. Channeling is also interrupted.
        if (BodyDownedManager.isDowned(player)) {
            event.setCanceled(true);
            return;
        }
        if (HemostasisManager.isChanneling(player)) {
            HemostasisManager.interrupt(player);
            event.setCanceled(true);
            return;
        }

        if (player.m_9236_().f_46443_ || player.m_5833_() || !ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()
                || !(event.getTarget() instanceof LivingEntity target)
                || isObviLinExcluded(target)) {
            return;
        }

        DamageSource source = player.m_269291_().m_269075_(player);
        float originalDamage = estimatePlayerAttackDamage(player, target);
        // A non-positive estimate or an unprocessed source leaves the vanilla attack untouched.
        if (originalDamage <= 0.0F || !shouldProcessDirectDamage(source)) {
            return;
        }

        if (ExternalStaminaCompat.shouldBlockObviLinAttack(player)) {
            event.setCanceled(true);
            return;
        }

        BlockType activeBlock = activeBlockType(source, target);
        // A block from the FRONT is handled entirely here and the vanilla attack is cancelled. Any
        // other direction falls through.
        if (activeBlock != BlockType.NONE
                && DirectionResolver.resolve(player, target) == DirectionType.FRONT) {
            stopActiveAttackSound(player, target);
            markNoDamageAttackSound(player);
            processHit(player, target, source, originalDamage, activeBlock);
            event.setCanceled(true);
            return;
        }
        // A FRONT hit on a target with an Epic Fight weapon guard is left uncancelled and not
        // processed here.
        if (DirectionResolver.resolve(player, target) == DirectionType.FRONT
                && ExternalStaminaCompat.isEpicFightWeaponGuarding(target)) {
            return;
        }

        // The preview assumes no block. Only a hit that would deal no HP damage is taken over. A
        // positive preview lets the event go on uncancelled.
        HitPreview preview = previewHit(player, target, source, originalDamage, BlockType.NONE);
        if (preview.hpDamage() <= 0.0D) {
            stopActiveAttackSound(player, target);
            markNoDamageAttackSound(player);
            if (shouldSuppressKnockback(preview.stats())) {
                markNoKnockback(target);
            }
            processHit(player, target, source, originalDamage, BlockType.NONE);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (!ObviLinConfig.USE_COMBAT_SCORE_FOR_XP.get()) {
            return;
        }

        int original = event.getOriginalExperience();
        if (original <= 0) {
            return;
        }

        double multiplier = ObviLinConfig.BASE_REWARD_MULTIPLIER.get()
                * EntityVariantManager.combatScore(event.getEntity());
        double min = ObviLinConfig.MIN_XP_MULTIPLIER.get();
        double max = ObviLinConfig.MAX_XP_MULTIPLIER.get();
        // This clamps the multiplier into [min, max]; if min exceeds max, min wins. For example,
        // 1.0 × score 3.5 with range 0.5 to 3.0 gives 3.0, and 7 XP becomes 21.
        multiplier = Math.max(min, Math.min(max, multiplier));

        // The outer max keeps the result at zero or above even if a negative multiplier comes
        // through.
        event.setDroppedExperience(Math.max(0, Mth.m_14107_(original * multiplier)));
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        ObviLinCapabilities.get(event.getEntity()).ifPresent(data -> _lambda$onLivingDrops$22(event, data));

        double multiplier = EntityVariantManager.dropMultiplier(event.getEntity());
        // A multiplier within 1e-6 of 1 leaves counts as they are.
        if (Math.abs(multiplier - 1.0D) >= 1.0E-6D) {
            for (ItemEntity itemEntity : event.getDrops()) {
                ItemStack stack = itemEntity.m_32055_();
                // Stacks for which m_41619_ or m_41763_ holds, or whose m_41741_ is at most 1, are
                // skipped.
                if (stack.m_41619_() || stack.m_41763_() || stack.m_41741_() <= 1) {
                    continue;
                }

                int nextCount = randomizedCount(stack.m_41613_(), multiplier, event.getEntity());
                // The randomized count is clamped to 0 through m_41741_.
                stack.m_41764_(Math.max(0, Math.min(stack.m_41741_(), nextCount)));
            }
        }

        // This comes after the multiplier loop, so the golem's replacement ingot stack is not
        // scaled by dropMultiplier.
        if (event.getEntity() instanceof IronGolem ironGolem) {
            replaceIronGolemIngots(event, ironGolem);
        }
    }

    private static void replaceIronGolemIngots(LivingDropsEvent event, IronGolem ironGolem) {
        // Every Items.f_42416_ drop is removed and replaced by one stack with the count below.
        event.getDrops().removeIf(itemEntity -> itemEntity.m_32055_().m_150930_(Items.f_42416_));

        // The base count is drawn with bounds 16 and 25, and then looting is added.
        int baseCount = Mth.m_216271_(ironGolem.m_217043_(), 16, 25);
        int totalCount = applyIronGolemLooting(baseCount, event.getLootingLevel(), ironGolem);
        ItemEntity ingots = new ItemEntity(
                ironGolem.m_9236_(),
                ironGolem.m_20185_(),
                ironGolem.m_20186_(),
                ironGolem.m_20189_(),
                new ItemStack(Items.f_42416_, totalCount));
        event.getDrops().add(ingots);
    }

    private static int applyIronGolemLooting(int baseCount, int lootingLevel, LivingEntity entity) {
        // Negative looting counts as 0. Each level allows up to 3 extra. For example, base 25 at
        // level 3 can reach 34, which is capped to 32.
        int level = Math.max(0, lootingLevel);
        int maximumBonus = level * 3;
        int bonus = maximumBonus > 0 ? entity.m_217043_().m_188503_(maximumBonus + 1) : 0;
        return Math.min(32, baseCount + bonus);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        LivingEntity sourceAttacker = source.m_7639_() instanceof LivingEntity livingSource
                ? livingSource
                : null;
        // A downed attacker's hit is cancelled only when the source's m_7640_ entity is the
        // attacker itself, and only when the amount is positive.
        if (!target.m_9236_().f_46443_
                && event.getAmount() > 0.0F
                && sourceAttacker != null
                && source.m_7640_() == sourceAttacker
                && BodyDownedManager.isDowned(sourceAttacker)) {
            event.setCanceled(true);
            return;
        }

        // Any of these filters leaves the event to the game. The downed check above runs before
        // them.
        if (target.m_9236_().f_46443_
                || event.getAmount() <= 0.0F
                || isObviLinExcluded(target)
                || shouldBypassObviLinFormula(source)
                || shouldProcessMagicArmorBypass(source)
                || isExplosionDamage(source)
                || !shouldProcessDirectDamage(source)) {
            return;
        }

        LivingEntity attacker = sourceAttacker;
        if (attacker != null && isObviLinExcluded(attacker)) {
            return;
        }

        // This is evaluated before the early exits. It is consumed only in the two branches below
        // that process and cancel the hit.
        boolean zeroPowerContact = ZeroPowerContact.matches(attacker, source);
        if (GuardRecovery.isActive(attacker)) {
            event.setCanceled(true);
            return;
        }

        // This is computed before the config check, but used only after it.
        boolean preserveSlimeContactKnockback = isSlimeContactAgainstPlayer(attacker, target);

        if (attacker instanceof Player attackerPlayer && ExternalStaminaCompat.shouldBlockObviLinAttack(attackerPlayer)) {
            event.setCanceled(true);
            return;
        }

        if (shouldCancelNonPlayerAttackForStamina(attacker, source, event.getAmount())) {
            interruptExhaustedMobAttack(attacker);
            event.setCanceled(true);
            return;
        }

        if (!ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()) {
            return;
        }

        // Any pending no-knockback mark on the target is dropped so slime contact keeps its
        // knockback.
        if (preserveSlimeContactKnockback) {
            NO_KNOCKBACK_UNTIL.remove(target);
            markSlimeContactKnockback(target);
        }

        BlockType activeBlock = activeBlockType(source, target);
        DirectionType incomingDirection = DirectionResolver.resolve(attacker, target);
        // Once the event is cancelled, the slime knockback is applied explicitly afterwards. The
        // same holds in the branch at the end.
        if (activeBlock != BlockType.NONE && incomingDirection == DirectionType.FRONT) {
            if (attacker instanceof Player attackerPlayer) {
                markNoDamageAttackSound(attackerPlayer);
            }
            processHit(attacker, target, source, event.getAmount(), activeBlock, zeroPowerContact);
            ZeroPowerContact.consume(attacker);
            event.setCanceled(true);
            if (preserveSlimeContactKnockback) {
                applySlimeContactKnockback(attacker, target);
            }
            return;
        }
        if (incomingDirection == DirectionType.FRONT
                && ExternalStaminaCompat.isEpicFightWeaponGuarding(target)) {
            return;
        }

        HitPreview preview = previewHit(attacker, target, source, event.getAmount(), BlockType.NONE, zeroPowerContact);
        // Knockback suppression is marked before the damage check, so it also applies to hits that
        // go on to deal vanilla damage. Slime contact is exempt.
        if (!preserveSlimeContactKnockback && shouldSuppressKnockback(preview.stats())) {
            markNoKnockback(target);
        }
        if (preview.hpDamage() <= 0.0D) {
            if (attacker instanceof Player attackerPlayer) {
                markNoDamageAttackSound(attackerPlayer);
            }
            processHit(attacker, target, source, event.getAmount(), BlockType.NONE, zeroPowerContact);
            ZeroPowerContact.consume(attacker);
            event.setCanceled(true);
            if (preserveSlimeContactKnockback) {
                applySlimeContactKnockback(attacker, target);
            }
        }
    }

}
