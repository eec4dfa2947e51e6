/*
 * Connects this mod's stamina, guard and attack rules to ParCool, Paraglider and Epic Fight. It
 * reaches their classes only through reflection handles that register resolves, and a handle stays
 * null when its lookup fails. On each server tick, tickPlayer grants the default Epic Fight guard,
 * installs listeners on the player's Epic Fight event listener, imports external stamina drains
 * and mirrors this mod's stamina back out. tickMob charges each Epic Fight mob attack animation
 * once and stops the attacks a mob cannot pay for. Event callbacks from ParCool and Epic Fight
 * cancel or charge actions against IObviLinData, and a dodge cost computed in a skill-consume
 * callback waits in PENDING_EXTERNAL_COSTS until the next bridge tick charges it. UUID-keyed maps
 * hold game-time deadlines and last-synced values, while weak maps keyed by Epic Fight objects or
 * entities hold once-only registration flags, pre-guard stamina and per-mob attack state.
 */
package com.obvilin.compat;

import com.obvilin.ObviLinMod;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyDownedManager;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.CounterExposedType;
import com.obvilin.combat.GuardEligibility;
import com.obvilin.combat.GuardRecovery;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.combat.ZeroPowerContact;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.event.CommonForgeEvents;
import com.obvilin.item.MedicalItem;
import com.obvilin.network.AttackLockPacket;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import com.mojang.datafixers.util.Pair;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.PacketDistributor;

/**
 * Optional bridges for stamina owned by ParCool, Paraglider and Epic Fight.
 *
 * <p>All external classes are referenced reflectively so every bridge is inert when its
 * companion mod is absent.
 */
public final class ExternalStaminaCompat {
    /** Fixed id used for every Epic Fight event listener registration. */
    private static final UUID EPICFIGHT_LISTENER_ID = UUID.fromString("ff8f70c7-318f-4dc2-a4e1-76ad489d5b61");

    /**
     * Epic Fight stamina per player UUID as left by the last tickEpicFight run; on the next run a
     * value more than 0.001 below it is imported as a drain. onEpicFightAfterGuard also writes it
     * after charging a guard, so that drop is not imported a second time.
     */
    private static final Map<UUID, Float> LAST_EPICFIGHT_SYNC = new ConcurrentHashMap<>();
    /**
     * Paraglider stamina per player UUID as left by the last tickParaglider run, either the value
     * read or the value just mirrored. The entry is dropped when Paraglider reports no stamina
     * object or a non-positive maximum, which disables drop import until a fresh value is stored.
     */
    private static final Map<UUID, Integer> LAST_PARAGLIDER_SYNC = new ConcurrentHashMap<>();
    /**
     * One dodge cost per player, stored by onEpicFightSkillConsume and claimed once by the next
     * tickParaglider or tickEpicFight, which charges it instead of deriving a cost from the drop
     * in external stamina. A later dodge replaces an unclaimed entry.
     */
    private static final Map<UUID, PendingExternalCost> PENDING_EXTERNAL_COSTS = new ConcurrentHashMap<>();
    /**
     * Inclusive game-time deadline per player for ParCool suppression, written by
     * suppressParCoolFor and removed lazily by isParCoolSuppressed once world time passes it.
     */
    private static final Map<UUID, Long> PARCOOL_SUPPRESSED_UNTIL = new ConcurrentHashMap<>();
    /**
     * Game time until which a player's generic attack cost is skipped, set 40 ticks past each paid
     * Epic Fight basic attack and read through shouldSuppressObviLinAttackCost.
     */
    private static final Map<UUID, Long> SUPPRESS_IRON_BLOOD_ATTACK_COST_UNTIL = new ConcurrentHashMap<>();
    /**
     * Game time of the last Epic Fight basic attack that was actually charged; another basic
     * attack event one tick or less after it is ignored.
     */
    private static final Map<UUID, Long> LAST_EPICFIGHT_BASIC_ATTACK_COST_TICK = new ConcurrentHashMap<>();
    /**
     * Game time until which shouldBlockObviLinAttack refuses a player's attacks. It is set four
     * ticks ahead when an Epic Fight basic attack is cancelled for lack of stamina, and removed
     * once an attack is paid.
     */
    private static final Map<UUID, Long> NO_STAMINA_ATTACK_LOCK_UNTIL = new ConcurrentHashMap<>();
    /**
     * A key marks an ongoing medical treatment; the value records whether Epic Fight mode was on
     * when it began, and only true makes endMedicalTreatmentMode switch the mode back.
     */
    private static final Map<UUID, Boolean> MEDICAL_TREATMENT_ORIGINAL_EPICFIGHT_MODE = new ConcurrentHashMap<>();

    /**
     * Epic Fight event listener objects that already received this class's handlers. Weak keys let
     * a listener and its entry vanish together, and a new patch with a new listener object is
     * registered afresh.
     */
    private static final Map<Object, Boolean> REGISTERED_EPICFIGHT_LISTENERS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Player patches already handled by ensureDefaultEpicFightGuard, whether the grant succeeded
     * or threw, so once a patch is marked the grant logic does not run for it again.
     */
    private static final Map<Object, Boolean> INITIALIZED_EPICFIGHT_GUARD_SKILLS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Epic Fight stamina captured by the before-guard handler, keyed by the damage event object
     * itself and removed by the after-guard handler of the same event. Weak keys drop entries
     * whose event never reached the second handler.
     */
    private static final Map<Object, Float> EPICFIGHT_PRE_GUARD_STAMINA = Collections.synchronizedMap(new WeakHashMap<>());
    /** Per-mob state of the Epic Fight attack currently being paid for. */
    private static final Map<LivingEntity, EpicFightMobAttackState> EPICFIGHT_MOB_ATTACK_STATES =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Skill ids treated as dodges by exact match; ids outside this set can still qualify through
     * the substring test in isEpicFightDodgeSkill.
     */
    private static final Set<String> KNOWN_EPICFIGHT_DODGE_SKILLS = Set.of(
            "epicfight:roll",
            "epicfight:step",
            "epicfightx:roll",
            "epicfightx:step",
            "efn:efn_dodge",
            "efn:efn_step",
            "efn:murasama_dodge",
            "efn:yamato_step",
            "cdmoveset:bstep",
            "cdmoveset:yamato_step",
            "cdmoveset:ex_yamato_step",
            "wom:ender_step",
            "wom:shadow_step",
            "wom:precise_roll",
            "wom:ender_obscuris",
            "wom:dodge_master",
            "wom:punishment_kick",
            "wom:time_travel",
            "wom:ravager_force",
            "wom:ravanger_force",
            "wom:bull_charge"
    );

    // ParCool API.
    private static Method parcoolStaminaGet;
    /**
     * The three ParCool handles are set or cleared together by initParCoolReflection, and
     * mirrorParCool runs only when all three are present.
     */
    private static Method parcoolGetMaxValue;
    private static Method parcoolSetValue;
    /**
     * Resolved lazily on the first ParCool tick event rather than at registration. It is volatile
     * so the double-checked lookup in parCoolActionIsDoing publishes the handle to other threads.
     */
    private static volatile MethodHandle parcoolActionIsDoing;

    // Paraglider API.
    private static Method paragliderStaminaGet;
    /**
     * tickParaglider needs all four Paraglider handles and does nothing while any of them is null.
     */
    private static Method paragliderStaminaValue;
    private static Method paragliderMaxStamina;
    private static Method paragliderSetStamina;

    // Epic Fight API.
    private static Capability<Object> epicFightEntityCapability;
    /**
     * Player-patch methods looked up with getDeclaredMethod, so each must be declared on
     * PlayerPatch itself. A failed lookup stops initEpicFightReflection and leaves the handles
     * after it null.
     */
    private static Method epicFightGetMaxStamina;
    private static Method epicFightGetStamina;
    private static Method epicFightSetStamina;
    private static Method epicFightIsEpicFightMode;
    private static Method epicFightToVanillaMode;
    private static Method epicFightToEpicFightMode;
    private static Method epicFightGetHoldingSkill;
    private static Method epicFightGetLastChargingTick;
    private static Method epicFightResetHolding;
    private static Method epicFightGetEventListener;
    /**
     * The patch's original field, read to get the entity that an Epic Fight patch, goal or event
     * belongs to.
     */
    private static Field epicFightPatchOriginal;
    private static Method epicFightAddEventListener;
    private static Method epicFightSkillConsumeSetAmount;
    private static Method epicFightModifyDamageGetBaseDamage;
    private static Method epicFightModifyDamageAttachValueModifier;
    private static Method epicFightValueModifierSetter;
    private static Class<?> epicFightLivingEntityPatchClass;
    private static Class<?> epicFightPlayerPatchClass;
    private static Class<?> epicFightAttackAnimationClass;
    private static Class<?> epicFightAssetAccessorClass;
    /**
     * The patch's animator field plus the lookups that find the attack animation an animator is
     * playing and how far into it the entity is.
     */
    private static Field epicFightAnimator;
    private static Method epicFightFindAttackAnimation;
    private static Method epicFightAnimationPlayerGetElapsedTime;
    private static Method epicFightAnimationPlayerGetRealAnimation;
    private static Method epicFightAssetAccessorGet;
    private static Method epicFightAnimatorStopPlaying;
    /**
     * Attack phase array and its six per-phase timestamps, read by attackVulnerability and
     * validated in the order start, antic, preDelay, contact, recovery, end.
     */
    private static Field epicFightAttackAnimationPhases;
    private static Field epicFightPhaseStart;
    private static Field epicFightPhaseAntic;
    private static Field epicFightPhasePreDelay;
    private static Field epicFightPhaseContact;
    private static Field epicFightPhaseRecovery;
    private static Field epicFightPhaseEnd;
    /**
     * Static event-type constants passed to addEventListener; ensureEpicFightListeners skips the
     * handler for any constant that is null.
     */
    private static Object epicFightSkillConsumeEventType;
    private static Object epicFightBasicAttackEventType;
    private static Object epicFightTakeDamageAttackEventType;
    private static Object epicFightModifyDamageEventType;
    /**
     * Goal and behavior-queue fields. The last five are all set or all null after
     * initEpicFightCombatBehaviorReflection, and resetEpicFightBehaviorQueue needs every one of
     * them.
     */
    private static Field epicFightAnimatedAttackGoalMobPatch;
    private static Field epicFightAnimatedAttackGoalCombatBehaviors;
    private static Field epicFightCombatBehaviorsCurrentPointer;
    private static Field epicFightCombatBehaviorsSeriesList;
    private static Field epicFightBehaviorSeriesNextPointer;
    private static Field epicFightBehaviorSeriesLoopFinished;
    /**
     * Static GUARD skill and GUARD slot fields, plus the handles used to learn, equip and sync the
     * default guard skill; ensureDefaultEpicFightGuard treats the packet and send handles as
     * optional.
     */
    private static Field epicFightDefaultGuardSkill;
    private static Field epicFightGuardSkillSlot;
    private static MethodHandle epicFightGetSkillCapability;
    private static MethodHandle epicFightHasLearnedSkill;
    private static MethodHandle epicFightAddLearnedSkill;
    private static MethodHandle epicFightGetSkillContainerFor;
    private static MethodHandle epicFightContainerGetSkill;
    private static MethodHandle epicFightContainerSetSkill;
    private static MethodHandle epicFightCreateLocalSkillSync;
    private static MethodHandle epicFightCreateRemoteSkillSync;
    private static MethodHandle epicFightAddLearnedSkillPacket;
    private static MethodHandle epicFightSendToPlayer;
    private static MethodHandle epicFightSendToTrackingPlayers;

    /**
     * Holds only static members; the private constructor keeps the class from being instantiated
     * outside itself.
     */
    private ExternalStaminaCompat() {
    }

    /**
     * Epic Fight reflection is resolved first, regardless of ENABLE_EXTERNAL_STAMINA_COMPAT,
     * because the guard, mode, medical and mob-attack hooks use those handles too. Paraglider and
     * ParCool setup happens only with the external compat flag on. ParCool events are registered
     * only when the direct bridge is chosen, so with Paraglider loaded and preferred as the bus,
     * ParCool actions are not charged by this class.
     */
    public static void register(IEventBus forgeEventBus) {
        if (CompatManager.isEpicFightLoaded()) {
            initEpicFightReflection();
        }
        if (!ObviLinConfig.ENABLE_EXTERNAL_STAMINA_COMPAT.get()) {
            return;
        }
        if (CompatManager.isParagliderLoaded()) {
            initParagliderReflection();
        }
        if (CompatManager.isParCoolLoaded() && shouldUseDirectParCoolBridge()) {
            registerParCoolEvents(forgeEventBus);
            // Events are registered before the stamina handles are resolved; the event handlers do
            // not use those handles, and mirrorParCool null-checks them before use.
            initParCoolReflection();
        }
    }

    /**
     * Runs on each server tick for each player. Epic Fight listener registration and the default
     * guard grant happen before the creative check, so each player patch gets them. When m_7500_
     * or m_5833_ holds (stored in creative), stamina is kept full and unbroken and all bridging is
     * skipped.
     */
    public static void tickPlayer(ServerPlayer player, IObviLinData data) {
        boolean creative = player.m_7500_() || player.m_5833_();
        Object epicFightPatch = null;
        if (CompatManager.isEpicFightLoaded()) {
            epicFightPatch = epicFightPatch(player);
            ensureEpicFightListeners(epicFightPatch);
            ensureDefaultEpicFightGuard(player, epicFightPatch);
        }
        if (creative) {
            data.initializeIfNeeded(player);
            data.setStamina(data.getMaxStamina());
            data.setBroken(false);
            data.setRecoveryDelayTicks(0);
            return;
        }
        // This runs before the external compat flag check, so forbidden Epic Fight guards are
        // stopped even when stamina bridging is off. A null patch, as when Epic Fight is absent,
        // is ignored by stopEpicFightGuard.
        if (!GuardEligibility.canGuard(player, data)) {
            stopEpicFightGuard(epicFightPatch);
        }
        if (!ObviLinConfig.ENABLE_EXTERNAL_STAMINA_COMPAT.get()) {
            return;
        }
        // When both bridges run, Paraglider goes first and claims any pending dodge cost, which
        // leaves tickEpicFight to fall back to drop import for that tick.
        if (ObviLinConfig.ENABLE_PARAGLIDER_STAMINA_COMPAT.get() && CompatManager.isParagliderLoaded()) {
            tickParaglider(player, data);
        }
        // Skipped while Epic Fight stamina is routed through Paraglider, where tickParaglider
        // already accounts for it.
        if (ObviLinConfig.ENABLE_EPICFIGHT_STAMINA_COMPAT.get() && CompatManager.isEpicFightLoaded()
                && !usesParagliderBusForEpicFight()) {
            tickEpicFight(player, data, epicFightPatch);
        }
        // ParCool's current stamina is never imported here: it is only overwritten with this mod's
        // ratio, when mirroring is on and the direct bridge is in use.
        if (ObviLinConfig.ENABLE_PARCOOL_STAMINA_COMPAT.get()
                && ObviLinConfig.MIRROR_PARCOOL_STAMINA.get() && shouldUseDirectParCoolBridge()) {
            mirrorParCool(player, data);
        }
    }

