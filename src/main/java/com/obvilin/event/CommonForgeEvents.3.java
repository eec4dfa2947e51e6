package com.obvilin.event;
import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.combat.BleedingDamage;
import com.obvilin.combat.DirectionResolver;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.combat.GenericWeakPointManager;
import com.obvilin.combat.GuardEligibility;
import com.obvilin.combat.NativeWeaponGuard;
import com.obvilin.combat.ZeroPowerContact;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.compat.MagicArmorBypassRules;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.item.MedicalItem;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StopAttackSoundPacket;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    /**
     * All per-entity state is keyed weakly, so entries do not keep entities in memory. Time values
     * are game ticks from m_46467_.
     */
    private static final Map<LivingEntity, Long> NO_KNOCKBACK_UNTIL = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> SLIME_KNOCKBACK_UNTIL = new WeakHashMap<>();
    private static final Map<Player, Long> NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL = new WeakHashMap<>();
    private static final Map<Player, Long> SLEEP_STARTED_GAME_TIME = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> SHIELD_STAMINA_CHARGED_TICK = new WeakHashMap<>();
    private static final Map<LivingEntity, MagicDamageSnapshot> MAGIC_DAMAGE_SNAPSHOTS = new WeakHashMap<>();
    private static final Map<LivingEntity, DirectAttackSnapshot> DIRECT_ATTACK_SNAPSHOTS = new WeakHashMap<>();

    /**
     * Snapshot taken at the hurt stage for magic damage. It is valid only in the tick it was
     * taken.
     */
    private record MagicDamageSnapshot(long gameTime, float originalAmount, double armorBypassRatio) {

        private boolean isCurrent(LivingEntity entity) {
            return entity.m_9236_().m_46467_() == this.gameTime;
        }
    }

    /**
     * Ties the amount seen at the hurt stage to one tick, attacker and direct entity. A later hit
     * in the same tick from a different source does not match.
     */
    private record DirectAttackSnapshot(
            long gameTime,
            int attackerId,
            int directEntityId,
            float originalAmount,
            boolean vanillaArmorBypassed
    ) {

        private boolean matches(LivingEntity target, DamageSource source) {
            Entity attacker = source.m_7639_();
            Entity direct = source.m_7640_();
            return target.m_9236_().m_46467_() == this.gameTime
                    && (attacker == null ? -1 : attacker.m_19879_()) == this.attackerId
                    && (direct == null ? -1 : direct.m_19879_()) == this.directEntityId;
        }

        /**
         * Records are immutable, so setting the flag returns a new snapshot with every other field
         * kept.
         */
        private DirectAttackSnapshot withVanillaArmorBypassed() {
            return new DirectAttackSnapshot(
                    this.gameTime,
                    this.attackerId,
                    this.directEntityId,
                    this.originalAmount,
                    true
            );
        }
    }

    private record ProcessedHit(double hpDamage, double staminaDamage) {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onShieldBlock(ShieldBlockEvent event) {
        // Arrow damage outside the perfect projectile guard window cancels the shield block, so
        // the shield does not absorb it.
        if (!event.getEntity().m_9236_().f_46443_
                && isArrowDamage(event.getDamageSource())
                && !isWithinPerfectProjectileGuardWindow(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        // The stamina fallback runs only when the shield actually absorbed some damage.
        if (!event.getEntity().m_9236_().f_46443_ && event.getBlockedDamage() > 0.0F) {
            applyNativeShieldBlockStaminaFallback(event);
        }
    }

    private static void applyNativeShieldBlockStaminaFallback(ShieldBlockEvent event) {
        LivingEntity defender = event.getEntity();
        // Stamina is charged at most once per defender per tick. A charge already made this tick
        // skips this fallback.
        if (!ObviLinConfig.ENABLE_STAMINA.get() || wasShieldStaminaCharged(defender)) {
            return;
        }

        if (!GuardEligibility.canGuard(defender)) {
            return;
        }

        DamageSource source = event.getDamageSource();
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
        // A blocked hit with no living attacker still charges stamina. A living attacker must
        // resolve to FRONT.
        if (attacker != null && DirectionResolver.resolve(attacker, defender) != DirectionType.FRONT) {
            return;
        }

        ObviLinCapabilities.get(defender).ifPresent(data ->
                _lambda$applyNativeShieldBlockStaminaFallback$24(defender, source, event, attacker, data));
    }

    private static void markShieldStaminaCharged(LivingEntity defender) {
        if (defender != null) {
            SHIELD_STAMINA_CHARGED_TICK.put(defender, defender.m_9236_().m_46467_());
        }
    }

    /**
     * Only a mark from the current tick counts. Older entries read as false and are overwritten by
     * the next charge.
     */
    private static boolean wasShieldStaminaCharged(LivingEntity defender) {
        if (defender == null) {
            return false;
        }
        Long chargedTick = SHIELD_STAMINA_CHARGED_TICK.get(defender);
        return chargedTick != null && chargedTick == defender.m_9236_().m_46467_();
    }

    /**
     * Runs even for cancelled attacks, so the attacker's swing sound stops on any contact attempt.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingAttackSoundContact(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (!target.m_9236_().f_46443_ && event.getSource().m_7639_() instanceof LivingEntity attacker) {
            stopActiveAttackSound(attacker, target);
        }
    }

    private static void stopActiveAttackSound(LivingEntity attacker, LivingEntity target) {
        ObviLinNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> attacker),
                new StopAttackSoundPacket(attacker.m_19879_(), target.m_9236_().m_46467_())
        );
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayLevelSound(PlayLevelSoundEvent.AtPosition event) {
        Holder<SoundEvent> sound = event.getSound();
        // Only sound f_12315_ from the PLAYERS source, and only when f_46443_ is false, can be
        // suppressed.
        if (event.getLevel().f_46443_
                || event.getSource() != SoundSource.PLAYERS
                || sound == null
                || sound.m_203334_() != SoundEvents.f_12315_) {
            return;
        }

        long now = event.getLevel().m_46467_();
        Vec3 position = event.getPosition();
        for (Player player : event.getLevel().m_6907_()) {
            Long until = NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL.get(player);
            if (until == null) {
                continue;
            }
            // Expired windows are pruned lazily during this scan. The end tick itself still
            // suppresses.
            if (until < now) {
                NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL.remove(player);
                continue;
            }
            // The first suppressing player within the 4.0 threshold cancels the sound, and the
            // scan stops there.
            if (player.m_20182_().m_82557_(position) <= 4.0) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getProjectile().m_9236_().f_46443_) {
            return;
        }

        if (event.getRayTraceResult() instanceof EntityHitResult entityHit) {
            LivingEntity target = BodyDamageManager.resolveLivingDamageTarget(entityHit.m_82443_());
            // Impacts are recorded only for targets eligible for body damage or generic weak
            // points.
            if (target == null
                    || (!BodyDamageManager.isEligible(target) && !GenericWeakPointManager.isEligible(target))) {
                return;
            }

            BodyDamageManager.recordProjectileImpact(
                    event.getProjectile(),
                    entityHit.m_82443_(),
                    entityHit.m_82450_()
            );
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        // The direct-attack snapshot is removed before any early return, so a snapshot left by one
        // hit never carries into a later, unrelated hit on the same entity.
        DirectAttackSnapshot directAttackSnapshot = DIRECT_ATTACK_SNAPSHOTS.remove(target);

        // This damage type is forced to Float.MAX_VALUE, and any pending magic snapshot for the
        // target is dropped with it.
        if (!target.m_9236_().f_46443_
                && source.m_276093_(DamageTypes.f_286979_)) {
            MAGIC_DAMAGE_SNAPSHOTS.remove(target);
            event.setAmount(Float.MAX_VALUE);
            return;
        }

        if (!target.m_9236_().f_46443_
                && event.getAmount() > 0.0F
                && source.m_276093_(DamageTypes.f_268671_)
                && !isObviLinExcluded(target)
                && BodyDamageManager.isEligible(target)) {
            ObviLinCapabilities.get(target).ifPresent(data -> _lambda$onLivingDamage$26(target, event, data));
            return;
        }

        if (!ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()) {
            localizeUnresolvedDamage(event, event.getAmount());
            return;
        }

        MagicDamageSnapshot magicSnapshot = MAGIC_DAMAGE_SNAPSHOTS.remove(target);
        // Values captured at the hurt stage are used only when they belong to the current tick. A
        // stale snapshot falls back to rules computed from the source and to this event's amount.
        double magicBypassRatio = magicSnapshot != null && magicSnapshot.isCurrent(target)
                ? magicSnapshot.armorBypassRatio()
                : MagicArmorBypassRules.getArmorBypassRatio(source);
        boolean processMagicArmorBypass = shouldProcessMagicArmorBypass(source, magicBypassRatio);

        if (target.m_9236_().f_46443_
                || event.getAmount() <= 0.0F
                || isObviLinExcluded(target)) {
            return;
        }

        if (shouldBypassObviLinFormula(source) && !processMagicArmorBypass) {
            localizeUnresolvedDamage(event, event.getAmount());
            return;
        }

        if (processMagicArmorBypass) {
            float originalAmount = magicSnapshot != null && magicSnapshot.isCurrent(target)
                    ? magicSnapshot.originalAmount()
                    : event.getAmount();
            double processedDamage = processMagicArmorBypassDamage(
                    target,
                    source,
                    originalAmount,
                    event.getAmount(),
                    magicBypassRatio
            );
            localizeUnresolvedDamage(event, processedDamage);
            return;
        }

        if (isExplosionDamage(source)) {
            localizeUnresolvedDamage(event, processExplosionDamage(target, source, event.getAmount()));
            return;
        }

        if (!shouldProcessDirectDamage(source)) {
            localizeUnresolvedDamage(event, event.getAmount());
            return;
        }

        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
        if (attacker != null && isObviLinExcluded(attacker)) {
            localizeUnresolvedDamage(event, event.getAmount());
            return;
        }
        // When the stamina compat blocks the attack, the pending zero-power contact is still
        // consumed, so it cannot match a later hit.
        if (attacker instanceof Player player && ExternalStaminaCompat.shouldBlockObviLinAttack(player)) {
            ZeroPowerContact.consume(attacker);
            event.setAmount(0.0F);
            return;
        }

        // The snapshot counts only when it was written this tick for the same attacker and direct
        // entity. Otherwise the combat formula starts from the amount this event already holds.
        boolean hasRawDirectContact = directAttackSnapshot != null && directAttackSnapshot.matches(target, source);
        float combatInputDamage = hasRawDirectContact ? directAttackSnapshot.originalAmount() : event.getAmount();
        // Without a matching snapshot the multiplier is 1.0. With one, it is derived from the
        // amount seen at the hurt stage and the amount arriving here.
        double nonArmorReductionMultiplier = hasRawDirectContact
                ? directAttackSnapshot.vanillaArmorBypassed()
                ? directNonArmorReductionMultiplier(directAttackSnapshot.originalAmount(), event.getAmount())
                : vanillaNonArmorReductionMultiplier(
                        target,
                        directAttackSnapshot.originalAmount(),
                        event.getAmount()
                )
                : 1.0D;

        // Read before processHit and consumed after it, so the hit is processed while the contact
        // still matches.
        boolean zeroPowerContact = ZeroPowerContact.matches(attacker, source);
        ProcessedHit hit = processHit(
                attacker,
                target,
                source,
                combatInputDamage,
                BlockType.NONE,
                zeroPowerContact,
                nonArmorReductionMultiplier
        );
        if (zeroPowerContact) {
            ZeroPowerContact.consume(attacker);
        }
        event.setAmount((float) hit.hpDamage());
    }

    private static void localizeUnresolvedDamage(LivingDamageEvent event, double finalDamage) {
        LivingEntity target = event.getEntity();
        // Checked again here because callers reach this method without passing the f_46443_ test
        // above.
        if (event.getSource().m_276093_(DamageTypes.f_286979_)) {
            event.setAmount(Float.MAX_VALUE);
            return;
        }

        if (target.m_9236_().f_46443_
                || finalDamage <= 0.0D
                || isObviLinExcluded(target)
                || !BodyDamageManager.isEligible(target)) {
            // Amounts below zero are clamped to 0.
            event.setAmount((float) Math.max(0.0, finalDamage));
            return;
        }

        // Bleeding damage is zeroed on the event and applied through the capability data instead.
        if (BleedingDamage.is(event.getSource())) {
            event.setAmount(0.0F);
            ObviLinCapabilities.get(target).ifPresent(data ->
                    _lambda$localizeUnresolvedDamage$27(target, finalDamage, event, data));
            return;
        }

        // Quantized first, so the event amount and the body-part bookkeeping both use the same
        // value.
        double localizedDamage = BodyDamageManager.quantizedHp(finalDamage);
        event.setAmount((float) localizedDamage);
        ObviLinCapabilities.get(target).ifPresent(data ->
                _lambda$localizeUnresolvedDamage$28(target, event, localizedDamage, data));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMagicArmorBypassHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_
                || event.getAmount() <= 0.0F
                || isObviLinExcluded(entity)) {
            return;
        }

        DamageSource source = event.getSource();
        double armorBypassRatio = MagicArmorBypassRules.getArmorBypassRatio(source);
        if (!shouldProcessMagicArmorBypass(source, armorBypassRatio)) {
            MAGIC_DAMAGE_SNAPSHOTS.remove(entity);
            return;
        }

        MAGIC_DAMAGE_SNAPSHOTS.put(
                entity,
                new MagicDamageSnapshot(entity.m_9236_().m_46467_(), event.getAmount(), armorBypassRatio)
        );
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }

        DamageSource source = event.getSource();
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
        // The filters here mirror the branches onLivingDamage takes before it reads the direct
        // snapshot. A snapshot is stored only for hits that can reach that read; any other hit
        // clears the entry.
        if (ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()
                && !isObviLinExcluded(entity)
                && !shouldBypassObviLinFormula(source)
                && !shouldProcessMagicArmorBypass(source)
                && !isExplosionDamage(source)
                && shouldProcessDirectDamage(source)) {
            DIRECT_ATTACK_SNAPSHOTS.put(
                    entity,
                    new DirectAttackSnapshot(
                            entity.m_9236_().m_46467_(),
                            attacker == null ? -1 : attacker.m_19879_(),
                            source.m_7640_() == null ? -1 : source.m_7640_().m_19879_(),
                            event.getAmount(),
                            false
                    )
            );
        } else {
            DIRECT_ATTACK_SNAPSHOTS.remove(entity);
        }

        // Taking damage while using a medical item clears its pending treatment target and ends
        // the use, with a sound as feedback.
        if (entity.m_6117_()) {
            ItemStack using = entity.m_21211_();
            if (using.m_41720_() instanceof MedicalItem) {
                MedicalItem.clearPendingTreatmentTarget(using);
                entity.m_5810_();
                entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12639_,
                        SoundSource.PLAYERS, 0.7F, 0.85F);
            }
        }
        // Runs for every hurt event where f_46443_ is false and the amount is positive, whether or
        // not the formula applied.
        HemostasisManager.interrupt(entity);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        // The slime entry is used once: it is removed when read. Inside its window it un-cancels
        // the knockback and forces strength 0.6, skipping the no-knockback check.
        Long slimeUntil = SLIME_KNOCKBACK_UNTIL.get(event.getEntity());
        if (slimeUntil != null) {
            SLIME_KNOCKBACK_UNTIL.remove(event.getEntity());
            if (event.getEntity().m_9236_().m_46467_() <= slimeUntil) {
                event.setCanceled(false);
                event.setStrength(0.6F);
                return;
            }
        }

        Long until = NO_KNOCKBACK_UNTIL.get(event.getEntity());
        if (until == null) {
            return;
        }

        long now = event.getEntity().m_9236_().m_46467_();
        if (now > until) {
            NO_KNOCKBACK_UNTIL.remove(event.getEntity());
            return;
        }

        // Knockback is neutralised by zero strength and direction instead of cancelling, and the
        // window end tick is inclusive.
        event.setStrength(0.0F);
        event.setRatioX(0.0);
        event.setRatioZ(0.0);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }

        ObviLinCapabilities.get(entity).ifPresent(data -> _lambda$onLivingHeal$29(entity, event, data));
    }

    @SubscribeEvent
    public static void onPlayerSleepInBed(PlayerSleepInBedEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_ || !BodyDamageManager.isEligible(player)) {
            return;
        }
        // Only eligible players get a start tick, so waking without one does nothing.
        SLEEP_STARTED_GAME_TIME.put(player, player.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onPlayerWakeUp(PlayerWakeUpEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }
        Long sleepStarted = SLEEP_STARTED_GAME_TIME.remove(player);
        if (sleepStarted == null) {
            return;
        }
        long slept = player.m_9236_().m_46467_() - sleepStarted;
        // Needs at least 100 ticks between sleep and wake, and m_46461_ true on waking.
        if (slept < 100L || !player.m_9236_().m_46461_()) {
            return;
        }
        ObviLinCapabilities.get(player).ifPresent(data -> _lambda$onPlayerWakeUp$30(player, data));
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.m_41619_() || right.m_41619_() || !left.m_41763_() || !DurabilityUtil.isBelowFull(left)) {
            return;
        }

        if (!isRepairMaterial(left, right)) {
            return;
        }

        // The repair works on a copy; the left input is left untouched, and nothing is output when
        // the repair reports no change.
        ItemStack output = left.m_41777_();
        if (!DurabilityUtil.repairByFraction(output, 0.35)) {
            return;
        }
        output.m_41742_(0);
        event.setOutput(output);
        event.setCost(0);
        // Costs zero levels and consumes one material item.
        event.setMaterialCost(1);
    }

    @SubscribeEvent
    public static void onGrindstoneMaintenance(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_ || !event.getEntity().m_6144_()) {
            return;
        }
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50623_)) {
            return;
        }
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        if (!canGrindstoneMaintain(stack)) {
            return;
        }

        // The held stack is repaired in place, and the event is cancelled so the block's own
        // interaction does not also run.
        DurabilityUtil.restoreToFull(stack);
        event.getLevel().m_5594_(null, event.getPos(), SoundEvents.f_11998_, SoundSource.BLOCKS, 0.8F, 1.0F);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // While channeling, item use is refused unless the manager allows the item alongside it.
        // This check runs whatever f_46443_ is.
        if (HemostasisManager.isChanneling(event.getEntity())
                && !HemostasisManager.allowsConcurrentShieldUse(
                        event.getEntity(), event.getItemStack())) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        if (!player.m_9236_().f_46443_
                && stack.canPerformAction(ToolActions.SHIELD_BLOCK)
                && !GuardEligibility.canGuard(player)) {
            player.m_5810_();
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        // Weapon guard starts only from the main hand and consumes the use.
        if (event.getHand() == InteractionHand.MAIN_HAND && NativeWeaponGuard.startGuard(player, event.getHand())) {
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }
        if (player.m_9236_().f_46443_
                || !ObviLinConfig.ENABLE_STAMINA.get()
                || player.m_7500_()
                || player.m_5833_()
                || !stack.m_150930_(Items.f_42717_)
                || !isCrossbowCharged(stack)) {
            return;
        }
        // A charged crossbow f_42717_ needs enough stamina to fire. Otherwise the use is cancelled
        // and the bolt stays loaded.
        if (!tryConsumeActionStamina(player, ObviLinConfig.CROSSBOW_FIRE_STAMINA_COST.get(), true)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /**
     * Defaults to no zero-power contact and a non-armor multiplier of 1.0.
     */
    private static ProcessedHit processHit(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            DamageSource source,
            float originalDamage,
            BlockType blockType
    ) {
        return processHit(attacker, target, source, originalDamage, blockType, false, 1.0D);
    }

    private static ProcessedHit processHit(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            DamageSource source,
            float originalDamage,
            BlockType blockType,
            boolean zeroPowerContact
    ) {
        return processHit(attacker, target, source, originalDamage, blockType, zeroPowerContact, 1.0D);
    }

}