    /**
     * Switches Epic Fight to vanilla mode for the length of a medical treatment. putIfAbsent keeps
     * the first recorded mode; a repeated call after the switch would read false and would
     * otherwise erase the record that Epic Fight mode must be restored.
     */
    public static void beginMedicalTreatmentMode(ServerPlayer player) {
        if (player == null || !CompatManager.isEpicFightLoaded()
                || epicFightIsEpicFightMode == null || epicFightToVanillaMode == null) {
            return;
        }
        Object patch = epicFightPlayerPatch(player);
        if (patch == null) return;
        try {
            boolean originalEpicFightMode = Boolean.TRUE.equals(epicFightIsEpicFightMode.invoke(patch));
            MEDICAL_TREATMENT_ORIGINAL_EPICFIGHT_MODE.putIfAbsent(player.m_20148_(), originalEpicFightMode);
            if (originalEpicFightMode) epicFightToVanillaMode.invoke(patch, true);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not enter vanilla mode for medical treatment", exception);
        }
    }

    /**
     * Removing the entry both ends treatment tracking and yields the mode to restore; null or
     * false leaves the player in vanilla mode.
     */
    public static void endMedicalTreatmentMode(ServerPlayer player) {
        if (player == null) return;
        Boolean restoreEpicFightMode = MEDICAL_TREATMENT_ORIGINAL_EPICFIGHT_MODE.remove(player.m_20148_());
        if (!Boolean.TRUE.equals(restoreEpicFightMode) || !CompatManager.isEpicFightLoaded()
                || epicFightToEpicFightMode == null) {
            return;
        }
        Object patch = epicFightPlayerPatch(player);
        if (patch == null) return;
        try {
            epicFightToEpicFightMode.invoke(patch, true);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not restore Epic Fight mode after medical treatment", exception);
        }
    }

    /** Keeps Epic Fight in vanilla mode while a medical item is in use. */
    public static void tickMedicalTreatmentMode(ServerPlayer player) {
        // No key means no treatment began through beginMedicalTreatmentMode, so nothing is
        // checked.
        if (player == null || !MEDICAL_TREATMENT_ORIGINAL_EPICFIGHT_MODE.containsKey(player.m_20148_())) return;
        boolean stillTreating = player.m_6117_()
                && player.m_21211_().m_41720_() instanceof MedicalItem;
        // Treatment ends when m_6117_ is false, the used item is not a MedicalItem, m_6084_ is
        // false or m_213877_ is true; endMedicalTreatmentMode then restores Epic Fight mode if it
        // was on.
        if (!stillTreating || !player.m_6084_() || player.m_213877_()) {
            endMedicalTreatmentMode(player);
            return;
        }
        if (!CompatManager.isEpicFightLoaded() || epicFightIsEpicFightMode == null
                || epicFightToVanillaMode == null) {
            return;
        }
        Object patch = epicFightPlayerPatch(player);
        if (patch == null) return;
        try {
            // Vanilla mode is reapplied on each treatment tick, so a switch back to Epic Fight
            // mode during treatment lasts at most until the next call.
            if (Boolean.TRUE.equals(epicFightIsEpicFightMode.invoke(patch))) {
                epicFightToVanillaMode.invoke(patch, true);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not maintain vanilla medical mode", exception);
        }
    }

    /**
     * Drops the record without restoring Epic Fight mode, unlike endMedicalTreatmentMode.
     */
    public static void clearMedicalTreatmentMode(Player player) {
        if (player != null) MEDICAL_TREATMENT_ORIGINAL_EPICFIGHT_MODE.remove(player.m_20148_());
    }

    /**
     * Charges Epic Fight mob attacks once per animation and stops attacks the mob cannot afford.
     */
    public static void tickMob(LivingEntity entity, IObviLinData data) {
        // A player, a world whose f_46443_ is set, any missing handle or a disabled flag also
        // discards the stored state, so a stale prepaid flag cannot keep suppressing the generic
        // attack cost.
        if (entity instanceof Player || entity.m_9236_().f_46443_
                || !CompatManager.isEpicFightLoaded() || !ObviLinConfig.ENABLE_EXTERNAL_STAMINA_COMPAT.get()
                || !ObviLinConfig.ENABLE_EPICFIGHT_STAMINA_COMPAT.get()
                || epicFightEntityCapability == null || epicFightLivingEntityPatchClass == null
                || epicFightAnimator == null || epicFightFindAttackAnimation == null
                || epicFightAttackAnimationClass == null || epicFightAssetAccessorClass == null
                || epicFightAnimationPlayerGetElapsedTime == null
                || epicFightAnimationPlayerGetRealAnimation == null || epicFightAssetAccessorGet == null) {
            EPICFIGHT_MOB_ATTACK_STATES.remove(entity);
            return;
        }
        // A guard stagger blocks attacks on its own, so no attack state is kept.
        if (GuardRecovery.isActive(entity)) {
            EPICFIGHT_MOB_ATTACK_STATES.remove(entity);
            return;
        }
        if (!ObviLinConfig.ENABLE_STAMINA.get()) {
            // With stamina disabled nothing is charged, and no state is left that could mark an
            // attack as paid.
            EPICFIGHT_MOB_ATTACK_STATES.remove(entity);
            return;
        }
        // A Mob with no m_5448_ target and no tracked attack is skipped before any reflection. One
        // that still has tracked state continues, so that state can be cleared once its animation
        // stops.
        if (entity instanceof Mob mob && mob.m_5448_() == null
                && !EPICFIGHT_MOB_ATTACK_STATES.containsKey(entity)) {
            return;
        }
        try {
            Object patch = epicFightEntityPatch(entity, epicFightLivingEntityPatchClass);
            if (patch == null) {
                EPICFIGHT_MOB_ATTACK_STATES.remove(entity);
                return;
            }
            Object animator = epicFightAnimator.get(patch);
            EpicFightPlayingAttack playingAttack = findEpicFightPlayingAttack(animator);
            if (playingAttack == null) {
                EPICFIGHT_MOB_ATTACK_STATES.remove(entity);
                return;
            }

            // The accessor object is the attack's identity; states compare it by reference, not
            // with equals.
            Object attackAnimation = playingAttack.realAnimationAccessor();
            float elapsedTime = floatValue(epicFightAnimationPlayerGetElapsedTime.invoke(playingAttack.animationPlayer()), 0.0F);
            EpicFightMobAttackState state = EPICFIGHT_MOB_ATTACK_STATES.get(entity);
            // The same attack means the same accessor, with elapsed time not moving backwards
            // beyond a 0.0001 tolerance. If the animation restarts, for example from a stored 0.80
            // to 0.05, it counts as a new swing and is charged again.
            boolean sameAttack = state != null && state.attackAnimation == attackAnimation
                    && elapsedTime + 0.0001F >= state.elapsedTime;
            // Already paid: only the elapsed time is advanced, so each animation is charged once.
            if (sameAttack && state.prepaid) {
                state.elapsedTime = elapsedTime;
                return;
            }

            // A non-positive cost stores no state, so the attack is neither charged nor treated as
            // prepaid.
            double cost = epicFightBasicAttackCost(entity);
            if (cost <= 0.0) return;

            data.initializeIfNeeded(entity);
            // A mob with no stamina left has its attack stopped. The state is stored with prepaid
            // false, so shouldSuppressObviLinAttackCost and the goal tick hook do not treat the
            // attack as paid.
            if (data.isBroken() || data.getStamina() <= 0.0) {
                // The animation is stopped on every tick this exhausted path runs, not only on the
                // first.
                if (epicFightAnimatorStopPlaying != null) {
                    epicFightAnimatorStopPlaying.invoke(animator, playingAttack.realAnimationAccessor());
                }
                // Only an empty pool marks the mob broken. The recovery delay is raised only on
                // that transition, and Math.max never shortens a longer delay already set.
                if (data.getStamina() <= 0.0) {
                    boolean newlyBroken = !data.isBroken();
                    data.setBroken(true);
                    if (newlyBroken) {
                        data.setRecoveryDelayTicks(Math.max(data.getRecoveryDelayTicks(),
                                secondsToTicks(ObviLinConfig.BROKEN_RECOVERY_DELAY_SECONDS.get())));
                    }
                }
                // For the same attack the state is reset to unpaid, so the next tick reevaluates
                // it and can charge it if stamina has come back.
                if (!sameAttack) {
                    state = new EpicFightMobAttackState(attackAnimation, elapsedTime);
                    EPICFIGHT_MOB_ATTACK_STATES.put(entity, state);
                } else {
                    state.elapsedTime = elapsedTime;
                    state.prepaid = false;
                }
                return;
            }

            if (!sameAttack) {
                state = new EpicFightMobAttackState(attackAnimation, elapsedTime);
                EPICFIGHT_MOB_ATTACK_STATES.put(entity, state);
            } else {
                state.elapsedTime = elapsedTime;
            }
            // Prepay the attack cost once per animation.
            data.consumeStamina(entity, Math.min(cost, data.getStamina()), false, "EpicFightMobAttack");
            data.setRecoveryDelayTicks(Math.max(data.getRecoveryDelayTicks(),
                    secondsToTicks(ObviLinConfig.ATTACK_RECOVERY_DELAY_SECONDS.get())));
            // Set after charging; shouldSuppressObviLinAttackCost and the goal tick check read
            // this flag.
            state.prepaid = true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // On any reflective failure the state is dropped, so the mob is neither suppressed nor
            // treated as prepaid.
            EPICFIGHT_MOB_ATTACK_STATES.remove(entity);
            ObviLinMod.LOGGER.debug("Iron & Blood could not process Epic Fight mob attack stamina", exception);
        }
    }

    /** Whether the generic attack cost should be skipped because an Epic Fight attack was already paid. */
    public static boolean shouldSuppressObviLinAttackCost(LivingEntity entity) {
        // Players rely on the 40-tick window set by onEpicFightBasicAttack; other entities rely on
        // the per-animation prepaid flag set by tickMob.
        if (entity instanceof Player player) {
            return isActiveUntil(player, SUPPRESS_IRON_BLOOD_ATTACK_COST_UNTIL);
        }
        EpicFightMobAttackState state = EPICFIGHT_MOB_ATTACK_STATES.get(entity);
        return state != null && state.prepaid;
    }

    /**
     * Ignores config flags and stamina. It answers true only for a non-player whose world has
     * f_46443_ unset and whose animator, per findEpicFightPlayingAttack, is playing an
     * AttackAnimation.
     */
    public static boolean isEpicFightMobAttackActive(LivingEntity entity) {
        if (entity == null || entity instanceof Player || entity.m_9236_().f_46443_
                || !CompatManager.isEpicFightLoaded() || epicFightEntityCapability == null
                || epicFightLivingEntityPatchClass == null || epicFightAnimator == null
                || epicFightFindAttackAnimation == null || epicFightAttackAnimationClass == null
                || epicFightAssetAccessorClass == null || epicFightAnimationPlayerGetRealAnimation == null
                || epicFightAssetAccessorGet == null) {
            return false;
        }
        try {
            Object patch = epicFightEntityPatch(entity, epicFightLivingEntityPatchClass);
            if (patch == null) return false;
            Object animator = epicFightAnimator.get(patch);
            return findEpicFightPlayingAttack(animator) != null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not inspect an Epic Fight mob attack", exception);
            return false;
        }
    }

    /**
     * Classifies the current Epic Fight attack phase of an entity as wind-up, recovery or neither.
     */
    public static EpicFightAttackVulnerability attackVulnerability(LivingEntity entity) {
        // Missing handles, a world whose f_46443_ is set, or a missing patch all yield NONE, so
        // callers get a neutral answer instead of an exception.
        if (entity == null || entity.m_9236_().f_46443_ || !CompatManager.isEpicFightLoaded()
                || epicFightEntityCapability == null || epicFightLivingEntityPatchClass == null
                || epicFightAnimator == null || epicFightAnimationPlayerGetElapsedTime == null
                || epicFightAssetAccessorGet == null || epicFightAttackAnimationPhases == null
                || epicFightPhaseStart == null || epicFightPhaseAntic == null
                || epicFightPhasePreDelay == null || epicFightPhaseContact == null
                || epicFightPhaseRecovery == null || epicFightPhaseEnd == null) {
            return EpicFightAttackVulnerability.NONE;
        }
        try {
            Object patch = epicFightEntityPatch(entity, epicFightLivingEntityPatchClass);
            if (patch == null) return EpicFightAttackVulnerability.NONE;
            EpicFightPlayingAttack playing = findEpicFightPlayingAttack(epicFightAnimator.get(patch));
            if (playing == null) return EpicFightAttackVulnerability.NONE;
            Object animation = epicFightAssetAccessorGet.invoke(playing.realAnimationAccessor());
            Object phasesValue = epicFightAttackAnimationPhases.get(animation);
            // The phases value must be a non-empty array; anything else reads as having no
            // vulnerable window.
            if (!(phasesValue instanceof Object[] phases) || phases.length == 0) {
                return EpicFightAttackVulnerability.NONE;
            }
            // The NaN fallback makes a non-numeric elapsed time fail the finite check and return
            // NONE.
            float elapsed = floatValue(epicFightAnimationPlayerGetElapsedTime.invoke(playing.animationPlayer()), Float.NaN);
            if (!Float.isFinite(elapsed)) return EpicFightAttackVulnerability.NONE;
            for (Object phase : phases) {
                if (phase == null) continue;
                float start = epicFightPhaseStart.getFloat(phase);
                float antic = epicFightPhaseAntic.getFloat(phase);
                float preDelay = epicFightPhasePreDelay.getFloat(phase);
                float contact = epicFightPhaseContact.getFloat(phase);
                float recovery = epicFightPhaseRecovery.getFloat(phase);
                float end = epicFightPhaseEnd.getFloat(phase);
                if (!validAttackPhase(start, antic, preDelay, contact, recovery, end)) continue;
                // Each phase covers start up to but excluding end, with a 0.0001 tolerance on both
                // edges; phases that do not contain the elapsed time are skipped.
                if (elapsed + 0.0001F < start || elapsed >= end - 0.0001F) continue;
                // Only the last 35 percent of the antic-to-preDelay span counts as wind-up. With
                // antic 0.2 and preDelay 0.6, committedWindup is 0.2 + 0.4 × 0.65 = 0.46, so an
                // elapsed time of 0.50 returns WINDUP and 0.30 falls through.
                float committedWindup = antic + (preDelay - antic) * 0.65F;
                if (elapsed + 0.0001F >= committedWindup && elapsed < preDelay - 0.0001F) {
                    return EpicFightAttackVulnerability.WINDUP;
                }
                // Recovery spans from contact up to recovery: with contact 0.7 and recovery 0.9,
                // an elapsed time of 0.75 returns RECOVERY.
                if (elapsed + 0.0001F >= contact && elapsed < recovery - 0.0001F) {
                    return EpicFightAttackVulnerability.RECOVERY;
                }
                // The first phase containing the elapsed time decides; a time outside both windows
                // returns NONE without looking at later phases.
                return EpicFightAttackVulnerability.NONE;
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not inspect an Epic Fight attack phase", exception);
        }
        return EpicFightAttackVulnerability.NONE;
    }

    /**
     * Rejects non-finite values, out-of-order timestamps and phases no longer than 0.0001, so
     * attackVulnerability only classifies against well-ordered phases.
     */
    private static boolean validAttackPhase(float start, float antic, float preDelay,
                                            float contact, float recovery, float end) {
        return Float.isFinite(start) && Float.isFinite(antic) && Float.isFinite(preDelay)
                && Float.isFinite(contact) && Float.isFinite(recovery) && Float.isFinite(end)
                && start <= antic && antic <= preDelay && preDelay <= contact
                && contact <= recovery && recovery <= end && end - start > 0.0001F;
    }

    /**
     * Players are left alone here, although interruptAttackAnimation itself also accepts players.
     */
    public static void interruptMobAttackAnimation(LivingEntity entity) {
        if (entity instanceof Player) return;
        interruptAttackAnimation(entity);
    }

    /**
     * findFor is called with the AssetAccessor class and must return a Pair whose first element is
     * the animation player. That player's real animation accessor is kept only when it resolves to
     * an AttackAnimation. The record keeps the player for elapsed time and the accessor for
     * identity and stopPlaying.
     */
    private static EpicFightPlayingAttack findEpicFightPlayingAttack(Object animator)
            throws ReflectiveOperationException {
        if (animator == null) return null;
        Object pairValue = epicFightFindAttackAnimation.invoke(animator, epicFightAssetAccessorClass);
        if (!(pairValue instanceof Pair<?, ?> pair) || pair.getFirst() == null) return null;
        Object realAccessor = epicFightAnimationPlayerGetRealAnimation.invoke(pair.getFirst());
        if (realAccessor == null) return null;
        Object realAnimation = epicFightAssetAccessorGet.invoke(realAccessor);
        if (!epicFightAttackAnimationClass.isInstance(realAnimation)) return null;
        return new EpicFightPlayingAttack(pair.getFirst(), realAccessor);
    }

    /** Stops the Epic Fight attack animation an entity is currently playing. */
    public static void interruptAttackAnimation(LivingEntity entity) {
        if (entity == null || !CompatManager.isEpicFightLoaded() || epicFightEntityCapability == null
                || epicFightLivingEntityPatchClass == null || epicFightAnimator == null
                || epicFightFindAttackAnimation == null || epicFightAttackAnimationClass == null
                || epicFightAssetAccessorClass == null || epicFightAnimationPlayerGetRealAnimation == null
                || epicFightAssetAccessorGet == null || epicFightAnimatorStopPlaying == null) {
            return;
        }
        try {
            // Server players are looked up with the player patch class, other entities with the
            // living-entity patch class.
            Object patch = entity instanceof ServerPlayer player
                    ? epicFightPatch(player)
                    : epicFightEntityPatch(entity, epicFightLivingEntityPatchClass);
            if (patch == null) return;
            Object animator = epicFightAnimator.get(patch);
            EpicFightPlayingAttack playingAttack = findEpicFightPlayingAttack(animator);
            if (playingAttack == null) return;
            // Stops the real animation accessor, the same object tickMob uses as the attack's
            // identity.
            epicFightAnimatorStopPlaying.invoke(animator, playingAttack.realAnimationAccessor());
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not interrupt an exhausted Epic Fight mob attack", exception);
        }
    }

    /** Whether an Epic Fight animated attack goal may not start an attack. */
    public static boolean shouldBlockEpicFightAnimatedAttackStart(Object goal) {
        return shouldBlockEpicFightAnimatedAttack(goal, false);
    }

    /** Whether a running Epic Fight animated attack must stop; prepaid attacks may finish. */
    public static boolean shouldBlockEpicFightAnimatedAttackTick(Object goal) {
        return shouldBlockEpicFightAnimatedAttack(goal, true);
    }

    /**
     * A guard stagger blocks both start and tick. Exhausted stamina also blocks, unless this is a
     * tick check and the mob's current attack is prepaid. A reflective failure returns false,
     * which lets the goal run.
     */
    private static boolean shouldBlockEpicFightAnimatedAttack(
            Object goal, boolean allowPrepaidAttackToFinish) {
        if (goal == null || epicFightAnimatedAttackGoalMobPatch == null
                || epicFightPatchOriginal == null) {
            return false;
        }
        try {
            Object patch = epicFightAnimatedAttackGoalMobPatch.get(goal);
            Object original = patch == null ? null : epicFightPatchOriginal.get(patch);
            if (!(original instanceof LivingEntity entity)) return false;
            boolean guardLocked = GuardRecovery.isActive(entity);
            // Clear the queued behaviors while a guard stagger holds.
            if (guardLocked) resetEpicFightBehaviorQueue(goal);
            boolean staminaLocked = false;
            if (!guardLocked && ObviLinConfig.ENABLE_STAMINA.get()) {
                IObviLinData data = ObviLinCapabilities.get(entity).orElse(null);
                if (data != null) {
                    data.initializeIfNeeded(entity);
                    // Locked when broken or at zero stamina; an entity without data is never
                    // stamina locked.
                    staminaLocked = data.isBroken() || data.getStamina() <= 0.0;
                }
            }
            // A prepaid attack may finish even when stamina has run out.
            if (staminaLocked && allowPrepaidAttackToFinish) {
                EpicFightMobAttackState state = EPICFIGHT_MOB_ATTACK_STATES.get(entity);
                if (state != null && state.prepaid) return false;
            }
            boolean blocked = guardLocked || staminaLocked;
            // Only the stamina lock interrupts the running animation; a guard lock blocks and
            // clears the queue. The prepaid case has already returned, so a paid animation is not
            // cut here.
            if (staminaLocked) interruptAttackAnimation(entity);
            return blocked;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Whether Epic Fight combat behaviors must not run because the entity is in a guard
     * stagger or downed.
     */
    public static boolean shouldBlockEpicFightBehaviorExecution(Object patch) {
        if (patch == null || epicFightPatchOriginal == null) return false;
        try {
            Object original = epicFightPatchOriginal.get(patch);
            if (!(original instanceof LivingEntity entity)) return false;
            // Stamina exhaustion does not block behaviors here.
            return GuardRecovery.isActive(entity) || BodyDownedManager.isDowned(entity);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not inspect an Epic Fight combat behavior", exception);
            return false;
        }
    }

    /** Whether a player is currently unable to attack. */
    public static boolean shouldBlockObviLinAttack(Player player) {
        // Players for whom m_7500_ or m_5833_ holds are never blocked. A guard stagger and the
        // downed state block even when stamina is disabled; the four-tick lock and broken or empty
        // stamina block only with stamina enabled.
        if (player.m_7500_() || player.m_5833_()) return false;
        if (GuardRecovery.isActive(player)) return true;
        if (BodyDownedManager.isDowned(player)) return true;
        if (!ObviLinConfig.ENABLE_STAMINA.get()) return false;
        if (isActiveUntil(player, NO_STAMINA_ATTACK_LOCK_UNTIL)) return true;
        IObviLinData data = ObviLinCapabilities.get(player).orElse(null);
        if (data == null) return false;
        data.initializeIfNeeded(player);
        return data.isBroken() || data.getStamina() <= 0.0;
    }

    /** Whether a player is holding an Epic Fight guard skill. */
    public static boolean isEpicFightWeaponGuarding(LivingEntity entity) {
        // Needs weapon guarding enabled and GuardEligibility to pass. A held Epic Fight skill
        // counts as a guard only when its class lies in Epic Fight's guard skill package, matched
        // by class-name prefix.
        if (!ObviLinConfig.ENABLE_WEAPON_GUARDING.get()) return false;
        if (!(entity instanceof Player player) || !GuardEligibility.canGuard(entity)
                || !CompatManager.isEpicFightLoaded()) return false;
        Object patch = epicFightPlayerPatch(player);
        Object holdingSkill = epicFightHoldingSkill(patch);
        return holdingSkill != null && holdingSkill.getClass().getName()
                .startsWith("yesman.epicfight.skill.guard.");
    }

    /** Stops an Epic Fight guard the player is not allowed to hold. */
    public static void stopForbiddenEpicFightGuard(ServerPlayer player, IObviLinData data) {
        if (player != null && data != null && CompatManager.isEpicFightLoaded()
                && !GuardEligibility.canGuard(player, data)) {
            stopEpicFightGuard(epicFightPatch(player));
        }
    }

    /** Stops any Epic Fight guard the player holds. */
    public static void interruptEpicFightGuard(ServerPlayer player) {
        // Unlike stopForbiddenEpicFightGuard, this stops the guard whatever GuardEligibility says.
        if (player != null && CompatManager.isEpicFightLoaded()) {
            stopEpicFightGuard(epicFightPatch(player));
        }
    }

    /** True while the player holds an Epic Fight guard or is in Epic Fight mode. */
    public static boolean shouldSuppressEpicKnightsBlockingModel(LivingEntity entity) {
        // A missing patch, a missing mode handle or a reflective failure all answer false.
        if (!(entity instanceof Player player) || !CompatManager.isEpicFightLoaded()
                || epicFightIsEpicFightMode == null) {
            return false;
        }
        Object patch = epicFightPlayerPatch(player);
        if (patch == null) {
            return false;
        }
        try {
            Object holdingSkill = epicFightHoldingSkill(patch);
            boolean epicFightGuard = holdingSkill != null
                    && holdingSkill.getClass().getName().startsWith("yesman.epicfight.skill.guard.");
            return epicFightGuard || Boolean.TRUE.equals(epicFightIsEpicFightMode.invoke(patch));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /** Blocks stamina-costing ParCool actions for the given number of ticks. */
    public static void suppressParCoolFor(ServerPlayer player, int ticks) {
        // Ignored while stamina is disabled or for a non-positive count. The deadline is now plus
        // ticks and is inclusive: from game time 100 with 10 ticks, actions stay blocked through
        // 110 and are free at 111. A new call replaces any earlier deadline, even a later one.
        if (!ObviLinConfig.ENABLE_STAMINA.get() || ticks <= 0) return;
        PARCOOL_SUPPRESSED_UNTIL.put(player.m_20148_(), player.m_9236_().m_46467_() + ticks);
    }

    /** Whether other mods' stamina HUDs should be hidden. */
    public static boolean shouldHideExternalStaminaHud() {
        // All three flags are required, so disabling stamina alone shows the external HUDs again.
        return ObviLinConfig.ENABLE_STAMINA.get()
                && ObviLinConfig.ENABLE_EXTERNAL_STAMINA_COMPAT.get()
                && ObviLinConfig.HIDE_EXTERNAL_STAMINA_HUDS.get();
    }

    /**
     * When true, Epic Fight stamina is handled through Paraglider: tickEpicFight is skipped, and
     * onEpicFightSkillConsume records the dodge cost without rewriting Epic Fight's amount.
     */
    private static boolean usesParagliderBusForEpicFight() {
        return ObviLinConfig.ENABLE_PARAGLIDER_STAMINA_COMPAT.get()
                && ObviLinConfig.PREFER_PARAGLIDER_STAMINA_BUS.get()
                && CompatManager.isParagliderLoaded() && CompatManager.isEpicFightParagliderCompatLoaded();
    }

    /**
     * ParCool is bridged directly unless Paraglider is loaded and preferred as the stamina bus.
     */
    private static boolean shouldUseDirectParCoolBridge() {
        return ObviLinConfig.ENABLE_PARCOOL_STAMINA_COMPAT.get()
                && (!ObviLinConfig.PREFER_PARAGLIDER_STAMINA_BUS.get()
                        || !CompatManager.isParagliderLoaded());
    }

    /**
     * Registers the four ParCool action events at HIGHEST priority. Each class is looked up on its
     * own, so a missing one is skipped without affecting the rest.
     */
    private static void registerParCoolEvents(IEventBus bus) {
        if (!ObviLinConfig.ENABLE_PARCOOL_STAMINA_COMPAT.get()) return;
        registerEvent(bus, "com.alrex.parcool.api.unstable.action.ParCoolActionEvent$TryToStartEvent",
                ExternalStaminaCompat::onParCoolTryStart);
        registerEvent(bus, "com.alrex.parcool.api.unstable.action.ParCoolActionEvent$TryToContinueEvent",
                ExternalStaminaCompat::onParCoolTryContinue);
        registerEvent(bus, "com.alrex.parcool.api.unstable.action.ParCoolActionEvent$StartEvent",
                ExternalStaminaCompat::onParCoolStart);
        registerEvent(bus, "com.alrex.parcool.api.unstable.action.ParCoolActionEvent$Tick$Pre",
                ExternalStaminaCompat::onParCoolTick);
    }

    /**
     * The false argument is Forge's receiveCancelled flag, so these handlers do not run for events
     * another listener has already cancelled. A missing class is logged only at debug level.
     */
    private static void registerEvent(IEventBus bus, String className, Consumer<Event> handler) {
        try {
            Class<?> raw = Class.forName(className);
            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) raw;
            bus.addListener(EventPriority.HIGHEST, false, eventType, handler);
        } catch (ClassNotFoundException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not find optional event class {}", className);
        } catch (RuntimeException exception) {
            ObviLinMod.LOGGER.warn("Iron & Blood failed to register optional event listener for {}",
                    className, exception);
        }
    }

    /**
     * Gate run before a ParCool action starts. FastRun availability is checked even with stamina
     * disabled. A start is cancelled while suppressed, broken or short of the scaled cost; a Slide
     * with dodge cost 10, armor multiplier 1 and action multiplier 1.5 needs 10 × 0.5 × 1.5 = 7.5
     * stamina.
     */
    private static void onParCoolTryStart(Event event) {
        Player player = parCoolPlayer(event);
        if (!(player instanceof ServerPlayer serverPlayer) || player.m_9236_().f_46443_
                || player.m_7500_() || player.m_5833_()) return;
        String actionName = parCoolActionName(event);
        if (cancelFastRunWhenUnavailable(event, serverPlayer, actionName)) return;
        if (!ObviLinConfig.ENABLE_STAMINA.get()) return;
        double cost = parCoolStartCost(serverPlayer, actionName);
        if (cost <= 0.0) return;
        ObviLinCapabilities.get(serverPlayer).ifPresent(capability -> {
            IObviLinData data = (IObviLinData) capability;
            data.initializeIfNeeded(serverPlayer);
            if (isParCoolSuppressed(serverPlayer) || data.isBroken()
                    || data.getStamina() < adjustedParCoolCost(cost)) {
                event.setCanceled(true);
            }
        });
    }

    /**
     * Runs while an action wants to continue, and only for cancellable events. Unlike the start
     * check, suppression still cancels an action whose tick cost is zero. Cancelling also calls
     * m_6858_(false) on the player.
     */
    private static void onParCoolTryContinue(Event event) {
        Player player = parCoolPlayer(event);
        if (!(player instanceof ServerPlayer serverPlayer) || player.m_9236_().f_46443_
                || player.m_7500_() || player.m_5833_()
                || !event.isCancelable()) return;
        String actionName = parCoolActionName(event);
        if (cancelFastRunWhenUnavailable(event, serverPlayer, actionName)) return;
        if (!ObviLinConfig.ENABLE_STAMINA.get()) return;
        double cost = parCoolTickCost(serverPlayer, actionName);
        if (cost <= 0.0 && !isParCoolSuppressed(serverPlayer)) return;
        ObviLinCapabilities.get(serverPlayer).ifPresent(capability -> {
            IObviLinData data = (IObviLinData) capability;
            data.initializeIfNeeded(serverPlayer);
            if (isParCoolSuppressed(serverPlayer) || data.isBroken()
                    || data.getStamina() < adjustedParCoolCost(cost)) {
                event.setCanceled(true);
                serverPlayer.m_6858_(false);
            }
        });
    }

    /**
     * Charges the start cost once the action actually starts. The stamina amount is not tested
     * here, since onParCoolTryStart refuses unaffordable starts. Nothing is charged while
     * suppressed.
     */
    private static void onParCoolStart(Event event) {
        Player player = parCoolPlayer(event);
        if (!ObviLinConfig.ENABLE_STAMINA.get() || !(player instanceof ServerPlayer serverPlayer)
                || player.m_9236_().f_46443_ || player.m_7500_()
                || player.m_5833_()) return;

        String actionName = parCoolActionName(event);
        double cost = parCoolStartCost(serverPlayer, actionName);
        if (cost > 0.0 && !isParCoolSuppressed(serverPlayer)) {
            // Goes through consumeObviLinStamina, which applies the ParCool multiplier and passes
            // true for resetRecoveryDelay.
            consumeObviLinStamina(serverPlayer, cost, true,
                    "ParCoolStart:" + actionName);
        }
    }

    /**
     * Per-tick charge for running ParCool actions, applied only while Action#isDoing reports true.
     * Under suppression the event is cancelled where cancellable and m_6858_(false) is called,
     * with nothing charged.
     */
    private static void onParCoolTick(Event event) {
        Player player = parCoolPlayer(event);
        if (!(player instanceof ServerPlayer serverPlayer) || player.m_9236_().f_46443_
                || player.m_7500_() || player.m_5833_()) return;

        Object action = parCoolAction(event);
        if (!parCoolActionIsDoing(action)) return;
        String actionName = parCoolActionName(action);
        if (cancelFastRunWhenUnavailable(event, serverPlayer, actionName)) return;
        if (!ObviLinConfig.ENABLE_STAMINA.get()) return;
        double cost = parCoolTickCost(serverPlayer, actionName);
        if (cost <= 0.0) return;
        if (isParCoolSuppressed(serverPlayer)) {
            // Suppressed: cancel where possible and stop sprinting.
            if (event.isCancelable()) event.setCanceled(true);
            serverPlayer.m_6858_(false);
            return;
        }

        ObviLinCapabilities.get(serverPlayer).ifPresent(capability -> {
            IObviLinData data = (IObviLinData) capability;
            data.initializeIfNeeded(serverPlayer);
            double adjusted = adjustedParCoolCost(cost);
            if (data.isBroken() || data.getStamina() < adjusted) {
                if (event.isCancelable()) event.setCanceled(true);
                serverPlayer.m_6858_(false);
            } else {
                // The cost is already scaled, so it goes to the data directly rather than through
                // consumeObviLinStamina, which would scale it again.
                data.consumeStamina(serverPlayer, adjusted, false, "ParCoolTick:" + actionName);
                // Each paid tick holds recovery off for the active suppression window, so stamina
                // does not regenerate during the action.
                suppressActiveRecovery(data);
            }
        });
    }

    /**
     * Stops ParCool's FastRun while the player cannot sprint: broken or empty stamina,
     * downed, or legs too injured.
     */
    private static boolean cancelFastRunWhenUnavailable(Event event, ServerPlayer player, String actionName) {
        // Returns true when it handled the event, so the caller stops. Any action other than
        // FastRun, or a player without data, returns false and leaves the event alone.
        if (!"FastRun".equals(actionName)) return false;
        IObviLinData data = ObviLinCapabilities.get(player).orElse(null);
        if (data == null) return false;
        data.initializeIfNeeded(player);
        boolean unavailable = data.isBroken() || data.getStamina() <= 0.0
                || BodyDownedManager.isDowned(player, data)
                || BodyDamageManager.isSprintDisabledByLegInjury(data);
        if (!unavailable) return false;
        if (event.isCancelable()) event.setCanceled(true);
        player.m_6858_(false);
        return true;
    }

    /**
     * Delegates with a null source, which selects the three-argument consumeStamina.
     */
    private static void consumeObviLinStamina(ServerPlayer player, double baseCost, boolean resetRecoveryDelay) {
        consumeObviLinStamina(player, baseCost, resetRecoveryDelay, null);
    }

    /**
     * Skips players for whom m_7500_ or m_5833_ holds, scales by the ParCool multiplier and
     * ignores non-positive results, then holds off recovery for the active suppression window.
     */
    private static void consumeObviLinStamina(ServerPlayer player, double baseCost, boolean resetRecoveryDelay,
                                                String source) {
        if (!ObviLinConfig.ENABLE_STAMINA.get() || player.m_7500_()
                || player.m_5833_()) {
            return;
        }
        double cost = adjustedParCoolCost(baseCost);
        if (cost <= 0.0) return;
        ObviLinCapabilities.get(player).ifPresent(capability -> {
            IObviLinData data = (IObviLinData) capability;
            if (source == null || source.isBlank()) {
                data.consumeStamina(player, cost, resetRecoveryDelay);
            } else {
                data.consumeStamina(player, cost, resetRecoveryDelay, source);
            }
            suppressActiveRecovery(data);
        });
    }

    /**
     * Negative costs clamp to zero before scaling: 4 with multiplier 1.5 gives 6, and -2 gives 0.
     */
    private static double adjustedParCoolCost(double cost) {
        return Math.max(0.0, cost) * ObviLinConfig.PARCOOL_ACTION_COST_MULTIPLIER.get();
    }

    /**
     * Same inclusive, lazily cleared deadline rule as isActiveUntil, applied to
     * PARCOOL_SUPPRESSED_UNTIL.
     */
    private static boolean isParCoolSuppressed(ServerPlayer player) {
        Long until = PARCOOL_SUPPRESSED_UNTIL.get(player.m_20148_());
        if (until == null) return false;
        if (player.m_9236_().m_46467_() > until) {
            PARCOOL_SUPPRESSED_UNTIL.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    /**
     * Active while the world's game time is at most the stored deadline. The first check after it
     * passes removes the entry.
     */
    private static boolean isActiveUntil(Player player, Map<UUID, Long> expirations) {
        Long until = expirations.get(player.m_20148_());
        if (until == null) return false;
        if (player.m_9236_().m_46467_() > until) {
            expirations.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    /**
     * Start costs derive from the jump and dodge costs, scaled by armor weight. With jump cost 4
     * and armor multiplier 1.25, Vault costs 5 and WallJump 7.5. Dodge uses the step multiplier,
     * Slide costs half the dodge cost, and unknown names cost nothing.
     */
    private static double parCoolStartCost(Player player, String actionName) {
        if (actionName == null) return 0.0;
        double jump = ObviLinConfig.JUMP_STAMINA_COST.get()
                * ArmorWeightResolver.jumpStaminaCostMultiplier(player);
        double dodge = ObviLinConfig.DODGE_STAMINA_COST.get()
                * ArmorWeightResolver.dodgeStaminaCostMultiplier(player);
        double step = dodge * ObviLinConfig.DODGE_STEP_STAMINA_MULTIPLIER.get();
        return switch (actionName) {
            case "Vault", "Tap" -> jump;
            case "WallJump", "JumpFromBar", "CatLeap", "ClimbUp", "VerticalWallRun" -> jump * 1.5;
            case "ChargeJump" -> jump;
            case "Flipping", "Roll" -> dodge;
            case "Dodge" -> step;
            case "Slide" -> dodge * 0.5;
            default -> 0.0;
        };
    }

    /** Per-tick stamina cost of a running ParCool action. */
    private static double parCoolTickCost(Player player, String actionName) {
        if (actionName == null) return 0.0;
        // Per-second config rates are divided by 20 ticks: a FastRun rate of 6 with armor
        // multiplier 1 costs 0.3 per tick. Holding and riding actions are listed explicitly at
        // zero, the same as unknown names.
        double movementMultiplier = ArmorWeightResolver.sprintStaminaCostMultiplier(player);
        return switch (actionName) {
            case "FastRun" -> ObviLinConfig.PARCOOL_FAST_RUN_COST_PER_SECOND.get()
                    * movementMultiplier / 20.0;
            case "FastSwim" -> ObviLinConfig.PARCOOL_FAST_SWIM_COST_PER_SECOND.get()
                    * movementMultiplier / 20.0;
            case "HorizontalWallRun", "VerticalWallRun" ->
                    ObviLinConfig.PARCOOL_WALL_RUN_COST_PER_SECOND.get() * movementMultiplier / 20.0;
            case "Slide" -> ObviLinConfig.PARCOOL_SLIDE_COST_PER_SECOND.get()
                    * movementMultiplier / 20.0;
            case "ClingToCliff", "HangDown", "WallSlide", "ClimbPoles", "RideZipline" -> 0.0;
            default -> 0.0;
        };
    }

    /**
     * ParCool events are read through public no-arg getters; a missing method or a non-player
     * result gives null, which the handlers treat as nothing to do.
     */
    private static Player parCoolPlayer(Event event) {
        Object value = invokeNoArg(event, "getPlayer");
        return value instanceof Player player ? player : null;
    }

    private static String parCoolActionName(Event event) {
        return parCoolActionName(parCoolAction(event));
    }

    private static Object parCoolAction(Event event) {
        return invokeNoArg(event, "getAction");
    }

    /**
     * The action's simple class name is what the cost switches and the FastRun check compare
     * against.
     */
    private static String parCoolActionName(Object action) {
        if (action == null) return null;
        return action.getClass().getSimpleName();
    }

    /** Calls ParCool's Action#isDoing through a lazily cached method handle. */
    private static boolean parCoolActionIsDoing(Object action) {
        // Double-checked locking: the volatile field is read without the lock, then again under
        // it, so the handle is resolved once. The Action class is loaded without initialization
        // through the action's own class loader. Throwable is caught because MethodHandle.invoke
        // declares it; any failure reads as not doing, and an unresolved handle is retried on the
        // next call.
        if (action == null) return false;
        try {
            MethodHandle handle = parcoolActionIsDoing;
            if (handle == null) {
                synchronized (ExternalStaminaCompat.class) {
                    handle = parcoolActionIsDoing;
                    if (handle == null) {
                        Class<?> actionClass = Class.forName("com.alrex.parcool.common.action.Action",
                                false, action.getClass().getClassLoader());
                        handle = MethodHandles.publicLookup().findVirtual(actionClass, "isDoing",
                                MethodType.methodType(boolean.class));
                        parcoolActionIsDoing = handle;
                    }
                }
            }
            return (boolean) handle.invoke(action);
        } catch (Throwable exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not query ParCool Action#isDoing", exception);
            return false;
        }
    }

    /**
     * Uses getMethod, so only public methods, inherited ones included, are found. Reflective
     * failures are logged at debug level and return null, which callers treat as absent.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) return null;
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood optional compat reflection failed on {}.{}",
                    target.getClass().getName(), methodName);
            return null;
        }
    }

    /**
     * Clears all three handles first and again on failure, so mirrorParCool sees either all of
     * them or none.
     */
    private static void initParCoolReflection() {
        parcoolStaminaGet = null;
        parcoolGetMaxValue = null;
        parcoolSetValue = null;
        try {
            Class<?> staminaClass = Class.forName("com.alrex.parcool.common.capability.IStamina");
            parcoolStaminaGet = staminaClass.getMethod("get", Player.class);
            parcoolGetMaxValue = staminaClass.getMethod("getActualMaxStamina");
            parcoolSetValue = staminaClass.getMethod("set", int.class);
        } catch (ReflectiveOperationException exception) {
            parcoolStaminaGet = null;
            parcoolGetMaxValue = null;
            parcoolSetValue = null;
            ObviLinMod.LOGGER.warn("Iron & Blood could not initialize ParCool stamina bridge", exception);
        }
    }

    /**
     * tickParaglider needs all four methods; if a later lookup fails, earlier ones stay assigned,
     * but the null check keeps the bridge idle.
     */
    private static void initParagliderReflection() {
        try {
            Class<?> staminaClass = Class.forName("tictim.paraglider.api.stamina.Stamina");
            paragliderStaminaGet = staminaClass.getMethod("get", Player.class);
            paragliderStaminaValue = staminaClass.getMethod("stamina");
            paragliderMaxStamina = staminaClass.getMethod("maxStamina");
            paragliderSetStamina = staminaClass.getMethod("setStamina", int.class);
        } catch (ReflectiveOperationException exception) {
            ObviLinMod.LOGGER.warn("Iron & Blood could not initialize Paraglider stamina bridge", exception);
        }
    }

    /**
     * Each tick a pending dodge cost is charged first; otherwise a drop since the last synced
     * value is imported in proportion to Paraglider's maximum. Example: last 800, now 650 and max
     * 1000 give 0.15, which with this mod's max of 100 and multiplier 1 imports 15. The get method
     * is invoked statically with the player.
     */
    private static void tickParaglider(ServerPlayer player, IObviLinData data) {
        if (paragliderStaminaGet == null || paragliderStaminaValue == null
                || paragliderMaxStamina == null || paragliderSetStamina == null) return;
        try {
            Object stamina = paragliderStaminaGet.invoke(null, player);
            if (stamina == null) {
                LAST_PARAGLIDER_SYNC.remove(player.m_20148_());
                return;
            }
            int max = (Integer) paragliderMaxStamina.invoke(stamina);
            int current = (Integer) paragliderStaminaValue.invoke(stamina);
            if (max <= 0) {
                LAST_PARAGLIDER_SYNC.remove(player.m_20148_());
                return;
            }
            UUID id = player.m_20148_();
            Integer lastSynced = LAST_PARAGLIDER_SYNC.get(id);

            Double normalizedCost = takePendingExternalCost(player);
            if (normalizedCost != null) {
                data.consumeStamina(player, normalizedCost, true);
                suppressActiveRecovery(data);
            } else if (lastSynced != null && current < lastSynced) {
                // Fallback: import drains that did not report a concrete cost.
                double consumedRatio = (lastSynced - current) / (double) max;
                double importedCost = consumedRatio * data.getMaxStamina()
                        * ObviLinConfig.PARAGLIDER_IMPORTED_COST_MULTIPLIER.get();
                if (importedCost > 0.0) {
                    data.consumeStamina(player, importedCost, true);
                    suppressActiveRecovery(data);
                }
            }

            // When mirroring, the written value becomes the new baseline, so only drains after
            // this write are imported next tick. Example: 60 of 100 stamina with a Paraglider max
            // of 1000 writes 600.
            if (ObviLinConfig.MIRROR_PARAGLIDER_STAMINA.get()) {
                int mirrored = (int) Math.round(Mth.m_14008_(data.getStamina() / data.getMaxStamina(), 0.0, 1.0) * max);
                paragliderSetStamina.invoke(stamina, mirrored);
                LAST_PARAGLIDER_SYNC.put(id, mirrored);
            } else {
                // Without mirroring the value read becomes the baseline; rises are never imported,
                // since only drops are charged.
                LAST_PARAGLIDER_SYNC.put(id, current);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood Paraglider stamina bridge failed", exception);
        }
    }

    /**
     * Overwrites ParCool's stamina with this mod's clamped ratio times ParCool's maximum, rounded:
     * 37.5 of 100 with a maximum of 2000 writes 750. A missing stamina object or a non-positive
     * maximum leaves ParCool untouched.
     */
    private static void mirrorParCool(ServerPlayer player, IObviLinData data) {
        if (parcoolStaminaGet == null || parcoolGetMaxValue == null || parcoolSetValue == null) return;
        try {
            Object stamina = parcoolStaminaGet.invoke(null, player);
            if (stamina == null) return;
            int max = (Integer) parcoolGetMaxValue.invoke(stamina);
            if (max <= 0) return;
            int mirrored = (int) Math.round(Mth.m_14008_(data.getStamina() / data.getMaxStamina(), 0.0, 1.0) * max);
            parcoolSetValue.invoke(stamina, mirrored);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood ParCool stamina mirror failed", exception);
        }
    }

    /**
     * All lookups share one try block, so the first missing class or member aborts the rest and
     * leaves later handles null; features that need those handles then stay idle through their
     * null checks. The behavior-queue and guard lookups catch their own failures and do not abort
     * this method.
     */
    private static void initEpicFightReflection() {
        try {
            Class<?> capabilitiesClass = Class.forName("yesman.epicfight.world.capabilities.EpicFightCapabilities");
            epicFightEntityCapability = entityCapability(capabilitiesClass);
            epicFightPlayerPatchClass = Class.forName("yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch");
            epicFightGetMaxStamina = epicFightPlayerPatchClass.getDeclaredMethod("getMaxStamina");
            epicFightGetStamina = epicFightPlayerPatchClass.getDeclaredMethod("getStamina");
            epicFightSetStamina = epicFightPlayerPatchClass.getDeclaredMethod("setStamina", float.class);
            epicFightIsEpicFightMode = epicFightPlayerPatchClass.getDeclaredMethod("isEpicFightMode");
            epicFightToVanillaMode = epicFightPlayerPatchClass.getDeclaredMethod(
                    "toVanillaMode", boolean.class);
            epicFightToEpicFightMode = epicFightPlayerPatchClass.getDeclaredMethod(
                    "toEpicFightMode", boolean.class);
            epicFightGetHoldingSkill = epicFightPlayerPatchClass.getDeclaredMethod("getHoldingSkill");
            epicFightGetLastChargingTick = epicFightPlayerPatchClass.getDeclaredMethod("getLastChargingTick");
            epicFightResetHolding = epicFightPlayerPatchClass.getDeclaredMethod("resetHolding");
            epicFightGetEventListener = epicFightPlayerPatchClass.getDeclaredMethod("getEventListener");

            Class<?> entityPatchClass = Class.forName("yesman.epicfight.world.capabilities.entitypatch.EntityPatch");
            // accessibleField opens private fields; original, animator and phases are read
            // directly from Epic Fight objects.
            epicFightPatchOriginal = accessibleField(entityPatchClass, "original");
            epicFightLivingEntityPatchClass = Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch");
            Class<?> serverAnimatorClass = Class.forName("yesman.epicfight.api.animation.ServerAnimator");
            epicFightAttackAnimationClass = Class.forName("yesman.epicfight.api.animation.types.AttackAnimation");
            Class<?> animationPlayerClass = Class.forName("yesman.epicfight.api.animation.AnimationPlayer");
            epicFightAssetAccessorClass = Class.forName("yesman.epicfight.api.asset.AssetAccessor");
            epicFightAnimator = accessibleField(epicFightLivingEntityPatchClass, "animator");
            // findFor takes a Class argument; findEpicFightPlayingAttack passes the AssetAccessor
            // class.
            epicFightFindAttackAnimation = serverAnimatorClass.getMethod("findFor",
                    Class.class);
            epicFightAnimationPlayerGetElapsedTime = animationPlayerClass.getMethod("getElapsedTime");
            epicFightAnimationPlayerGetRealAnimation = animationPlayerClass.getMethod("getRealAnimation");
            epicFightAssetAccessorGet = epicFightAssetAccessorClass.getMethod("get");
            epicFightAnimatorStopPlaying = serverAnimatorClass.getMethod("stopPlaying",
                    epicFightAssetAccessorClass);
            Class<?> attackPhaseClass = Class.forName(
                    "yesman.epicfight.api.animation.types.AttackAnimation$Phase");
            epicFightAttackAnimationPhases = accessibleField(epicFightAttackAnimationClass, "phases");
            epicFightPhaseStart = accessibleField(attackPhaseClass, "start");
            epicFightPhaseAntic = accessibleField(attackPhaseClass, "antic");
            epicFightPhasePreDelay = accessibleField(attackPhaseClass, "preDelay");
            epicFightPhaseContact = accessibleField(attackPhaseClass, "contact");
            epicFightPhaseRecovery = accessibleField(attackPhaseClass, "recovery");
            epicFightPhaseEnd = accessibleField(attackPhaseClass, "end");

            Class<?> animatedAttackGoalClass = Class.forName(
                    "yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal");
            epicFightAnimatedAttackGoalMobPatch = accessibleField(animatedAttackGoalClass, "mobpatch");
            initEpicFightCombatBehaviorReflection(animatedAttackGoalClass);
            Class<?> playerEventListenerClass = Class.forName("yesman.epicfight.world.entity.eventlistener.PlayerEventListener");
            Class<?> eventTypeClass = Class.forName("yesman.epicfight.world.entity.eventlistener.PlayerEventListener$EventType");
            // Listener registration signature: event type, listener id, handler and priority.
            epicFightAddEventListener = playerEventListenerClass.getMethod("addEventListener",
                    eventTypeClass, UUID.class, Consumer.class, int.class);
            // The four event-type constants are static fields, read once here.
            epicFightSkillConsumeEventType = eventTypeClass.getField("SKILL_CONSUME_EVENT").get(null);
            epicFightBasicAttackEventType = eventTypeClass.getField("BASIC_ATTACK_EVENT").get(null);
            epicFightTakeDamageAttackEventType = eventTypeClass.getField("TAKE_DAMAGE_EVENT_ATTACK").get(null);
            epicFightModifyDamageEventType = eventTypeClass.getField("MODIFY_DAMAGE_EVENT").get(null);

            Class<?> skillConsumeEventClass = Class.forName("yesman.epicfight.world.entity.eventlistener.SkillConsumeEvent");
            epicFightSkillConsumeSetAmount = skillConsumeEventClass.getMethod("setAmount", float.class);
            Class<?> modifyDamageEventClass = Class.forName(
                    "yesman.epicfight.world.entity.eventlistener.ModifyBaseDamageEvent");
            Class<?> valueModifierClass = Class.forName("yesman.epicfight.api.utils.math.ValueModifier");
            epicFightModifyDamageGetBaseDamage = modifyDamageEventClass.getMethod("getBaseDamage");
            epicFightModifyDamageAttachValueModifier = modifyDamageEventClass.getMethod(
                    "attachValueModifier", valueModifierClass);
            // setter is static, so onEpicFightModifyDamage invokes it with a null target.
            epicFightValueModifierSetter = valueModifierClass.getMethod("setter", float.class);
            // Reached only after every earlier lookup in this method succeeded.
            initEpicFightGuardReflection();
        } catch (ReflectiveOperationException exception) {
            ObviLinMod.LOGGER.warn("Iron & Blood could not initialize Epic Fight stamina bridge", exception);
        }
    }

    /**
     * Classes are loaded without initialization through this class's loader, and handles come from
     * the public lookup, so only public members resolve. LinkageError is caught as well, and a
     * failure partway leaves earlier handles set; ensureDefaultEpicFightGuard checks the ones it
     * requires.
     */
    private static void initEpicFightGuardReflection() {
        try {
            ClassLoader loader = ExternalStaminaCompat.class.getClassLoader();
            Class<?> skillClass = Class.forName("yesman.epicfight.skill.Skill", false, loader);
            Class<?> skillSlotClass = Class.forName("yesman.epicfight.skill.SkillSlot", false, loader);
            Class<?> skillContainerClass = Class.forName("yesman.epicfight.skill.SkillContainer", false, loader);
            Class<?> capabilitySkillClass = Class.forName(
                    "yesman.epicfight.world.capabilities.skill.CapabilitySkill", false, loader);
            Class<?> epicFightSkillsClass = Class.forName(
                    "yesman.epicfight.gameasset.EpicFightSkills", false, loader);
            Class<?> skillSlotsClass = Class.forName("yesman.epicfight.skill.SkillSlots", false, loader);
            Class<?> addLearnedPacketClass = Class.forName(
                    "yesman.epicfight.network.server.SPAddLearnedSkill", false, loader);
            Class<?> networkManagerClass = Class.forName(
                    "yesman.epicfight.network.EpicFightNetworkManager", false, loader);
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();

            // The GUARD fields are only located here; their static values are read at grant time.
            epicFightDefaultGuardSkill = epicFightSkillsClass.getDeclaredField("GUARD");
            epicFightGuardSkillSlot = skillSlotsClass.getDeclaredField("GUARD");
            epicFightGetSkillCapability = lookup.findVirtual(epicFightPlayerPatchClass,
                    "getSkillCapability", MethodType.methodType(capabilitySkillClass));
            epicFightHasLearnedSkill = lookup.findVirtual(capabilitySkillClass,
                    "hasLearned", MethodType.methodType(boolean.class, skillClass));
            epicFightAddLearnedSkill = lookup.findVirtual(capabilitySkillClass,
                    "addLearnedSkill", MethodType.methodType(void.class, skillClass));
            epicFightGetSkillContainerFor = lookup.findVirtual(capabilitySkillClass,
                    "getSkillContainerFor", MethodType.methodType(skillContainerClass, skillSlotClass));
            epicFightContainerGetSkill = lookup.findVirtual(skillContainerClass,
                    "getSkill", MethodType.methodType(skillClass));
            epicFightContainerSetSkill = lookup.findVirtual(skillContainerClass,
                    "setSkill", MethodType.methodType(boolean.class, skillClass));
            epicFightCreateLocalSkillSync = lookup.findVirtual(skillContainerClass,
                    "createSyncPacketToLocalPlayer", MethodType.methodType(Class.forName(
                            "yesman.epicfight.network.server.SPChangeSkill", false, loader)));
            epicFightCreateRemoteSkillSync = lookup.findVirtual(skillContainerClass,
                    "createSyncPacketToRemotePlayer", MethodType.methodType(Class.forName(
                            "yesman.epicfight.network.server.SPSetRemotePlayerSkill", false, loader)));
            epicFightAddLearnedSkillPacket = lookup.findConstructor(addLearnedPacketClass,
                    MethodType.methodType(void.class, String[].class));
            // Both send methods take a packet, a target and an Object varargs array, which callers
            // fill with an empty array.
            epicFightSendToPlayer = lookup.findStatic(networkManagerClass, "sendToPlayer",
                    MethodType.methodType(void.class, Object.class, ServerPlayer.class, Object[].class));
            epicFightSendToTrackingPlayers = lookup.findStatic(networkManagerClass,
                    "sendToAllPlayerTrackingThisEntity",
                    MethodType.methodType(void.class, Object.class, Entity.class, Object[].class));
        } catch (ReflectiveOperationException | LinkageError exception) {
            ObviLinMod.LOGGER.warn("Iron & Blood could not initialize the Epic Fight default Guard bridge",
                    exception);
        }
    }

    /**
     * Runs each tick but does its work once per patch object. It teaches the default Guard skill
     * if unknown, and equips it only into an empty guard slot, so a chosen guard is never
     * replaced. A null skill, slot, capability or container, or a refused setSkill, returns
     * without marking the patch, so the next tick tries again.
     */
    private static void ensureDefaultEpicFightGuard(ServerPlayer player, Object patch) {
        if (patch == null || INITIALIZED_EPICFIGHT_GUARD_SKILLS.containsKey(patch)
                || epicFightDefaultGuardSkill == null || epicFightGuardSkillSlot == null
                || epicFightGetSkillCapability == null || epicFightHasLearnedSkill == null
                || epicFightAddLearnedSkill == null || epicFightGetSkillContainerFor == null
                || epicFightContainerGetSkill == null || epicFightContainerSetSkill == null) {
            return;
        }
        try {
            Object guardSkill = epicFightDefaultGuardSkill.get(null);
            Object guardSlot = epicFightGuardSkillSlot.get(null);
            if (guardSkill == null || guardSlot == null) return;

            Object skillCapability = epicFightGetSkillCapability.invoke(patch);
            if (skillCapability == null) return;
            Object guardContainer = epicFightGetSkillContainerFor.invoke(skillCapability, guardSlot);
            if (guardContainer == null) return;

            // newlyLearned records whether the skill had to be taught, which also decides the
            // debug log at the end.
            boolean newlyLearned = !(boolean) epicFightHasLearnedSkill.invoke(skillCapability, guardSkill);
            if (newlyLearned) {
                epicFightAddLearnedSkill.invoke(skillCapability, guardSkill);
                // The learned-skill packet carries the skill id string and goes only to the
                // player, and only when both its handles resolved.
                if (epicFightAddLearnedSkillPacket != null && epicFightSendToPlayer != null) {
                    Object learnedPacket = epicFightAddLearnedSkillPacket.invoke(
                            (Object) new String[]{"epicfight:guard"});
                    epicFightSendToPlayer.invoke(learnedPacket, player, new Object[0]);
                }
            }

            Object equippedSkill = epicFightContainerGetSkill.invoke(guardContainer);
            if (equippedSkill == null) {
                boolean equipped = (boolean) epicFightContainerSetSkill.invoke(guardContainer, guardSkill);
                if (!equipped) return;
                // Sync the equipped Guard to the player and to the players tracking them.
                if (epicFightCreateLocalSkillSync != null && epicFightSendToPlayer != null) {
                    Object localPacket = epicFightCreateLocalSkillSync.invoke(guardContainer);
                    epicFightSendToPlayer.invoke(localPacket, player, new Object[0]);
                }
                if (epicFightCreateRemoteSkillSync != null && epicFightSendToTrackingPlayers != null) {
                    Object remotePacket = epicFightCreateRemoteSkillSync.invoke(guardContainer);
                    epicFightSendToTrackingPlayers.invoke(remotePacket, player, new Object[0]);
                }
            }
            // Marked once the grant path has finished, whether or not anything changed.
            INITIALIZED_EPICFIGHT_GUARD_SKILLS.put(patch, Boolean.TRUE);
            if (newlyLearned || equippedSkill == null) {
                ObviLinMod.LOGGER.debug("Granted Epic Fight Guard to {}",
                        player.m_36316_().getName());
            }
        } catch (Throwable exception) {
            // A thrown failure also marks the patch, so the error is logged once per patch rather
            // than every tick.
            ObviLinMod.LOGGER.warn("Iron & Blood could not grant Epic Fight Guard to {}",
                    player.m_36316_().getName(), exception);
            INITIALIZED_EPICFIGHT_GUARD_SKILLS.put(patch, Boolean.TRUE);
        }
    }

    /**
     * CAPABILITY_ENTITY must be a Forge Capability; any other type aborts Epic Fight
     * initialization through the thrown ReflectiveOperationException.
     */
    @SuppressWarnings("unchecked")
    private static Capability<Object> entityCapability(Class<?> capabilitiesClass) throws ReflectiveOperationException {
        Object capability = capabilitiesClass.getField("CAPABILITY_ENTITY").get(null);
        if (capability instanceof Capability<?> forgeCapability) return (Capability<Object>) forgeCapability;
        throw new ReflectiveOperationException("Epic Fight CAPABILITY_ENTITY has an unexpected type");
    }

    /**
     * Returns the entity's Epic Fight patch only if it is an instance of the expected class; a
     * null expected class accepts any patch.
     */
    private static Object epicFightEntityPatch(Entity entity, Class<?> expectedPatchClass) {
        if (entity == null || epicFightEntityCapability == null) return null;
        Object patch = entity.getCapability(epicFightEntityCapability).orElse(null);
        return patch != null && (expectedPatchClass == null || expectedPatchClass.isInstance(patch))
                ? patch : null;
    }

    /**
     * All five behavior-queue fields are set together or all reset to null, so
     * resetEpicFightBehaviorQueue sees a complete set or none. Failures are logged at debug level
     * and do not stop initEpicFightReflection.
     */
    private static void initEpicFightCombatBehaviorReflection(Class<?> animatedAttackGoalClass) {
        try {
            Class<?> combatBehaviorsClass = Class.forName(
                    "yesman.epicfight.world.entity.ai.goal.CombatBehaviors");
            Class<?> behaviorSeriesClass = Class.forName(
                    "yesman.epicfight.world.entity.ai.goal.CombatBehaviors$BehaviorSeries");
            epicFightAnimatedAttackGoalCombatBehaviors = accessibleField(
                    animatedAttackGoalClass, "combatBehaviors");
            epicFightCombatBehaviorsCurrentPointer = accessibleField(
                    combatBehaviorsClass, "currentBehaviorPointer");
            epicFightCombatBehaviorsSeriesList = accessibleField(
                    combatBehaviorsClass, "behaviorSeriesList");
            epicFightBehaviorSeriesNextPointer = accessibleField(
                    behaviorSeriesClass, "nextBehaviorPointer");
            epicFightBehaviorSeriesLoopFinished = accessibleField(
                    behaviorSeriesClass, "loopFinished");
        } catch (ReflectiveOperationException | RuntimeException exception) {
            epicFightAnimatedAttackGoalCombatBehaviors = null;
            epicFightCombatBehaviorsCurrentPointer = null;
            epicFightCombatBehaviorsSeriesList = null;
            epicFightBehaviorSeriesNextPointer = null;
            epicFightBehaviorSeriesLoopFinished = null;
            ObviLinMod.LOGGER.debug("Iron & Blood could not initialize the Epic Fight behavior reset bridge",
                    exception);
        }
    }

    /**
     * Rewinds the goal's combat behaviors: the current pointer goes to -1, and every series
     * returns to next pointer 0 with loopFinished false. A non-iterable series list leaves only
     * the current pointer reset.
     */
    private static void resetEpicFightBehaviorQueue(Object goal) {
        if (epicFightAnimatedAttackGoalCombatBehaviors == null
                || epicFightCombatBehaviorsCurrentPointer == null
                || epicFightCombatBehaviorsSeriesList == null
                || epicFightBehaviorSeriesNextPointer == null
                || epicFightBehaviorSeriesLoopFinished == null) {
            return;
        }
        try {
            Object combatBehaviors = epicFightAnimatedAttackGoalCombatBehaviors.get(goal);
            if (combatBehaviors == null) return;
            epicFightCombatBehaviorsCurrentPointer.setInt(combatBehaviors, -1);
            Object seriesValue = epicFightCombatBehaviorsSeriesList.get(combatBehaviors);
            if (!(seriesValue instanceof Iterable<?> behaviorSeries)) return;
            for (Object series : behaviorSeries) {
                epicFightBehaviorSeriesNextPointer.setInt(series, 0);
                epicFightBehaviorSeriesLoopFinished.setBoolean(series, false);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not clear a locked Epic Fight behavior queue", exception);
        }
    }

    /**
     * Same lookup as epicFightPlayerPatch, typed for server players.
     */
    private static Object epicFightPatch(ServerPlayer player) {
        return epicFightEntityPatch(player, epicFightPlayerPatchClass);
    }

    private static Object epicFightPlayerPatch(Player player) {
        return epicFightEntityPatch(player, epicFightPlayerPatchClass);
    }

    /**
     * Null when no skill is held, the handle is missing or the call fails.
     */
    private static Object epicFightHoldingSkill(Object patch) {
        if (patch == null || epicFightGetHoldingSkill == null) return null;
        try {
            return epicFightGetHoldingSkill.invoke(patch);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Called on every player tick, but putIfAbsent on the weak map makes registration happen once
     * per listener object. The entry is added before the handlers, so a failure while adding them
     * is not retried for that listener. All handlers share EPICFIGHT_LISTENER_ID; the before-guard
     * and after-guard handlers sit at priorities 2 and -1 on the same damage event and pass
     * stamina through EPICFIGHT_PRE_GUARD_STAMINA.
     */
    private static void ensureEpicFightListeners(Object patch) {
        if (patch == null || epicFightGetEventListener == null || epicFightAddEventListener == null
                || (epicFightSkillConsumeEventType == null && epicFightBasicAttackEventType == null
                && epicFightTakeDamageAttackEventType == null
                && epicFightModifyDamageEventType == null)) return;
        try {
            Object eventListener = epicFightGetEventListener.invoke(patch);
            if (eventListener == null
                    || REGISTERED_EPICFIGHT_LISTENERS.putIfAbsent(eventListener, Boolean.TRUE) != null) return;
            if (epicFightSkillConsumeEventType != null) {
                Consumer<Object> skillConsumeHandler = ExternalStaminaCompat::onEpicFightSkillConsume;
                epicFightAddEventListener.invoke(eventListener,
                        epicFightSkillConsumeEventType, EPICFIGHT_LISTENER_ID, skillConsumeHandler, 1_000);
            }
            if (epicFightBasicAttackEventType != null) {
                Consumer<Object> basicAttackHandler = ExternalStaminaCompat::onEpicFightBasicAttack;
                epicFightAddEventListener.invoke(eventListener,
                        epicFightBasicAttackEventType, EPICFIGHT_LISTENER_ID, basicAttackHandler, 1_000);
            }
            if (epicFightTakeDamageAttackEventType != null) {
                Consumer<Object> beforeGuardHandler = ExternalStaminaCompat::onEpicFightBeforeGuard;
                Consumer<Object> afterGuardHandler = ExternalStaminaCompat::onEpicFightAfterGuard;
                epicFightAddEventListener.invoke(eventListener,
                        epicFightTakeDamageAttackEventType, EPICFIGHT_LISTENER_ID, beforeGuardHandler, 2);
                epicFightAddEventListener.invoke(eventListener,
                        epicFightTakeDamageAttackEventType, EPICFIGHT_LISTENER_ID, afterGuardHandler, -1);
            }
            if (epicFightModifyDamageEventType != null) {
                Consumer<Object> zeroPowerDamageHandler = ExternalStaminaCompat::onEpicFightModifyDamage;
                epicFightAddEventListener.invoke(eventListener,
                        epicFightModifyDamageEventType, EPICFIGHT_LISTENER_ID, zeroPowerDamageHandler, 1_000);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood failed to register Epic Fight stamina listener", exception);
        }
    }

    /**
     * Charges a player's Epic Fight basic attack, and a guard stagger cancels it even with stamina
     * disabled. Charges are deduplicated: with the last charge at tick 100, an event at 101 is
     * free and one at 102 is charged. The stored tick moves only on an actual charge.
     */
    private static void onEpicFightBasicAttack(Object event) {
        if (!ObviLinConfig.ENABLE_EXTERNAL_STAMINA_COMPAT.get()
                || !ObviLinConfig.ENABLE_EPICFIGHT_STAMINA_COMPAT.get()) return;
        ServerPlayer player = epicFightEventPlayer(event);
        if (player == null || player.m_9236_().f_46443_ || player.m_7500_()
                || player.m_5833_()) {
            return;
        }
        if (GuardRecovery.isActive(player)) {
            cancelEpicFightEvent(event);
            return;
        }
        if (!ObviLinConfig.ENABLE_STAMINA.get()) return;

        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        Long last = LAST_EPICFIGHT_BASIC_ATTACK_COST_TICK.get(id);
        // Charge at most once within consecutive ticks.
        if (last != null && now - last <= 1L) return;

        double cost = epicFightBasicAttackCost(player);
        if (cost <= 0.0) return;
        ObviLinCapabilities.get(player).ifPresent(capability -> {
            IObviLinData data = (IObviLinData) capability;
            data.initializeIfNeeded(player);
            // Exhausted: the attack is cancelled, m_6858_(false) is called, a four-tick lock is
            // set on the server and sent to the client as AttackLockPacket, and any playing attack
            // animation is stopped.
            if (data.isBroken() || data.getStamina() <= 0.0) {
                cancelEpicFightEvent(event);
                player.m_6858_(false);
                NO_STAMINA_ATTACK_LOCK_UNTIL.put(id, now + 4L);
                ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new AttackLockPacket(4));
                interruptAttackAnimation(player);
                return;
            }
            // Capped at the remaining stamina, and the recovery delay is only ever raised by this
            // step, never shortened.
            data.consumeStamina(player, Math.min(cost, data.getStamina()), false, "EpicFightBasicAttack");
            data.setRecoveryDelayTicks(Math.max(data.getRecoveryDelayTicks(),
                    secondsToTicks(ObviLinConfig.ATTACK_RECOVERY_DELAY_SECONDS.get())));
            LAST_EPICFIGHT_BASIC_ATTACK_COST_TICK.put(id, now);
            // Skip the generic attack cost for the next 40 ticks.
            SUPPRESS_IRON_BLOOD_ATTACK_COST_UNTIL.put(id, now + 40L);
            // Paying clears any lock left from an earlier exhausted attempt.
            NO_STAMINA_ATTACK_LOCK_UNTIL.remove(id);
        });
    }

    /**
     * Turns an Epic Fight dodge into this mod's dodge cost. The cost is not charged here; it is
     * stored as pending and charged by the next Paraglider or Epic Fight bridge tick. Unless
     * Paraglider carries Epic Fight stamina, the event's amount is rescaled to the same fraction
     * of Epic Fight's maximum.
     */
    private static void onEpicFightSkillConsume(Object event) {
        if (!ObviLinConfig.ENABLE_STAMINA.get() || !ObviLinConfig.ENABLE_EXTERNAL_STAMINA_COMPAT.get()
                || !ObviLinConfig.ENABLE_EPICFIGHT_STAMINA_COMPAT.get()) return;

        // Only dodge-like skills paying with stamina are normalized.
        Object skill = invokeNoArg(event, "getSkill");
        String skillId = registryName(skill);
        // A null resource type counts as stamina; a skill without a registry name yields an empty
        // id and fails the dodge test.
        if (!isEpicFightDodgeSkill(skillId) || !isStaminaResource(event)) return;

        ServerPlayer player = epicFightEventPlayer(event);
        if (player == null || player.m_7500_() || player.m_5833_()) return;

        double normalizedCost = epicFightDodgeStaminaCost(player, skillId);
        rememberPendingExternalCost(player, normalizedCost);
        if (usesParagliderBusForEpicFight()) return;

        Object patch = invokeNoArg(event, "getPlayerPatch");
        float epicMax = floatValue(invokeNoArg(patch, "getMaxStamina"), 0.0F);
        if (epicMax <= 0.0F || epicFightSkillConsumeSetAmount == null) return;

        double ironMax = playerObviLinMaxStamina(player);
        // Example: a cost of 12 with this mod's max of 100 and an Epic Fight max of 15 sets 12 /
        // 100 × 15 = 1.8. The divisor is at least 1, so a tiny or zero max cannot inflate the
        // amount.
        float epicAmount = (float) (normalizedCost / Math.max(1.0, ironMax) * epicMax);
        try {
            epicFightSkillConsumeSetAmount.invoke(event, epicAmount);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood failed to normalize Epic Fight dodge stamina", exception);
        }
    }

    /**
     * Stops the guard of an ineligible server player and records nothing. Otherwise it stores the
     * Epic Fight stamina under the event, so the after-guard handler can tell whether Epic Fight
     * spent any; non-finite readings are not stored.
     */
    private static void onEpicFightBeforeGuard(Object event) {
        if (!ObviLinConfig.ENABLE_WEAPON_GUARDING.get()) return;
        Object patch = invokeNoArg(event, "getPlayerPatch");
        Object original = invokeNoArg(patch, "getOriginal");
        if (original instanceof ServerPlayer player && !GuardEligibility.canGuard(player)) {
            stopEpicFightGuard(patch);
            return;
        }
        float stamina = floatValue(invokeNoArg(patch, "getStamina"), Float.NaN);
        if (Float.isFinite(stamina)) {
            EPICFIGHT_PRE_GUARD_STAMINA.put(event, stamina);
        }
    }

    /** Rejects an Epic Fight guard against arrows unless it was raised within the last 6 ticks. */
    public static boolean shouldRejectEpicFightProjectileGuard(Object event) {
        Object sourceValue = invokeNoArg(event, "getDamageSource");
        // Only hits whose m_7640_ is an AbstractArrow are considered; anything else is never
        // rejected.
        if (!(sourceValue instanceof DamageSource source)
                || !(source.m_7640_() instanceof AbstractArrow)) return false;
        Object patch = invokeNoArg(event, "getPlayerPatch");
        Object original = invokeNoArg(patch, "getOriginal");
        // A defender that is not a server player is rejected, and so is a missing charging-tick
        // handle or a reflective failure.
        if (!(original instanceof ServerPlayer player)) return true;
        if (epicFightGetLastChargingTick == null) return true;
        try {
            int guardStartedAt = ((Number) epicFightGetLastChargingTick.invoke(patch)).intValue();
            // The window is measured in f_19797_ counts: a guard raised at 500 with a hit at 505
            // gives 5 and is allowed, while a hit at 507 gives 7 and is rejected. Math.max clamps
            // a start later than the counter to zero.
            int elapsedTicks = Math.max(0, player.f_19797_ - guardStartedAt);
            return elapsedTicks > 6;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.warn("Iron & Blood could not read the Epic Fight projectile guard window",
                    exception);
            return true;
        }
    }

    /** Whether the player's Epic Fight guard was raised within the last 6 ticks. */
    public static boolean isWithinEpicFightPerfectGuardWindow(ServerPlayer player) {
        // Needs a held skill of any kind. Failures answer false, the opposite default to
        // shouldRejectEpicFightProjectileGuard.
        if (player == null || epicFightGetLastChargingTick == null) return false;
        Object patch = epicFightPatch(player);
        if (patch == null || epicFightHoldingSkill(patch) == null) return false;
        try {
            int guardStartedAt = ((Number) epicFightGetLastChargingTick.invoke(patch)).intValue();
            return Math.max(0, player.f_19797_ - guardStartedAt) <= 6;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Uses the same six-tick window as melee guards.
     */
    public static boolean isWithinEpicFightPerfectProjectileGuardWindow(ServerPlayer player) {
        return isWithinEpicFightPerfectGuardWindow(player);
    }

    /**
     * Sets the base damage of a zero-power Epic Fight weapon contact to one and marks the contact.
     */
    private static void onEpicFightModifyDamage(Object event) {
        if (epicFightModifyDamageGetBaseDamage == null
                || epicFightModifyDamageAttachValueModifier == null
                || epicFightValueModifierSetter == null) {
            return;
        }
        ServerPlayer player = epicFightEventPlayer(event);
        if (player == null) return;
        try {
            float baseDamage = ((Number) epicFightModifyDamageGetBaseDamage.invoke(event)).floatValue();
            // ZeroPowerContact decides whether the base damage qualifies. The attached setter
            // replaces the base damage with 1, and the mark lets onEpicFightAfterGuard find a
            // pending contact with this player as attacker.
            if (!ZeroPowerContact.shouldPromoteEpicFightContact(player, baseDamage)) return;
            Object setter = epicFightValueModifierSetter.invoke(null, 1.0F);
            epicFightModifyDamageAttachValueModifier.invoke(event, setter);
            ZeroPowerContact.mark(player);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not promote a zero-power Epic Fight weapon contact",
                    exception);
        }
    }

    /**
     * Resets holding only for skills in Epic Fight's guard package; other held skills are left
     * running.
     */
    private static void stopEpicFightGuard(Object patch) {
        if (patch == null || epicFightResetHolding == null) return;
        Object holdingSkill = epicFightHoldingSkill(patch);
        if (holdingSkill == null
                || !holdingSkill.getClass().getName().startsWith("yesman.epicfight.skill.guard.")) return;
        try {
            epicFightResetHolding.invoke(patch);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not stop a forbidden Epic Fight guard", exception);
        }
    }

    /** Applies Iron & Blood guard stamina, feedback and counters after Epic Fight blocks an attack. */
    private static void onEpicFightAfterGuard(Object event) {
        // Taken first, so the stored value is cleared even when guarding is disabled or the result
        // is not BLOCKED.
        Float staminaBefore = EPICFIGHT_PRE_GUARD_STAMINA.remove(event);
        if (!ObviLinConfig.ENABLE_WEAPON_GUARDING.get()) return;
        Object result = invokeNoArg(event, "getResult");
        // The result is matched by its string form.
        if (result == null || !"BLOCKED".equals(result.toString())) return;

        Object patch = invokeNoArg(event, "getPlayerPatch");
        Object original = invokeNoArg(patch, "getOriginal");
        float staminaAfter = floatValue(invokeNoArg(patch, "getStamina"), Float.NaN);

        Object sourceValue = invokeNoArg(event, "getDamageSource");
        DamageSource source = sourceValue instanceof DamageSource damageSource ? damageSource : null;

        // A block is perfect when Epic Fight reported a parry, or when a server-player defender is
        // inside the six-tick window and the source is known.
        boolean perfect = Boolean.TRUE.equals(invokeNoArg(event, "isParried"))
                || original instanceof ServerPlayer player
                && (source != null && isWithinEpicFightPerfectGuardWindow(player));
        LivingEntity attacker = source != null && source.m_7639_() instanceof LivingEntity living
                ? living : null;

        boolean creativeDefender = original instanceof ServerPlayer defendingPlayer
                && defendingPlayer.m_7500_();
        // Epic Fight itself spent stamina when its value fell by more than 1e-5 between the two
        // guard hooks.
        boolean nativeStaminaConsumed = staminaBefore != null && Float.isFinite(staminaAfter)
                && staminaAfter < staminaBefore - 1.0E-5F;

        float guardedDamage = floatValue(invokeNoArg(event, "getDamage"), 0.0F);
        boolean obviLinStaminaConsumed = false;
        // Defenders for whom m_7500_ holds skip this mod's guard stamina.
        if (!creativeDefender && original instanceof ServerPlayer defendingPlayer && source != null) {
            obviLinStaminaConsumed = CommonForgeEvents.applyExternalEpicFightGuardStamina(
                    attacker, defendingPlayer, source, guardedDamage);
            if (obviLinStaminaConsumed) {
                // Record the current Epic Fight stamina so the next bridge tick does not
                // import this cost again.
                if (Float.isFinite(staminaAfter)) {
                    LAST_EPICFIGHT_SYNC.put(defendingPlayer.m_20148_(), staminaAfter);
                }
                if (attacker != null && ZeroPowerContact.isPending(attacker)) {
                    ZeroPowerContact.consume(attacker);
                }
            }
        }

        // Fallback for a pending zero-power contact that no stamina path has consumed.
        boolean fallbackProcessed = false;
        // The fallback runs only for a non-perfect block where neither stamina path charged
        // anything.
        if (!creativeDefender && !perfect && !nativeStaminaConsumed && !obviLinStaminaConsumed
                && original instanceof ServerPlayer defendingPlayer
                && source != null && attacker != null && ZeroPowerContact.isPending(attacker)) {
            fallbackProcessed = CommonForgeEvents.processExternalZeroPowerGuardContact(
                    attacker, defendingPlayer, source);
        }

        // A block that no path confirmed gets no sound, stagger or exposure, and a
        // fallback-processed contact returns before the feedback below.
        boolean completeBlock = creativeDefender || perfect || nativeStaminaConsumed
                || obviLinStaminaConsumed || fallbackProcessed;
        if (!completeBlock) return;
        if (fallbackProcessed) return;

        if (original instanceof ServerPlayer defendingPlayer && source != null) {
            CommonForgeEvents.playExternalBlockFeedback(attacker, defendingPlayer, source, perfect);
        }
        if (original instanceof ServerPlayer defendingPlayer) {
            // Pitch is 0.75 plus half of m_188501_()'s value; volume comes from CommonForgeEvents
            // for this source, even a null one.
            float pitch = 0.75F + defendingPlayer.m_217043_().m_188501_() * 0.5F;
            float volume = CommonForgeEvents.resolveExternalBlockSoundVolume(source);
            defendingPlayer.m_9236_().m_5594_(null, defendingPlayer.m_20183_(),
                    perfect ? ObviLinSounds.PERFECT_GUARD.get()
                            : ObviLinSounds.WEAPON_BLOCK.get(),
                    SoundSource.PLAYERS, volume, pitch);
        }
        // The defender never staggers or exposes itself.
        if (source != null && attacker != null && attacker != original) {
            // Only a hit delivered directly by the attacker staggers it.
            if (source.m_7640_() == null || source.m_7640_() == attacker) {
                GuardRecovery.applyTo(attacker, perfect);
            }
            // Exposure is skipped when disabled, while the stagger above still applies.
            if (!ObviLinConfig.ENABLE_EXPOSED.get()) {
                return;
            }
            (perfect ? CounterExposedType.PERFECT_BLOCK : CounterExposedType.WEAPON_GUARD)
                    .applyTo(attacker, original instanceof LivingEntity defender ? defender : null);
        }
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, not inherited ones;
     * setAccessible opens private ones.
     */
    private static Field accessibleField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * With m_41619_ true on the main-hand stack, the cost is a base of 3 scaled by armor and the
     * Epic Fight multiplier. Otherwise the category's normal cost is multiplied by the weapon
     * weight, attack speed and armor factors, and by 1.8 in the air. Example: 4 × 1.2 × 1.0 × 1.1
     * × 1.8 = 9.504, then times the config multiplier.
     */
    private static double epicFightBasicAttackCost(LivingEntity entity) {
        ItemStack weapon = entity.m_21205_();
        if (weapon.m_41619_()) {
            return 3.0 * ArmorWeightResolver.attackStaminaCostMultiplier(entity)
                    * ObviLinConfig.EPICFIGHT_BASIC_ATTACK_COST_MULTIPLIER.get();
        }
        WeaponStats stats = WeaponStatsResolver.resolve(weapon, 1.0F);
        WeaponCategory category = stats.category();
        double cost = category.normalAttackStaminaCost();
        cost *= category.weaponWeightAttackMultiplier();
        cost *= attackSpeedStaminaMultiplier(entity, category);
        cost *= ArmorWeightResolver.attackStaminaCostMultiplier(entity);
        if (isAirborneAttack(entity)) {
            cost *= 1.8;
        }
        return cost * ObviLinConfig.EPICFIGHT_BASIC_ATTACK_COST_MULTIPLIER.get();
    }

    /**
     * Bows, crossbows, a disabled correction, an empty hand or a weapon without main-hand
     * attack-speed modifiers give 1. Otherwise (reference / actual) raised to the config exponent
     * is clamped to min and max: reference 1.6, actual speed 0.8 and exponent 1 give 2.0, capped
     * to 1.5 if that is the max.
     */
    private static double attackSpeedStaminaMultiplier(LivingEntity entity, WeaponCategory category) {
        if (!ObviLinConfig.ENABLE_ATTACK_SPEED_STAMINA_CORRECTION.get()
                || category == WeaponCategory.BOW || category == WeaponCategory.CROSSBOW) {
            return 1.0;
        }
        ItemStack weapon = entity.m_21205_();
        if (weapon.m_41619_()) return 1.0;
        Collection<AttributeModifier> attackSpeedModifiers = weapon
                .m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22283_);
        // Weapons without attack-speed modifiers keep the base cost.
        if (attackSpeedModifiers.isEmpty()) return 1.0;

        double actualAttackSpeed = entity.m_21133_(Attributes.f_22283_);
        // A non-positive attack speed would make the ratio undefined, so it takes the maximum
        // multiplier.
        if (actualAttackSpeed <= 0.0) {
            return ObviLinConfig.ATTACK_SPEED_STAMINA_MAX_MULTIPLIER.get();
        }

        // The reference is floored at 0.1, and max is raised to min if configured lower, so the
        // clamp range is never inverted.
        double reference = Math.max(0.1, category.referenceAttackSpeed());
        double raw = Math.pow(reference / actualAttackSpeed,
                ObviLinConfig.ATTACK_SPEED_STAMINA_EXPONENT.get());
        double min = ObviLinConfig.ATTACK_SPEED_STAMINA_MIN_MULTIPLIER.get();
        double max = Math.max(min, ObviLinConfig.ATTACK_SPEED_STAMINA_MAX_MULTIPLIER.get());
        return Mth.m_14008_(raw, min, max);
    }

    /** Airborne means not on the ground, not riding and not in water. */
    private static boolean isAirborneAttack(LivingEntity entity) {
        return !entity.m_20096_() && !entity.m_20159_() && !entity.m_20069_();
    }

    /**
     * Uses the event's public setCanceled(boolean); events without it are logged at debug level
     * and left uncancelled.
     */
    private static void cancelEpicFightEvent(Object event) {
        try {
            event.getClass().getMethod("setCanceled", boolean.class).invoke(event, true);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not cancel optional Epic Fight event {}",
                    event.getClass().getName());
        }
    }

    /**
     * Events without getResourceType count as paid with stamina.
     */
    private static boolean isStaminaResource(Object event) {
        Object resource = invokeNoArg(event, "getResourceType");
        return resource == null || "STAMINA".equals(resource.toString());
    }

    /**
     * An empty string stands for no skill or no registry name, which isEpicFightDodgeSkill
     * rejects.
     */
    private static String registryName(Object skill) {
        Object registryName = skill == null ? null : invokeNoArg(skill, "getRegistryName");
        return registryName == null ? "" : registryName.toString();
    }

    /**
     * Exact ids come first, then a case-sensitive substring test on the part after the first
     * colon: example:quick_dash qualifies through dash, while an id with Dash in capitals
     * qualifies only if listed.
     */
    private static boolean isEpicFightDodgeSkill(String skillId) {
        if (skillId == null || skillId.isBlank()) return false;
        if (KNOWN_EPICFIGHT_DODGE_SKILLS.contains(skillId)) return true;
        String path = skillId.contains(":") ? skillId.substring(skillId.indexOf(':') + 1) : skillId;
        return path.contains("dodge") || path.contains("roll") || path.contains("step")
                || path.contains("evade") || path.contains("dash") || path.contains("blink");
    }

    /**
     * Iron & Blood stamina cost of an Epic Fight dodge skill, scaled by the kind of move.
     */
    private static double epicFightDodgeStaminaCost(ServerPlayer player, String skillId) {
        double roll = ObviLinConfig.DODGE_STAMINA_COST.get()
                * ArmorWeightResolver.dodgeStaminaCostMultiplier(player);
        if (skillId == null || skillId.isBlank()) return roll;
        // The path after the first colon, lowercased; an id without a colon is kept whole, since
        // indexOf gives -1.
        String path = skillId.substring(skillId.indexOf(':') + 1).toLowerCase(Locale.ROOT);
        // The first matching group wins, so order matters. efn:yamato_step contains both yamato
        // and step and gets the special-dash multiplier, cdmoveset:bstep gets the step multiplier,
        // and epicfight:roll matches nothing and pays the plain roll cost.
        if (containsAny(path, "bull_charge", "ravager_force", "ravanger_force", "charge")) {
            return roll * ObviLinConfig.DODGE_CHARGE_STAMINA_MULTIPLIER.get();
        }
        if (containsAny(path, "dodge_attack", "dodgeattack", "dodgeslash", "dodgepursuit",
                "dash_attack", "dashattack")) {
            return roll * ObviLinConfig.DODGE_ATTACK_STAMINA_MULTIPLIER.get();
        }
        if (containsAny(path, "yamato", "murasama", "wolf_dodge", "ender", "shadow",
                "obscuris", "time_travel", "teleport", "blink", "dash")) {
            return roll * ObviLinConfig.DODGE_SPECIAL_DASH_STAMINA_MULTIPLIER.get();
        }
        if (containsAny(path, "step", "bstep", "sidestep", "backstep")) {
            return roll * ObviLinConfig.DODGE_STEP_STAMINA_MULTIPLIER.get();
        }
        return roll;
    }

    /**
     * A plain case-sensitive contains on each part, stopping at the first hit.
     */
    private static boolean containsAny(String value, String... parts) {
        for (String part : parts) {
            if (value.contains(part)) return true;
        }
        return false;
    }

    /**
     * Reads the event's player patch and that patch's original entity; only server players are
     * returned.
     */
    private static ServerPlayer epicFightEventPlayer(Object event) {
        Object patch = invokeNoArg(event, "getPlayerPatch");
        if (patch == null || epicFightPatchOriginal == null) return null;
        try {
            Object original = epicFightPatchOriginal.get(patch);
            return original instanceof ServerPlayer player ? player : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Falls back to the configured base maximum when the player has no data; the one-element array
     * lets the lambda write the result.
     */
    private static double playerObviLinMaxStamina(ServerPlayer player) {
        double[] value = {ObviLinConfig.PLAYER_BASE_MAX_STAMINA.get()};
        ObviLinCapabilities.get(player).ifPresent(capability -> {
            IObviLinData data = capability;
            data.initializeIfNeeded(player);
            value[0] = data.getMaxStamina();
        });
        return value[0];
    }

    /**
     * A new cost replaces any unclaimed one and is clamped at zero. Remembered at game time 200,
     * it expires at 204 and can still be taken at 204.
     */
    private static void rememberPendingExternalCost(ServerPlayer player, double cost) {
        // The cost stays claimable for four game ticks.
        long expires = player.m_9236_().m_46467_() + 4L;
        PENDING_EXTERNAL_COSTS.put(player.m_20148_(), new PendingExternalCost(Math.max(0.0, cost), expires));
    }

    /**
     * One-shot: a claimed or expired entry is removed, so a dodge is charged at most once across
     * both bridge ticks. At 205 the example above returns null.
     */
    private static Double takePendingExternalCost(ServerPlayer player) {
        PendingExternalCost pending = PENDING_EXTERNAL_COSTS.get(player.m_20148_());
        if (pending == null) return null;
        if (player.m_9236_().m_46467_() > pending.expiresGameTime()) {
            PENDING_EXTERNAL_COSTS.remove(player.m_20148_());
            return null;
        }
        PENDING_EXTERNAL_COSTS.remove(player.m_20148_());
        return pending.cost();
    }

    /**
     * Raises the recovery delay to the active suppression window but never shortens a longer
     * delay.
     */
    private static void suppressActiveRecovery(IObviLinData data) {
        data.setRecoveryDelayTicks(Math.max(data.getRecoveryDelayTicks(),
                secondsToTicks(ObviLinConfig.ACTIVE_STAMINA_RECOVERY_SUPPRESSION_SECONDS.get())));
    }

    /**
     * Seconds times 20, passed through Mth.m_14165_ and never below zero; 0.5 seconds gives 10
     * ticks.
     */
    private static int secondsToTicks(double seconds) {
        return Math.max(0, Mth.m_14165_(seconds * 20.0));
    }

    /**
     * Non-numbers, null included, take the fallback.
     */
    private static float floatValue(Object value, float fallback) {
        return value instanceof Number number ? number.floatValue() : fallback;
    }

    /** Iron & Blood's own weapon guard is used unless the player is in Epic Fight mode. */
    public static boolean shouldUseNativeWeaponGuard(Player player) {
        // Without Epic Fight this returns true even for null. With Epic Fight, null returns false,
        // and any other player gets true only outside Epic Fight mode.
        if (!CompatManager.isEpicFightLoaded()) return true;
        if (player == null) return false;
        return !isEpicFightMode(player);
    }

    /** Whether the player is in Epic Fight mode; false when Epic Fight is unavailable. */
    public static boolean isEpicFightMode(Player player) {
        // A missing handle, a missing patch or a failed call all answer false.
        if (player == null || !CompatManager.isEpicFightLoaded()
                || epicFightEntityCapability == null || epicFightIsEpicFightMode == null) return false;
        try {
            Object patch = epicFightPlayerPatch(player);
            return patch != null && Boolean.TRUE.equals(epicFightIsEpicFightMode.invoke(patch));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Same shape as tickParaglider, with float stamina. A pending dodge cost is charged first;
     * otherwise drops larger than 0.001 are imported, but only while Epic Fight stamina is not
     * mirrored. Example: last 15.0, now 12.0 and max 15 give 0.2 of this mod's max, 20 of 100
     * before the import multiplier. A non-positive max returns without touching the baseline or
     * the pending cost.
     */
    private static void tickEpicFight(ServerPlayer player, IObviLinData data, Object patch) {
        if (epicFightEntityCapability == null || epicFightGetMaxStamina == null
                || epicFightGetStamina == null || epicFightSetStamina == null) return;
        try {
            if (patch == null) {
                LAST_EPICFIGHT_SYNC.remove(player.m_20148_());
                return;
            }
            float max = (Float) epicFightGetMaxStamina.invoke(patch);
            float current = (Float) epicFightGetStamina.invoke(patch);
            if (max <= 0.0F) return;
            UUID id = player.m_20148_();
            Float lastSynced = LAST_EPICFIGHT_SYNC.get(id);

            Double normalizedCost = takePendingExternalCost(player);
            if (normalizedCost != null) {
                data.consumeStamina(player, normalizedCost, true);
                suppressActiveRecovery(data);
            } else if (!ObviLinConfig.MIRROR_EPICFIGHT_STAMINA.get()
                    && lastSynced != null && current + 0.001F < lastSynced) {
                // Fallback: import drains that did not report a concrete cost.
                double consumedRatio = (lastSynced - current) / max;
                double importedCost = consumedRatio * data.getMaxStamina()
                        * ObviLinConfig.EPICFIGHT_IMPORTED_COST_MULTIPLIER.get();
                if (importedCost > 0.0) {
                    data.consumeStamina(player, importedCost, true);
                    suppressActiveRecovery(data);
                }
            }

            // Mirroring writes this mod's clamped ratio times Epic Fight's maximum, so 50 of 100
            // with max 15 gives 7.5, and records it as the baseline. Since drop import is off
            // while mirroring, unreported Epic Fight drains are then simply overwritten.
            if (ObviLinConfig.MIRROR_EPICFIGHT_STAMINA.get()) {
                float mirrored = (float) (Mth.m_14008_(data.getStamina() / data.getMaxStamina(), 0.0, 1.0) * max);
                epicFightSetStamina.invoke(patch, mirrored);
                LAST_EPICFIGHT_SYNC.put(id, mirrored);
            } else {
                LAST_EPICFIGHT_SYNC.put(id, current);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood Epic Fight stamina bridge failed", exception);
        }
    }

    /**
     * A cost plus the last game time at which it may still be claimed.
     */
    private record PendingExternalCost(double cost, long expiresGameTime) {}

    /**
     * Epic Fight attack phase in which the attacker is vulnerable, with its floor ratio.
     */
    public enum EpicFightAttackVulnerability {
        NONE(0.0),
        WINDUP(0.02),
        RECOVERY(0.03);

        /**
         * Constant per phase: 0 for NONE, 0.02 for WINDUP and 0.03 for RECOVERY, exposed through
         * floorRatio().
         */
        private final double floorRatio;
        EpicFightAttackVulnerability(double floorRatio) {
            this.floorRatio = floorRatio;
        }

        public double floorRatio() {
            return floorRatio;
        }
    }

    /**
     * The animation player supplies elapsed time; the real animation accessor is both the attack's
     * identity and the argument to stopPlaying.
     */
    private record EpicFightPlayingAttack(Object animationPlayer, Object realAnimationAccessor) {}

    /**
     * Mutable per-mob record in EPICFIGHT_MOB_ATTACK_STATES: the animation accessor compared by
     * reference, the last elapsed time seen, and whether this animation has been charged. It
     * starts unpaid, and tickMob sets prepaid after charging.
     */
    private static final class EpicFightMobAttackState {
        private final Object attackAnimation;
        private float elapsedTime;
        private boolean prepaid;

        private EpicFightMobAttackState(Object attackAnimation, float elapsedTime) {
            this.attackAnimation = attackAnimation;
            this.elapsedTime = elapsedTime;
        }
    }
}
