/*
 * Routes Forge events into the Iron and Blood combat, stamina, body-damage, bleeding, healing,
 * equipment-wear and spawn rules. A hit normally passes through onLivingAttack (or
 * onPlayerAttackEntity for player swings), which previews the result and resolves blocked or
 * zero-damage hits itself, then onLivingHurt, which snapshots the raw amount, then onLivingDamage,
 * which replaces the final amount with the value from processHit or from the explosion, magic or
 * unresolved-damage paths. processHit alone posts ObviLinDamageEvent, and it is where a resolved
 * hit applies stamina, body damage, statuses, wear and feedback. Per-entity state lives in static
 * weak-keyed maps whose values are game-time expiries or per-tick markers, so most of it only
 * holds for the same tick or the next couple of ticks. onLivingTick and the server tick drive
 * stamina, bleeding pulses, effect sync and blood-pool growth.
 */
package com.obvilin.event;
import com.obvilin.ObviLinMod;
import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.api.EffectiveHitType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyDownedManager;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.body.DressingType;
import com.obvilin.body.NaturalRegenerationContext;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.BleedingDamage;
import com.obvilin.combat.BloodSplashBurst;
import com.obvilin.combat.BossProfileResolver;
import com.obvilin.combat.CombatCalculator;
import com.obvilin.combat.CombatContext;
import com.obvilin.combat.CombatFeedbackDispatcher;
import com.obvilin.combat.CombatResult;
import com.obvilin.combat.CounterExposedType;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.DirectionResolver;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.combat.GenericWeakPointManager;
import com.obvilin.combat.GuardEligibility;
import com.obvilin.combat.GuardRecovery;
import com.obvilin.combat.MaterialProfile;
import com.obvilin.combat.NativeWeaponGuard;
import com.obvilin.combat.NaturalAttackType;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.combat.VulnerabilityRules;
import com.obvilin.combat.WeakPointRegion;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.combat.ZeroPowerContact;
import com.obvilin.compat.CompatManager;
import com.obvilin.compat.EpicKnightsEquipmentCompat;
import com.obvilin.compat.EpicKnightsGuardCompat;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.compat.MagicArmorBypassRules;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ArmorStatOverrideLoader;
import com.obvilin.data.BossProfileLoader;
import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.data.EquipmentPoolLoader;
import com.obvilin.data.ObviLinTags;
import com.obvilin.data.WeaponStatOverrideLoader;
import com.obvilin.effect.ObviLinEffects;
import com.obvilin.entity.CreatureHealthCurve;
import com.obvilin.entity.EntityVariantManager;
import com.obvilin.entity.ExhaustedAttackLockGoal;
import com.obvilin.entity.HumanoidEquipmentManager;
import com.obvilin.item.MedicalItem;
import com.obvilin.item.ObviLinItems;
import com.obvilin.network.BloodScreenSplashPacket;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StaminaSyncPacket;
import com.obvilin.network.StopAttackSoundPacket;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.FoodExhaustionGuard;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import com.obvilin.stamina.ObviLinDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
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
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import org.jetbrains.annotations.Nullable;

/**
 * Forge event handlers for stamina, body damage, bleeding, healing and spawner rules.
 *
 * Forge event subscriber that turns incoming damage into Iron Blood HP and stamina damage. Every
 * entry point returns or posts values rather than applying vanilla health changes itself.
 */
@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {

    /**
     * Carries the hurt-time amount and armor-bypass ratio of a magic hit from
     * onMagicArmorBypassHurt to onLivingDamage for the same target. Only one snapshot is kept per
     * entity, so a second qualifying hit in the same tick replaces the first.
     */
    private record MagicDamageSnapshot(long gameTime, float originalAmount, double armorBypassRatio) {
        /**
         * Validity is checked by game time alone. A snapshot written in an earlier tick and never
         * consumed is ignored, and onLivingDamage then falls back to the ratio from
         * MagicArmorBypassRules and the event's own amount.
         */
        private boolean isCurrent(LivingEntity entity) {
            return entity.m_9236_().m_46467_() == gameTime;
        }
    }

    /**
     * Holds the LivingHurtEvent amount of a direct hit plus the ids of its attacker and direct
     * entity, so onLivingDamage can recover the raw input and measure how much the vanilla
     * pipeline reduced it. vanillaArmorBypassed is raised by bypassVanillaArmorForLocalizedHit and
     * changes which reduction ratio onLivingDamage computes.
     */
    private record DirectAttackSnapshot(long gameTime, int attackerId, int directEntityId, float originalAmount,
            boolean vanillaArmorBypassed) {
        /**
         * A match needs the same tick and the same attacker and direct-entity ids. A missing
         * entity is encoded as -1 on both sides, so an ownerless projectile still matches its own
         * snapshot, while a different shooter or projectile in the same tick does not.
         */
        private boolean matches(LivingEntity target, DamageSource source) {
            Entity attacker = source.m_7639_();
            Entity direct = source.m_7640_();
            return target.m_9236_().m_46467_() == gameTime
                    && (attacker == null ? -1 : attacker.m_19879_()) == attackerId
                    && (direct == null ? -1 : direct.m_19879_()) == directEntityId;
        }

        /**
         * Records are immutable, so raising the flag means replacing the map entry with this copy;
         * every other field is carried over unchanged.
         */
        private DirectAttackSnapshot withVanillaArmorBypassed() {
            return new DirectAttackSnapshot(gameTime, attackerId, directEntityId, originalAmount, true);
        }
    }

    /**
     * One scheduled blood pool per death, advanced by tickDeathBloodPoolGrowths at the end of each
     * server tick. Every field except nextTick is fixed at creation, and the entry is dropped once
     * its level's time passes endTick or when that level unloads.
     */
    private static final class DeathBloodPoolGrowth {
        private final ServerLevel level;
        private final double x;
        private final double y;
        private final double z;
        /**
         * Also used as the number of deposits spawned per pulse: 1 for a death without bleeding,
         * and 1 to 3 when the entity died bleeding.
         */
        private final int bleedingLevel;
        private final int intervalTicks;
        private final long endTick;
        /**
         * Time of the next deposit. It starts at the death time, so the first pulse happens on the
         * next growth pass, and then moves forward by intervalTicks after each pulse.
         */
        private long nextTick;

        private DeathBloodPoolGrowth(ServerLevel level, double x, double y, double z, int bleedingLevel,
                int intervalTicks, long nextTick, long endTick) {
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.bleedingLevel = bleedingLevel;
            this.intervalTicks = intervalTicks;
            this.nextTick = nextTick;
            this.endTick = endTick;
        }
    }

    /**
     * The last values sent to one player in a StaminaSyncPacket. They are kept in
     * LAST_STAMINA_SYNC so syncPlayerStamina can compare the current state with what the client
     * already has, and gameTime is when that packet went out.
     */
    private record StaminaSyncSnapshot(
            double stamina,
            double maxStamina,
            double baseMaxStamina,
            boolean broken,
            int recoveryDelayTicks,
            double headTrauma,
            double torsoTrauma,
            double miningArmTrauma,
            double maxLowerLimbTrauma,
            int leftArmTraumaPercent,
            int rightArmTraumaPercent,
            int leftLegTraumaPercent,
            int rightLegTraumaPercent,
            double bodyHealth,
            double bodyMaxHealth,
            boolean bodyDowned,
            boolean bodyDamageEnabled,
            long gameTime
    ) {
        /**
         * Decides whether a new packet is worth sending, in three tiers. Discrete or body changes
         * go out at once, even on consecutive ticks; anything goes out after 40 ticks as a
         * keepalive; small stamina changes are limited to every second tick. Because previous is
         * the last sent snapshot, slow drift adds up: stamina falling 0.01 per tick reaches the
         * 0.02 threshold after two ticks and is sent then.
         */
        private boolean shouldSendAfter(StaminaSyncSnapshot previous) {
            // Health values use a 0.049 step and trauma a 0.25 step, so tiny float noise does not
            // trigger a send. recoveryDelayTicks only counts here when it crosses zero, because a
            // countdown changes every tick and would otherwise force a packet on every tick.
            if (bodyDamageEnabled != previous.bodyDamageEnabled
                    || broken != previous.broken
                    || bodyDowned != previous.bodyDowned
                    || Math.abs(maxStamina - previous.maxStamina) > 1.0E-6
                    || Math.abs(baseMaxStamina - previous.baseMaxStamina) > 1.0E-6
                    || Math.abs(bodyHealth - previous.bodyHealth) >= 0.049
                    || Math.abs(bodyMaxHealth - previous.bodyMaxHealth) >= 0.049
                    || Math.abs(headTrauma - previous.headTrauma) >= 0.25
                    || Math.abs(torsoTrauma - previous.torsoTrauma) >= 0.25
                    || Math.abs(miningArmTrauma - previous.miningArmTrauma) >= 0.25
                    || Math.abs(maxLowerLimbTrauma - previous.maxLowerLimbTrauma) >= 0.25
                    || leftArmTraumaPercent != previous.leftArmTraumaPercent
                    || rightArmTraumaPercent != previous.rightArmTraumaPercent
                    || leftLegTraumaPercent != previous.leftLegTraumaPercent
                    || rightLegTraumaPercent != previous.rightLegTraumaPercent
                    || (recoveryDelayTicks == 0) != (previous.recoveryDelayTicks == 0)) {
                return true;
            }

            // Keepalive: after 40 ticks a packet is sent even when nothing changed.
            if (gameTime - previous.gameTime >= 40L) {
                return true;
            }

            // Within two ticks of the last packet, only the immediate changes checked above can
            // force a send.
            if (gameTime - previous.gameTime < 2L) {
                return false;
            }

            // Between 2 and 39 ticks after the last packet, a stamina move of at least 0.02 or any
            // change in the recovery delay sends a packet.
            return Math.abs(stamina - previous.stamina) >= 0.02
                    || recoveryDelayTicks != previous.recoveryDelayTicks;
        }
    }

    /**
     * Final HP and stamina damage of a resolved hit, read back from the posted ObviLinDamageEvent
     * after listeners and localized body damage have adjusted it.
     */
    private record ProcessedHit(double hpDamage, double staminaDamage) {
    }

    /**
     * Outcome of previewHit. The adjusted weapon stats decide knockback suppression, and the HP
     * damage decides whether the attack handler resolves and cancels the hit itself.
     */
    private record HitPreview(WeaponStats stats, double hpDamage) {
    }

    private static final int PERFECT_PROJECTILE_GUARD_TICKS = 6;
    private static final double SLIME_PLAYER_KNOCKBACK_STRENGTH = 0.6D;
    private static final double SLIME_ARMOR_BODY_DAMAGE_FLOOR = 0.1D;
    private static final int IRON_GOLEM_MIN_INGOTS = 16;
    private static final int IRON_GOLEM_MAX_INGOTS = 25;
    private static final int IRON_GOLEM_LOOTING_BONUS_PER_LEVEL = 3;
    private static final int IRON_GOLEM_MAX_INGOTS_WITH_LOOTING = 32;
    private static final double EXPLOSION_DEFENSE_MULTIPLIER = 0.3D;
    private static final float ATTACK_SHAKE_MULTIPLIER = 0.6F;
    public static final float BLOCK_SOUND_VOLUME = 1.0F;
    private static final float BLOCK_ATTACKER_IMPULSE_STRENGTH = 20.0F;
    private static final float BLOCK_DEFENDER_IMPULSE_STRENGTH = 16.0F;
    /**
     * Half-angle of the cone used by randomDirectionInCone, so block sparks leave at most 30
     * degrees off the cone axis.
     */
    private static final double BLOCK_SPARK_CONE_HALF_ANGLE_RADIANS = Math.toRadians(30.0D);
    /**
     * Up vector that tilts the block-spark cone upward and is used to build its tangents.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    private static final String BLEEDING_DAMAGE_TIMER_TAG = "ObviLinBleedingDamageTimer";
    private static final String BLEEDING_DAMAGE_LEVEL_TAG = "ObviLinBleedingDamageLevel";
    private static final String BLEEDING_DAMAGE_INTERVAL_TAG = "ObviLinBleedingDamageInterval";
    private static final String BLEEDING_VISUAL_PULSE_COUNTER_TAG = "ObviLinBleedingVisualPulseCounter";
    private static final int DEATH_BLOOD_POOL_TICKS = 100;
    private static final int BLEEDING_DEATH_BLOOD_POOL_INTERVAL_TICKS = 10;
    private static final int NORMAL_DEATH_BLOOD_POOL_INTERVAL_TICKS = 20;
    private static final double DEATH_BLOOD_POOL_JITTER_RADIUS = 0.08D;
    private static final double BLOOD_POOL_Y_JITTER = 0.004D;
    private static final int STAMINA_SYNC_INTERVAL_TICKS = 2;
    private static final int STAMINA_SYNC_KEEPALIVE_TICKS = 40;
    /**
     * Game time of each attacker's last charged attack. markAttackStaminaCost refuses another
     * charge in the same or the next tick, so one swing that damages several targets pays only
     * once.
     */
    private static final Map<LivingEntity, Long> LAST_ATTACK_STAMINA_COST_TICK = new WeakHashMap<>();
    private static final int NON_PLAYER_MOVEMENT_ATTRIBUTE_INTERVAL_TICKS = 20;
    private static final int MOB_COMBAT_TRACKING_TICKS = 100;
    private static final double STAMINA_SYNC_EPSILON = 0.02D;
    /**
     * Persistent-data flag on an arrow whose non-player shooter already paid stamina when the
     * arrow joined the level. onEntityJoinLevel checks it so a reloaded arrow is not charged
     * again, and attackStaminaCost returns zero at impact when it is set.
     */
    private static final String MONSTER_PROJECTILE_STAMINA_PAID = "ObviLinMonsterStaminaPaid";
    /**
     * Game time until which knockback on this entity is zeroed. markNoKnockback sets it two ticks
     * ahead so it covers the knockback that follows the hit.
     */
    private static final Map<LivingEntity, Long> NO_KNOCKBACK_UNTIL = new WeakHashMap<>();
    /**
     * One-shot marker that makes the next knockback on a player hit by slime contact go ahead at a
     * fixed strength, even if another handler cancelled it.
     */
    private static final Map<LivingEntity, Long> SLIME_KNOCKBACK_UNTIL = new WeakHashMap<>();
    /**
     * Expiry time per attacking player. Until then, onPlayLevelSound cancels the matching player
     * sound near that player; it is set for hits that deal no damage.
     */
    private static final Map<Player, Long> NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL = new WeakHashMap<>();
    /**
     * Entity id of the target whose vanilla critical was denied in onCriticalHit. It is paired
     * with FALLING_ATTACK_EXPIRES and consumed by processHit as a falling attack.
     */
    private static final Map<Player, Integer> FALLING_ATTACK_TARGETS = new WeakHashMap<>();
    /**
     * Game time up to which the matching FALLING_ATTACK_TARGETS entry is honoured, two ticks after
     * the critical was denied.
     */
    private static final Map<Player, Long> FALLING_ATTACK_EXPIRES = new WeakHashMap<>();
    // The swing's charge, read at AttackEntityEvent before the game resets the attack-strength ticker.
    private static final Map<Player, Float> SWING_CHARGES = new WeakHashMap<>();
    /**
     * Time the player got into bed. onPlayerWakeUp removes it and uses it to require at least 100
     * ticks of sleep before recovery.
     */
    private static final Map<Player, Long> SLEEP_STARTED_GAME_TIME = new WeakHashMap<>();
    /**
     * Tick of the last block sparks and shake for each target, so a block reported by both
     * processHit and external code only produces feedback once per tick.
     */
    private static final Map<LivingEntity, Long> LAST_BLOCK_FEEDBACK_TICK = new WeakHashMap<>();
    /**
     * Tick in which processHit or the shield fallback already charged block stamina. The
     * ShieldBlockEvent fallback reads it so a blocked hit is not charged twice.
     */
    private static final Map<LivingEntity, Long> SHIELD_STAMINA_CHARGED_TICK = new WeakHashMap<>();
    // Projectiles whose launcher has already been worn, so one arrow only wears its weapon once
    private static final Map<Entity, Boolean> PROJECTILE_WEAPON_WEAR_APPLIED = new WeakHashMap<>();
    /**
     * Last packet contents per player, used for throttling; see
     * StaminaSyncSnapshot.shouldSendAfter.
     */
    private static final Map<ServerPlayer, StaminaSyncSnapshot> LAST_STAMINA_SYNC = new WeakHashMap<>();
    /**
     * Written by onMagicArmorBypassHurt and removed by onLivingDamage, so there is at most one
     * pending magic hit per target.
     */
    private static final Map<LivingEntity, MagicDamageSnapshot> MAGIC_DAMAGE_SNAPSHOTS = new WeakHashMap<>();
    /**
     * Written by onLivingHurt, marked by bypassVanillaArmorForLocalizedHit and removed at the
     * start of every onLivingDamage call, so a snapshot never outlives the damage event that
     * follows it.
     */
    private static final Map<LivingEntity, DirectAttackSnapshot> DIRECT_ATTACK_SNAPSHOTS = new WeakHashMap<>();
    /**
     * Holds strong references to ServerLevel instances, which is why onLevelUnload filters it.
     */
    private static final List<DeathBloodPoolGrowth> DEATH_BLOOD_POOL_GROWTHS = new ArrayList<>();
    /**
     * Slots worn down when a hit has no resolved body part, as happens with blocked or
     * non-localized hits.
     */
    private static final EquipmentSlot[] ARMOR_WEAR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Fixed ids let setTransientAttributeModifier find, update or remove this class's own
     * modifiers each time movement attributes are recalculated, without touching modifiers from
     * other sources.
     */
    private static final UUID ARMOR_WEIGHT_SPEED_MODIFIER_ID = UUID.fromString("8e42a8b3-11c5-4ac9-9da9-1a547fcd6001");
    // Modifiers that offset Epic Knights movement penalties while armor weight is enabled.
    private static final UUID EPIC_KNIGHTS_SLOW_ADDITION_COMPENSATION_ID = UUID.fromString("e4535f8a-9832-40f9-9ce2-2de3aa3f89fd");
    private static final UUID EPIC_KNIGHTS_SLOW_MULTIPLY_BASE_COMPENSATION_ID = UUID.fromString("f7b578bf-af8b-49b4-84b4-d4ad2694b524");
    private static final UUID EPIC_KNIGHTS_SLOW_MULTIPLY_TOTAL_COMPENSATION_ID = UUID.fromString("a765e2d0-7b32-4b07-8ff8-4cf41df21e6a");
    // Slow applied to players whose stamina is empty or broken.
    private static final UUID EMPTY_STAMINA_SPEED_MODIFIER_ID = UUID.fromString("4cb56b56-498b-4ee3-bdd2-93ce37699978");
    // Forge step-height addition for the one-block step up feature.
    private static final UUID ONE_BLOCK_STEP_MODIFIER_ID = UUID.fromString("5d82f697-c074-4ce9-a76b-b5e2767d44fd");
    private static final UUID BODY_LEG_SPEED_MODIFIER_ID = UUID.fromString("52118cc5-3b2f-4d52-8bca-f0528d16add5");
    private static final UUID BODY_ARM_ATTACK_SPEED_MODIFIER_ID = UUID.fromString("cc3a7423-2465-4cd2-82fb-588c6b11ad92");
    /**
     * Multiplier added by applyHealthOverride. It is removed before each recalculation, so
     * repeated joins or periodic reapplication never stack the curve.
     */
    private static final UUID CREATURE_HEALTH_CURVE_MODIFIER_ID = UUID.fromString("f9d9b381-52d1-4536-9cc8-5a552cb06522");

    private CommonForgeEvents() {
    }

    /**
     * Every living entity gets the Iron and Blood data capability. All capability lookups in this
     * class depend on it, and they stay empty for any other entity.
     */
    @SubscribeEvent
    public static void attachEntityData(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof LivingEntity) {
            event.addCapability(ObviLinCapabilities.DATA_ID, new ObviLinDataProvider());
        }
    }

    /**
     * Registers the datapack loaders for weapon, armor, entity, boss and equipment-pool overrides
     * with each reload-listener event.
     */
    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new WeaponStatOverrideLoader());
        event.addListener(new ArmorStatOverrideLoader());
        event.addListener(new EntityStatOverrideLoader());
        event.addListener(new BossProfileLoader());
        event.addListener(new EquipmentPoolLoader());
    }

    /**
     * Runs at highest priority. The order of work is: strip vanilla attack-effect modifiers,
     * record projectile launchers, charge non-player archers, then initialise equipment, size
     * variant, health and body data for living entities that are not excluded.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity living) {
            // Strength and weakness act through applyAttackEffectStats instead. Their vanilla
            // attack-damage modifiers are removed on join, and again each tick in onLivingTick for
            // effects gained later.
            stripActiveVanillaAttackEffectModifiers(living);
        }
        if (event.getLevel().f_46443_) {
            return;
        }
        // Every projectile with a living owner is handed to WeaponStatsResolver as it joins,
        // before any impact can be processed.
        if (event.getEntity() instanceof Projectile projectile
                && projectile.m_19749_() instanceof LivingEntity attacker) {
            WeaponStatsResolver.captureProjectileWeapon(projectile, attacker);
        }
        // Non-player archers pay attack stamina when the arrow is launched. If they cannot pay,
        // the arrow's join is cancelled and the mob's attack interrupted; otherwise the cost is
        // charged once and the arrow tagged, so neither its impact nor a later reload charges
        // again.
        if (event.getEntity() instanceof AbstractArrow arrow
                && arrow.m_19749_() instanceof LivingEntity attacker
                && !(attacker instanceof Player)
                && !isObviLinExcluded(attacker)
                && !arrow.getPersistentData().m_128471_(MONSTER_PROJECTILE_STAMINA_PAID)) {
            // Builds a projectile damage source from this arrow and shooter, so weapon resolution
            // and stamina rules treat the launch like the later arrow hit.
            DamageSource source = attacker.m_269291_().m_269418_(arrow, attacker);
            if (shouldCancelNonPlayerAttackForStamina(attacker, source, 1.0F)) {
                interruptExhaustedMobAttack(attacker);
                event.setCanceled(true);
                return;
            }
            WeaponStats stats = WeaponStatsResolver.resolve(source, 1.0F);
            applyAttackerStaminaCost(attacker, source, stats, false);
            arrow.getPersistentData().m_128379_(MONSTER_PROJECTILE_STAMINA_PAID, true);
        }
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (isObviLinExcluded(living)) {
            return;
        }

        // Read once and passed to applyHealthOverride. Newly spawned entities are set to the new
        // max health, while entities loaded from disk keep their previous health ratio.
        boolean loadedFromDisk = event.loadedFromDisk();
        if (living instanceof Mob mob) {
            // Each initialisation step runs under profileSlowEntity with its own subsystem label,
            // so slow steps can be told apart in the debug log.
            profileSlowEntity(living, "mob_equipment_init", () -> prepareMobEquipmentOnce(mob));
        }
        profileSlowEntity(living, "size_variant_init", () -> EntityVariantManager.initializeVariant(living));
        profileSlowEntity(living, "health_override", () -> applyHealthOverride(living, loadedFromDisk));
        // Non-player entities with body damage get body health prepared and visible effects synced
        // as soon as they join. Players are initialised lazily through initializeIfNeeded in the
        // tick and combat paths.
        if (!(living instanceof Player) && BodyDamageManager.isEligible(living)) {
            ObviLinCapabilities.get(living).ifPresent(capability ->
                    prepareLivingJoinStep(living, capability));
        }
    }
    /**
     * Applies the spawn-type keep chance and spawn equipment to Enemy mobs. keepChance is the
     * probability a spawn survives: with a multiplier of 0.4 about 60 percent of those spawns are
     * cancelled. Values of 1 or more never cancel, so they cannot add spawns.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (isObviLinExcluded(mob)) return;
        if (!(mob instanceof Enemy)) {
            return;
        }
        // Compatibility data is prepared before anything below can hand the mob to
        // HumanoidEquipmentManager.
        if (HumanoidEquipmentManager.canManageEquipment(mob)) {
            HumanoidEquipmentManager.prepareCompatibility();
        }

        MobSpawnType type = event.getSpawnType();
        double keepChance = switch (type) {
            case STRUCTURE, PATROL -> ObviLinConfig.STRUCTURE_SPAWN_MULTIPLIER.get();
            case SPAWNER -> ObviLinConfig.SPAWNER_SPAWN_MULTIPLIER.get();
            case NATURAL, REINFORCEMENT -> ObviLinConfig.NIGHT_SPAWN_MULTIPLIER.get();
            default -> 1.0D;
        };

        // The spawner flag is set before the keep roll and before equipment handling, so both the
        // equipment clearing below and the drop filtering in removeSpawnerDropsStep see it.
        if (type == MobSpawnType.SPAWNER) {
            ObviLinCapabilities.get(mob).ifPresent(capability -> markSpawnedFromSpawnerStep(capability));
        }
        if (keepChance < 1.0D && mob.m_217043_().m_188500_() > keepChance) {
            event.setSpawnCancelled(true);
            return;
        }

        // When shouldDeferEquipmentToTinkersEmergence is true, this handler leaves equipment alone
        // and onFinalizeSpawnAfterTinkersEmergence decides later. Spawner mobs have their
        // equipment cleared according to config instead of rolled.
        if (HumanoidEquipmentManager.canManageEquipment(mob) && !shouldDeferEquipmentToTinkersEmergence()) {
            if (type == MobSpawnType.SPAWNER) {
                profileSlowEntity(mob, "spawner_equipment_clear", () -> HumanoidEquipmentManager.clearSpawnerEquipment(
                        mob,
                        !ObviLinConfig.SPAWNER_EQUIPMENT_ENABLED.get(),
                        !ObviLinConfig.SPAWNER_WEAPON_ENABLED.get()));
            } else {
                profileSlowEntity(mob, "spawn_equipment_roll", () -> HumanoidEquipmentManager.maybeEquip(mob));
            }
        }
    }

    /**
     * Lowest priority, so it runs after the other FinalizeSpawn listeners. Cancelled spawns,
     * including those removed by the keep roll, are skipped, and equipment is only rolled if the
     * mob lacks the tconstruct_emergence_applied tag.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFinalizeSpawnAfterTinkersEmergence(MobSpawnEvent.FinalizeSpawn event) {
        if (!shouldDeferEquipmentToTinkersEmergence()) {
            return;
        }
        Mob mob = event.getEntity();
        if (event.isCanceled() || isObviLinExcluded(mob) || !(mob instanceof Enemy) || !HumanoidEquipmentManager.canManageEquipment(mob)) {
            return;
        }
        if (!isTinkersEmergenceApplied(mob)) {
            profileSlowEntity(mob, "emergence_equipment_fallback", () -> HumanoidEquipmentManager.maybeEquip(mob));
        }
    }

    private static boolean shouldDeferEquipmentToTinkersEmergence() {
        return CompatManager.isTinkersEmergenceLoaded();
    }

    /**
     * Checks the entity's tag set for the marker string; the tag itself is added outside this
     * class.
     */
    private static boolean isTinkersEmergenceApplied(Mob mob) {
        return mob.m_19880_().contains("tconstruct_emergence_applied");
    }

    /**
     * Sends the entity's size variant to a player who starts tracking it, so the client copy
     * matches the server's.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof LivingEntity living
                && event.getEntity() instanceof ServerPlayer player) {
            EntityVariantManager.syncToPlayer(living, player);
        }
    }

    /**
     * Hemostasis state is cleared on both the old and the new player. For a clone that is not a
     * death, the capability data is copied through NBT; reviveCaps is needed because the old
     * player's capabilities are already invalidated at this point, and they are invalidated again
     * afterwards. After a death nothing is copied, so the new player starts with fresh data and
     * suppressParCoolFor runs for 100 ticks.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        HemostasisManager.clear(event.getOriginal());
        HemostasisManager.clear(event.getEntity());
        if (!event.isWasDeath()) {
            event.getOriginal().reviveCaps();
            IObviLinData originalData = ObviLinCapabilities.get(event.getOriginal()).orElse(null);
            IObviLinData clonedData = ObviLinCapabilities.get(event.getEntity()).orElse(null);
            if (originalData != null && clonedData != null) {
                clonedData.deserializeNBT(originalData.serializeNBT());
            }
            event.getOriginal().invalidateCaps();
        }
        if (event.isWasDeath() && event.getEntity() instanceof ServerPlayer player) {
            ExternalStaminaCompat.suppressParCoolFor(player, 100);
        }
    }

    /**
     * Channelled hemostasis and medical treatment mode are cleared, so neither stays tied to a
     * player who has left.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        HemostasisManager.clear(event.getEntity());
        ExternalStaminaCompat.clearMedicalTreatmentMode(event.getEntity());
    }

    /**
     * Clears hemostasis and treatment state on any death. It plays the beheading sound when
     * BodyDamageManager reports a lethal head attack, and for entities that can bleed it schedules
     * a growing blood pool at the death spot.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        HemostasisManager.clear(entity);
        if (entity instanceof Player player) {
            ExternalStaminaCompat.clearMedicalTreatmentMode(player);
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (BodyDamageManager.consumeLethalHeadAttack(entity, event.getSource())) {
            // The sound is placed at the entity's horizontal position and half-way between the two
            // bounding-box bounds read here.
            double headY = (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) * 0.5D;
            level.m_6263_(null, entity.m_20185_(), headY, entity.m_20189_(),
                    beheadingSoundFor(entity), SoundSource.PLAYERS, 0.8F, 1.0F);
        }
        if (!canBleed(entity)) {
            return;
        }
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            return;
        }
        // A level of 0 means the entity was not bleeding when it died.
        int bleedingLevel = ObviLinCapabilities.get(entity)
                .map(IObviLinData::getBleedingLevel)
                .orElse(0);
        boolean bleeding = bleedingLevel > 0;
        long now = level.m_46467_();
        // A bleeding death pulses every 10 ticks with 1 to 3 deposits, and any other death every
        // 20 ticks with 1 deposit; both last 100 ticks and start at once. For example, a level-2
        // bleeder gets pulses at 0, 10, ..., 100 ticks, which is 11 pulses of 2 deposits, while a
        // non-bleeder gets 6 pulses of 1.
        DEATH_BLOOD_POOL_GROWTHS.add(new DeathBloodPoolGrowth(
                level,
                entity.m_20185_(),
                entity.m_20186_() + 0.03D,
                entity.m_20189_(),
                bleeding ? Mth.m_14045_(bleedingLevel, 1, 3) : 1,
                bleeding
                        ? BLEEDING_DEATH_BLOOD_POOL_INTERVAL_TICKS
                        : NORMAL_DEATH_BLOOD_POOL_INTERVAL_TICKS,
                now,
                now + DEATH_BLOOD_POOL_TICKS));
    }

    /**
     * Skeleton-like targets get the skeleton sound. They are detected by class, by the entity type
     * tag, or by a class simple name containing "skeleton", which also covers skeletons matched by
     * neither of the other checks.
     */
    private static SoundEvent beheadingSoundFor(LivingEntity entity) {
        if (entity instanceof AbstractSkeleton
                || entity.m_6095_().m_204039_(EntityTypeTags.f_13120_)
                || entity.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("skeleton")) {
            return ObviLinSounds.SKELETON_BEHEADING.get();
        }
        return ObviLinSounds.BEHEADING.get();
    }

    /**
     * Scales entity dimensions for size variants; see scaleEntitySizeStep.
     */
    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        ObviLinCapabilities.get(living).ifPresent(capability -> scaleEntitySizeStep(living, event, capability));
    }

    // Vanilla critical hits are denied; the hit target is remembered briefly as a falling attack instead.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCriticalHit(CriticalHitEvent event) {
        if (!event.isVanillaCritical()) {
            return;
        }
        // The damage modifier is reset to 1.0 and the result denied, so the vanilla critical
        // neither applies nor multiplies damage.
        event.setDamageModifier(1.0F);
        event.setResult(Event.Result.DENY);
        Player player = event.getEntity();
        // Only a living target is remembered. The two-tick expiry lets the damage handlers for the
        // same swing find it as a falling attack.
        if (!player.m_9236_().f_46443_ && event.getTarget() instanceof LivingEntity target) {
            FALLING_ATTACK_TARGETS.put(player, target.m_19879_());
            FALLING_ATTACK_EXPIRES.put(player, player.m_9236_().m_46467_() + 2L);
        }
    }

    private static final int BLOOD_SCREEN_TEXTURES = 7;
    private static final double BLOOD_SCREEN_FULL_ALPHA_RANGE = 2.25D;
    private static final double BLOOD_SCREEN_MAX_RANGE = 4.0D;
    private static final double BLOOD_SCREEN_MIN_FACING_DOT = 0.65D; // ~49° half-cone
    private static final double BLOOD_SCREEN_BYSTANDER_SPRAY_CONE_DOT = 0.60D;
    private static final float BLOOD_SCREEN_EDGE_ALPHA_FACTOR = 0.55F;
    private static final float BLOOD_SCREEN_BYSTANDER_ALPHA_FACTOR = 0.70F;
    private static final float BLOOD_SCREEN_SELF_HEAD_ALPHA = 0.18F;

    /**
     * Per-tick driver at lowest priority, with steps in a fixed order: clear the suppressed
     * movement effect, strip attack-effect modifiers, tick status impairment, periodically reapply
     * the dragon health curve, and update movement attributes. After that it either cleans up,
     * when both stamina and body damage are off for this entity, or runs tickLivingStep.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }

        EpicKnightsEquipmentCompat.clearSuppressedSlowMovementEffect(entity);
        // MobEffectEvent.Added comes before an effect's modifiers are applied, so an effect gained
        // since the last tick has its attack-damage modifier removed here.
        stripActiveVanillaAttackEffectModifiers(entity);
        IObviLinData statusData = ObviLinCapabilities.get(entity).orElse(null);
        StatusCombatImpairment.tick(entity, statusData);
        // Every 200 ticks, non-player entities whose class simple name contains "dragon" get the
        // health curve reapplied. Passing true keeps their current health ratio instead of
        // refilling health.
        if (!(entity instanceof Player)
                && entity.f_19797_ % 200 == 0
                && entity.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("dragon")) {
            profileSlowEntity(entity, "growing_dragon_health_curve", () -> applyHealthOverride(entity, true));
        }
        // Players update every tick, other entities every 20 ticks.
        if (shouldUpdateMovementAttributes(entity)) {
            profileSlowEntity(entity, "movement_attributes", () -> applyMovementAttributes(entity));
        }

        boolean staminaEnabled = ObviLinConfig.ENABLE_STAMINA.get();
        // With stamina disabled and no body damage there is nothing to simulate, so only leftover
        // effects and timers are cleaned up.
        if (!staminaEnabled && !BodyDamageManager.isEligible(entity)) {
            ObviLinCapabilities.get(entity).ifPresent(data -> cleanupLivingTickStep(entity, data));
            return;
        }

        ObviLinCapabilities.get(entity).ifPresent(data -> tickLivingStep(entity, staminaEnabled, data));
    }

    /**
     * Denies the effect before it applies when the equipment compat rules say a slow-movement
     * effect should be suppressed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (EpicKnightsEquipmentCompat.shouldSuppressSlowMovementEffect(event.getEntity(), effect)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Runs on every join. It sanitises generated equipment and, for mobs flagged as spawner
     * spawns, clears equipment again according to the spawner config.
     */
    private static void prepareMobEquipmentOnce(Mob mob) {
        if (!HumanoidEquipmentManager.canManageEquipment(mob)) {
            return;
        }
        HumanoidEquipmentManager.prepareCompatibility();
        HumanoidEquipmentManager.sanitizeGeneratedEquipment(mob);

        ObviLinCapabilities.get(mob).ifPresent(data -> prepareSpawnerEquipmentStep(mob, data));
    }

    /**
     * Entity types in EXCLUDED_ENTITIES are skipped by the combat, stamina and spawn handlers
     * here, both as targets and as attackers.
     */
    private static boolean isObviLinExcluded(LivingEntity entity) {
        return entity.m_6095_().m_204039_(ObviLinTags.EXCLUDED_ENTITIES);
    }

    private static boolean shouldUpdateMovementAttributes(LivingEntity entity) {
        return entity instanceof Player || entity.f_19797_ % 20 == 0;
    }

    /**
     * Non-player data only ticks while something needs it: pending body-health preparation, the
     * STAMINA_ENTITIES tag, a periodic need reported by the data, a destroyed torso with an intact
     * head, or a mob with a target. Otherwise tickLivingStep skips the data tick, effect sync and
     * bleeding pulses for that entity.
     */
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

    /**
     * The mob attack lock and external mob bridge tick while the mob has a target, is in guard
     * recovery, is broken or out of stamina, or fought within the last 100 ticks.
     */
    private static boolean shouldTickMobCombatControl(Mob mob, IObviLinData data) {
        return mob.m_5448_() != null
                || GuardRecovery.isActive(mob)
                || data.isBroken()
                || data.getStamina() <= 0.0
                || isRecentObviLinCombat(mob, data);
    }

    /**
     * A stored time of 0 or less means no combat was recorded. The age must be non-negative, so a
     * stored time ahead of the level clock does not count as recent.
     */
    private static boolean isRecentObviLinCombat(LivingEntity entity, IObviLinData data) {
        long lastCombat = data.getLastCombatGameTime();
        if (lastCombat <= 0L) {
            return false;
        }
        long age = entity.m_9236_().m_46467_() - lastCombat;
        return age >= 0L && age <= 100L;
    }

    /**
     * Installs the exhausted-attack lock goal on a mob that is not excluded. It is called from
     * every stamina check, charge and combat tick that may need the goal.
     */
    private static void ensureMobCombatHooks(Mob mob) {
        if (isObviLinExcluded(mob)) {
            return;
        }
        ExhaustedAttackLockGoal.install(mob);
    }

    /**
     * Runs the action directly unless slow-entity debugging is on. When it is on, the time is
     * measured in a finally block, so it is logged even if the action throws; with a threshold of
     * 2.5 ms, anything taking 2,500,000 ns or more logs a warning with type, id, dimension and
     * subsystem.
     */
    private static void profileSlowEntity(LivingEntity entity, String subsystem, Runnable action) {
        if (!ObviLinConfig.DEBUG_SLOW_ENTITY_PROCESSING.get()) {
            action.run();
            return;
        }

        long start = System.nanoTime();
        try {
            action.run();
        } finally {
            long elapsedNanos = System.nanoTime() - start;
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

    /**
     * Snapshots food exhaustion at the start of each player tick. onServerTickEnd restores
     * external exhaustion and applies the queued cost, so the two calls must stay paired around
     * the tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.START
                && event.player instanceof ServerPlayer serverPlayer
                && !serverPlayer.m_9236_().f_46443_) {
            EpicKnightsGuardCompat.clearConflictingUseState(serverPlayer);
            FoodExhaustionGuard.snapshot(serverPlayer);
        }
    }

    /**
     * Runs once at the end of each server tick: first the exhaustion restore for every online
     * player, then the death blood-pool growth.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerTickEnd(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            FoodExhaustionGuard.restoreExternalExhaustionAndApplyQueuedCost(player);
        }
        tickDeathBloodPoolGrowths();
    }

    /**
     * Drops pending blood pools in the unloading level, so the list neither keeps that level
     * referenced nor spawns particles into it.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel unloadedLevel) {
            DEATH_BLOOD_POOL_GROWTHS.removeIf(growth -> growth.level == unloadedLevel);
        }
    }

    /**
     * Creative and spectator players are skipped. A jump while channelling hemostasis interrupts
     * the channel and keeps only a quarter of the vertical velocity; otherwise the downed, body
     * and stamina rules in applyLivingJumpStep apply.
     */
    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_
                || player.m_7500_() || player.m_5833_()) {
            return;
        }
        if (HemostasisManager.isChanneling(player)) {
            HemostasisManager.interrupt(player);
            player.m_20334_(player.m_20184_().f_82479_, player.m_20184_().f_82480_ * 0.25D, player.m_20184_().f_82481_);
            return;
        }
        ObviLinCapabilities.get(player).ifPresent(data -> applyLivingJumpStep(player, data));
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_ || player.m_7500_() || player.m_5833_()) {
            return;
        }
        ObviLinCapabilities.get(player).ifPresent(data -> applyBreakSpeedStep(event, player, data));
    }

    /**
     * Bow wear is charged once here, when the shot is released with ammo and some charge, and the
     * bow's next native wear is suppressed so it is not worn twice. applyProjectileWeaponWear
     * skips player bows for the same reason.
     */
    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        Player player = event.getEntity();
        if (WeaponStatsResolver.resolveCategory(event.getBow()) != WeaponCategory.BOW) {
            return;
        }
        if (!ObviLinConfig.ENABLE_EXTRA_WEAPON_WEAR.get()
                || player.m_9236_().f_46443_
                || player.m_7500_()
                || player.m_5833_()) {
            return;
        }
        if (event.hasAmmo() && event.getCharge() > 0) {
            DurabilityUtil.applyWear(
                    event.getBow(),
                    WeaponStatsResolver.resolveCategory(event.getBow()).fleshWearMultiplier()
                            * ObviLinConfig.WEAPON_WEAR_SCALE.get(),
                    player);
            DurabilityUtil.suppressNextNativeWear(event.getBow());
        }
    }

    /**
     * Cancels the item use outright when the guard compat says the native use would conflict, and
     * logs that once.
     */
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

    /**
     * Charges stamina on every tick a bow is drawn or an uncharged crossbow is loaded, for players
     * who are not creative or spectator and while stamina is enabled. If a tick cannot be paid,
     * the use is released and its duration set to 0.
     */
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
            // The bow-draw config is a per-second cost, spread over 20 ticks.
            costPerTick = ObviLinConfig.BOW_DRAW_STAMINA_COST_PER_SECOND.get() / 20.0D;
        } else if (stack.m_150930_(Items.f_42717_) && !isCrossbowCharged(stack)) {
            // The crossbow reload cost is spread over the reload time. A cost of 6 over 25 ticks
            // is 0.24 per tick, and with Quick Charge II the 15-tick reload makes it 0.4 per tick.
            costPerTick = ObviLinConfig.CROSSBOW_RELOAD_STAMINA_COST.get() / crossbowReloadTicks(stack);
        }

        if (costPerTick <= 0.0D) {
            return;
        }

        if (!tryConsumeActiveUseStamina(player, costPerTick)) {
            player.m_5810_();
            event.setDuration(0);
        }
    }

    /**
     * Any finished use ends a native weapon guard. A completed crossbow load also wears the
     * crossbow once, when that is enabled, and suppresses its next native wear.
     */
    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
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

    /**
     * Releasing an item ends any native weapon guard it started.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        NativeWeaponGuard.stopGuard(event.getItem());
    }

    /**
     * Handles player swings before vanilla damage. The swing charge is stored first, then downed
     * or channelling players are stopped. Front blocks and hits previewed at zero HP are resolved
     * here with processHit and cancelled, so vanilla neither deals damage nor plays its attack;
     * hits with positive damage continue through vanilla and are resolved in onLivingDamage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!player.m_9236_().f_46443_) {
            SWING_CHARGES.put(player, player.m_36403_(0.5F));
        }
        // Downed players cannot attack at all.
        if (BodyDownedManager.isDowned(player)) {
            event.setCanceled(true);
            return;
        }
        // A swing while channelling hemostasis interrupts the channel and is itself cancelled.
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
        // The event carries no damage amount, so one is estimated from attack damage, swing charge
        // and enchantment bonus.
        float originalDamage = estimatePlayerAttackDamage(player, target);
        if (originalDamage <= 0.0F || !shouldProcessDirectDamage(source)) {
            return;
        }

        if (ExternalStaminaCompat.shouldBlockObviLinAttack(player)) {
            event.setCanceled(true);
            return;
        }

        // A front attack into an active shield or weapon guard is resolved here as a block. The
        // attack sound is stopped and the no-damage sound suppressed, because the vanilla attack
        // is cancelled.
        BlockType activeBlock = activeBlockType(source, target);
        if (activeBlock != BlockType.NONE
                && DirectionResolver.resolve(player, target) == DirectionType.FRONT) {
            stopActiveAttackSound(player, target);
            markNoDamageAttackSound(player);
            processHit(player, target, source, originalDamage, activeBlock);
            event.setCanceled(true);
            return;
        }
        // A front attack into the external weapon guard is left to that system.
        if (DirectionResolver.resolve(player, target) == DirectionType.FRONT
                && ExternalStaminaCompat.isEpicFightWeaponGuarding(target)) {
            return;
        }

        // The preview uses the same formula as processHit. Only when it predicts no HP damage is
        // the hit resolved here, with knockback suppressed for weapons that do not support it.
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

    /**
     * Scales dropped experience by the entity's combat score, clamped to the configured range.
     * With a base multiplier of 1.0, a score of 2.5 and a range of 0.5 to 2.0, 10 experience
     * becomes 20; the result is floored and never negative.
     */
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
        multiplier = Math.max(min, Math.min(max, multiplier));

        event.setDroppedExperience(Math.max(0, Mth.m_14107_(original * multiplier)));
    }

    /**
     * Spawner-flagged entities lose drops for which m_41763_ is true. Other drop counts are scaled
     * by the variant drop multiplier with random rounding, skipping empty stacks, stacks for which
     * m_41763_ is true and stacks whose m_41741_ is 1 or less. Iron golems then get their ingot
     * drop replaced.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        ObviLinCapabilities.get(event.getEntity()).ifPresent(data -> removeSpawnerDropsStep(event, data));

        double multiplier = EntityVariantManager.dropMultiplier(event.getEntity());
        // A multiplier within 1e-6 of 1 leaves counts untouched.
        if (Math.abs(multiplier - 1.0D) >= 1.0E-6D) {
            for (ItemEntity itemEntity : event.getDrops()) {
                ItemStack stack = itemEntity.m_32055_();
                if (stack.m_41619_() || stack.m_41763_() || stack.m_41741_() <= 1) {
                    continue;
                }

                int nextCount = randomizedCount(stack.m_41613_(), multiplier, event.getEntity());
                // The new count is clamped between 0 and the stack's m_41741_ value.
                stack.m_41764_(Math.max(0, Math.min(stack.m_41741_(), nextCount)));
            }
        }

        if (event.getEntity() instanceof IronGolem ironGolem) {
            replaceIronGolemIngots(event, ironGolem);
        }
    }

    /**
     * Removes every existing drop of the Items.f_42416_ item and adds one stack of that item, with
     * a base count drawn by Mth.m_216271_ from the bounds 16 and 25, plus the looting bonus.
     */
    private static void replaceIronGolemIngots(LivingDropsEvent event, IronGolem ironGolem) {
        event.getDrops().removeIf(itemEntity -> itemEntity.m_32055_().m_150930_(Items.f_42416_));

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

    /**
     * Looting adds 0 to 3 per level, drawn uniformly, and the total is capped at 32. For example,
     * a base of 25 with looting III can roll up to 34, which is cut to 32; negative levels count
     * as 0.
     */
    private static int applyIronGolemLooting(int baseCount, int lootingLevel, LivingEntity entity) {
        int level = Math.max(0, lootingLevel);
        int maximumBonus = level * 3;
        // m_188503_ with bound maximumBonus + 1 gives 0 to maximumBonus inclusive, the same way
        // randomInclusive uses it. The guard avoids passing a bound of 1 for level 0.
        int bonus = maximumBonus > 0 ? entity.m_217043_().m_188503_(maximumBonus + 1) : 0;
        return Math.min(32, baseCount + bonus);
    }

    /**
     * Highest-priority gate for every attack. It first stops direct hits from downed attackers,
     * then leaves magic, explosion, formula-bypassing and non-direct sources to the later damage
     * handlers. It cancels attacks from attackers in guard recovery, from externally blocked
     * players and from mobs without stamina, then resolves front blocks and zero-damage hits here
     * and cancels them. A hit with positive previewed damage continues to onLivingHurt and
     * onLivingDamage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        LivingEntity sourceAttacker = source.m_7639_() instanceof LivingEntity livingSource
                ? livingSource
                : null;
        // A downed attacker's own melee hit is cancelled. Projectiles from a downed shooter are
        // not covered, because their direct entity differs from the attacker.
        if (!target.m_9236_().f_46443_
                && event.getAmount() > 0.0F
                && sourceAttacker != null
                && source.m_7640_() == sourceAttacker
                && BodyDownedManager.isDowned(sourceAttacker)) {
            event.setCanceled(true);
            return;
        }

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

        // Read before any cancel path, but consumed only by the paths that resolve the hit here or
        // in onLivingDamage.
        boolean zeroPowerContact = ZeroPowerContact.matches(attacker, source);
        // An attacker still in guard recovery cannot land hits.
        if (GuardRecovery.isActive(attacker)) {
            event.setCanceled(true);
            return;
        }

        // Slime contact against a player keeps a fixed knockback even if the hit is cancelled
        // below.
        boolean preserveSlimeContactKnockback = isSlimeContactAgainstPlayer(attacker, target);

        if (attacker instanceof Player attackerPlayer && ExternalStaminaCompat.shouldBlockObviLinAttack(attackerPlayer)) {
            event.setCanceled(true);
            return;
        }

        // A non-player attacker that cannot pay the attack stamina has the attack cancelled and
        // interrupted; see shouldCancelNonPlayerAttackForStamina for the partial-payment rule.
        if (shouldCancelNonPlayerAttackForStamina(attacker, source, event.getAmount())) {
            interruptExhaustedMobAttack(attacker);
            event.setCanceled(true);
            return;
        }

        if (!ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()) {
            return;
        }

        // Any pending no-knockback mark is dropped, and the forced slime knockback is scheduled
        // for the next two ticks.
        if (preserveSlimeContactKnockback) {
            NO_KNOCKBACK_UNTIL.remove(target);
            markSlimeContactKnockback(target);
        }

        BlockType activeBlock = activeBlockType(source, target);
        DirectionType incomingDirection = DirectionResolver.resolve(attacker, target);
        // Front attacks into an active shield or weapon guard are resolved entirely here as
        // blocks, and the event is cancelled.
        if (activeBlock != BlockType.NONE && incomingDirection == DirectionType.FRONT) {
            if (attacker instanceof Player attackerPlayer) {
                markNoDamageAttackSound(attackerPlayer);
            }
            processHit(attacker, target, source, event.getAmount(), activeBlock, zeroPowerContact);
            ZeroPowerContact.consume(attacker);
            event.setCanceled(true);
            // Cancelling the event also cancels vanilla knockback, so the slime push is applied by
            // hand.
            if (preserveSlimeContactKnockback) {
                applySlimeContactKnockback(attacker, target);
            }
            return;
        }
        // A front attack into the external weapon guard is left for that system to resolve.
        if (incomingDirection == DirectionType.FRONT
                && ExternalStaminaCompat.isEpicFightWeaponGuarding(target)) {
            return;
        }

        HitPreview preview = previewHit(attacker, target, source, event.getAmount(), BlockType.NONE, zeroPowerContact);
        // Knockback is suppressed for weapons that do not support it, even when the hit goes on to
        // deal damage. The mark lasts two ticks, long enough to cover vanilla's knockback after
        // this hit.
        if (!preserveSlimeContactKnockback && shouldSuppressKnockback(preview.stats())) {
            markNoKnockback(target);
        }
        // A hit previewed at zero HP is processed and cancelled here, so no vanilla hurt reaction
        // follows.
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

    /**
     * Arrows are only stopped by a shield within the perfect projectile guard window; outside it
     * the block event is cancelled and the arrow is not blocked. Blocked damage above zero then
     * gets the native shield stamina fallback.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onShieldBlock(ShieldBlockEvent event) {
        if (!event.getEntity().m_9236_().f_46443_
                && isArrowDamage(event.getDamageSource())
                && !isWithinPerfectProjectileGuardWindow(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (!event.getEntity().m_9236_().f_46443_ && event.getBlockedDamage() > 0.0F) {
            applyNativeShieldBlockStaminaFallback(event);
        }
    }

    /**
     * Charges shield-block stamina for native shield blocks that processHit did not already charge
     * this tick. This only happens when stamina is on, the defender may guard, and the attack
     * comes from the front or has no living attacker.
     */
    private static void applyNativeShieldBlockStaminaFallback(ShieldBlockEvent event) {
        LivingEntity defender = event.getEntity();
        if (!ObviLinConfig.ENABLE_STAMINA.get() || wasShieldStaminaCharged(defender)) {
            return;
        }

        if (!GuardEligibility.canGuard(defender)) {
            return;
        }

        DamageSource source = event.getDamageSource();
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
        if (attacker != null && DirectionResolver.resolve(attacker, defender) != DirectionType.FRONT) {
            return;
        }

        ObviLinCapabilities.get(defender).ifPresent(data ->
                applyShieldBlockStaminaStep(defender, source, event, attacker, data));
    }

    /**
     * Remembered per defender and tick, so a later check in the same tick sees the block as
     * already charged.
     */
    private static void markShieldStaminaCharged(LivingEntity defender) {
        if (defender != null) {
            SHIELD_STAMINA_CHARGED_TICK.put(defender, defender.m_9236_().m_46467_());
        }
    }

    /**
     * True only for a charge in the current tick, so an old entry never blocks a later charge.
     */
    private static boolean wasShieldStaminaCharged(LivingEntity defender) {
        if (defender == null) {
            return false;
        }
        Long chargedTick = SHIELD_STAMINA_CHARGED_TICK.get(defender);
        return chargedTick != null && chargedTick == defender.m_9236_().m_46467_();
    }

    /**
     * Runs last and also for cancelled attacks, so any attack contact, whether resolved here or
     * elsewhere, stops the attacker's attack sound for clients tracking them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingAttackSoundContact(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (!target.m_9236_().f_46443_ && event.getSource().m_7639_() instanceof LivingEntity attacker) {
            stopActiveAttackSound(attacker, target);
        }
    }

    /**
     * Sent to the attacker and to everyone tracking them, together with the target level's current
     * game time.
     */
    private static void stopActiveAttackSound(LivingEntity attacker, LivingEntity target) {
        ObviLinNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> attacker),
                new StopAttackSoundPacket(attacker.m_19879_(), target.m_9236_().m_46467_())
        );
    }

    /**
     * Cancels one specific player-category sound, SoundEvents.f_12315_, when it plays within 4.0
     * by m_82557_ of a player whose no-damage suppression is still active. Expired suppression
     * entries are removed during the scan.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayLevelSound(PlayLevelSoundEvent.AtPosition event) {
        Holder<SoundEvent> sound = event.getSound();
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
            if (until < now) {
                NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL.remove(player);
                continue;
            }
            if (player.m_20182_().m_82557_(position) <= 4.0) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Records where a projectile hit a living target that is eligible for body damage or weak
     * points, resolved from the hit entity, so processHit can choose the body part. processHit
     * consumes the record at its end.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getProjectile().m_9236_().f_46443_) {
            return;
        }

        if (event.getRayTraceResult() instanceof EntityHitResult entityHit) {
            LivingEntity target = BodyDamageManager.resolveLivingDamageTarget(entityHit.m_82443_());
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

    /**
     * Final damage handler, at lowest priority; the amount it sets is what the target loses. The
     * path is chosen in this order: instant-kill type, the type handled by applyFallDamageHp,
     * formula disabled, formula-bypassing sources, magic armor bypass, explosions, other
     * non-direct damage, excluded or blocked attackers, and finally direct combat through
     * processHit.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        // Removed first on every path, so a snapshot never survives into a later damage event.
        DirectAttackSnapshot directAttackSnapshot = DIRECT_ATTACK_SNAPSHOTS.remove(target);

        // DamageTypes.f_286979_ damage is always made lethal, ahead of every other rule here.
        if (!target.m_9236_().f_46443_
                && source.m_276093_(DamageTypes.f_286979_)) {
            MAGIC_DAMAGE_SNAPSHOTS.remove(target);
            event.setAmount(Float.MAX_VALUE);
            return;
        }

        // For body-damage targets, this damage type is localized through applyFallDamageHp instead
        // of the combat formula.
        if (!target.m_9236_().f_46443_
                && event.getAmount() > 0.0F
                && source.m_276093_(DamageTypes.f_268671_)
                && !isObviLinExcluded(target)
                && BodyDamageManager.isEligible(target)) {
            ObviLinCapabilities.get(target).ifPresent(data -> onLivingDamageStep(target, event, data));
            return;
        }

        // With the formula off, damage still goes to body parts but keeps its vanilla amount, only
        // quantised.
        if (!ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()) {
            localizeUnresolvedDamage(event, event.getAmount());
            return;
        }

        // Removed unconditionally. A snapshot from an earlier tick is ignored and the ratio is
        // read again from the source.
        MagicDamageSnapshot magicSnapshot = MAGIC_DAMAGE_SNAPSHOTS.remove(target);
        double magicBypassRatio = magicSnapshot != null && magicSnapshot.isCurrent(target)
                ? magicSnapshot.armorBypassRatio()
                : MagicArmorBypassRules.getArmorBypassRatio(source);
        // Any ratio above zero sends the damage down the magic path, unless the bypass tag vetoes
        // it.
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

        // The hurt-time amount is preferred because it is taken before vanilla armor. The amount
        // at this point is only compared against it, to keep the non-armor reductions.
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
        // An attack the external stamina compat refuses deals nothing, and a pending zero-power
        // contact is consumed so it cannot apply to a later hit.
        if (attacker instanceof Player player && ExternalStaminaCompat.shouldBlockObviLinAttack(player)) {
            ZeroPowerContact.consume(attacker);
            event.setAmount(0.0F);
            return;
        }

        // With a matching snapshot, the raw hurt-time amount feeds the formula, and the ratio
        // between it and this event's amount keeps non-armor reductions. Example: raw 10 against
        // armor 10 and toughness 0 leaves 8 after vanilla armor; if 6 arrives here the multiplier
        // is 0.75, so the result keeps that extra quarter reduction while the armor part is
        // replaced. Without a snapshot, the event amount is used with a multiplier of 1.
        boolean hasRawDirectContact = directAttackSnapshot != null && directAttackSnapshot.matches(target, source);
        float combatInputDamage = hasRawDirectContact ? directAttackSnapshot.originalAmount() : event.getAmount();
        double nonArmorReductionMultiplier = hasRawDirectContact
                ? directAttackSnapshot.vanillaArmorBypassed()
                ? directNonArmorReductionMultiplier(directAttackSnapshot.originalAmount(), event.getAmount())
                : vanillaNonArmorReductionMultiplier(
                        target,
                        directAttackSnapshot.originalAmount(),
                        event.getAmount()
                )
                : 1.0D;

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
        // zeroPowerContact is consumed only after processHit has used it.
        if (zeroPowerContact) {
            ZeroPowerContact.consume(attacker);
        }
        // The vanilla amount is replaced by the HP damage after listeners and localized body
        // damage.
        event.setAmount((float) hit.hpDamage());
    }

    /**
     * Sends damage the combat formula did not resolve into body parts. Ineligible targets just
     * take finalDamage, clamped at 0. Bleeding damage becomes systemic blood loss; anything else
     * is quantised and applied to body parts, and the event amount becomes what was actually
     * applied.
     */
    private static void localizeUnresolvedDamage(LivingDamageEvent event, double finalDamage) {
        LivingEntity target = event.getEntity();
        // Keeps the instant-kill damage type lethal for every caller.
        if (event.getSource().m_276093_(DamageTypes.f_286979_)) {
            event.setAmount(Float.MAX_VALUE);
            return;
        }

        if (target.m_9236_().f_46443_
                || finalDamage <= 0.0D
                || isObviLinExcluded(target)
                || !BodyDamageManager.isEligible(target)) {
            event.setAmount((float) Math.max(0.0, finalDamage));
            return;
        }

        if (BleedingDamage.is(event.getSource())) {
            // The vanilla amount is set to zero first, and applySystemicBloodLossStep then sets
            // what was actually lost.
            event.setAmount(0.0F);
            ObviLinCapabilities.get(target).ifPresent(data ->
                    applySystemicBloodLossStep(target, finalDamage, event, data));
            return;
        }

        double localizedDamage = BodyDamageManager.quantizedHp(finalDamage);
        event.setAmount((float) localizedDamage);
        ObviLinCapabilities.get(target).ifPresent(data ->
                localizeUnresolvedDamageStep(target, event, localizedDamage, data));
    }

    /**
     * Snapshots magic damage that has an armor-bypass ratio at hurt time, before vanilla armor
     * reduces it, for onLivingDamage to split. Any other damage clears a stale snapshot.
     */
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

    /**
     * Snapshots the hurt-time amount of direct damage that processHit will resolve, using the same
     * filters as onLivingAttack, and clears the snapshot for anything else so onLivingDamage
     * cannot match an old one. Any hurt also aborts a medical item in use and interrupts
     * hemostasis.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }

        DamageSource source = event.getSource();
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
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

        // A medical item in use is stopped, its pending treatment target cleared, and a sound
        // played.
        if (entity.m_6117_()) {
            ItemStack using = entity.m_21211_();
            if (using.m_41720_() instanceof MedicalItem) {
                MedicalItem.clearPendingTreatmentTarget(using);
                entity.m_5810_();
                entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12639_,
                        SoundSource.PLAYERS, 0.7F, 0.85F);
            }
        }
        HemostasisManager.interrupt(entity);
    }

    /**
     * Runs last and also for cancelled events, so the slime marker can re-enable knockback that
     * another handler cancelled. The slime marker is one-shot and is removed on the first
     * knockback whether or not it is still valid. The no-knockback marker stays for its whole
     * window, zeroing every knockback inside it, and is removed lazily once it expires.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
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

        event.setStrength(0.0F);
        event.setRatioX(0.0);
        event.setRatioZ(0.0);
    }

    /**
     * Adjusts heal amounts for natural-regeneration rules, status impairment, the external healing
     * multiplier and body-part healing; see adjustLivingHealStep.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }

        ObviLinCapabilities.get(entity).ifPresent(data -> adjustLivingHealStep(entity, event, data));
    }

    /**
     * Records bedtime only for players with body damage.
     */
    @SubscribeEvent
    public static void onPlayerSleepInBed(PlayerSleepInBedEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_ || !BodyDamageManager.isEligible(player)) {
            return;
        }
        SLEEP_STARTED_GAME_TIME.put(player, player.m_9236_().m_46467_());
    }

    /**
     * Completed-sleep recovery requires at least 100 ticks in bed and a true m_46461_ on the level
     * at wake-up. A wake-up with no recorded start is ignored.
     */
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
        if (slept < 100L || !player.m_9236_().m_46461_()) {
            return;
        }
        ObviLinCapabilities.get(player).ifPresent(data -> applySleepRecoveryStep(player, data));
    }

    /**
     * Repairs 35 percent through DurabilityUtil.repairByFraction when the right slot holds a
     * repair material accepted by isRepairMaterial. Items that are not damageable or are at full
     * durability are left to vanilla.
     */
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

        // The left stack is copied, so the input is untouched until the output is taken.
        ItemStack output = left.m_41777_();
        if (!DurabilityUtil.repairByFraction(output, 0.35)) {
            return;
        }
        output.m_41742_(0);
        event.setOutput(output);
        event.setCost(1);
        // Costs one level, the least the anvil accepts, and consumes one material item.
        event.setMaterialCost(1);
    }

    /**
     * A sneaking right-click on the Blocks.f_50623_ block with a qualifying main-hand item
     * restores it to full durability. The event is cancelled with SUCCESS, so the block's own
     * interaction does not also run.
     */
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

        DurabilityUtil.restoreToFull(stack);
        event.getLevel().m_5594_(null, event.getPos(), SoundEvents.f_11998_, SoundSource.BLOCKS, 0.8F, 1.0F);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Checks run in order: hemostasis blocks item use except for shields it allows, shields need
     * guard eligibility, a main-hand native weapon guard consumes the click, and firing a charged
     * crossbow costs stamina and fails when it cannot be paid.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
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
        if (!tryConsumeActionStamina(player, ObviLinConfig.CROSSBOW_FIRE_STAMINA_COST.get(), true)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /**
     * Shorthand for a hit without zero-power contact and with no extra non-armor reduction.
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

    /**
     * Shorthand with no extra non-armor reduction.
     */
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

    /**
     * Resolves one hit completely and is the only place that posts ObviLinDamageEvent. Weapon
     * stats are built in a fixed order, the hit location and matching defense are chosen,
     * CombatCalculator produces HP and stamina damage, multipliers and floors are applied, and
     * listeners may change the posted event. The event's values then drive body damage, stamina,
     * statuses, counter-exposed states, attacker stamina cost, equipment wear and feedback.
     */
    private static ProcessedHit processHit(@Nullable LivingEntity attacker,
                                           LivingEntity target,
                                           DamageSource source,
                                           float originalDamage,
                                           BlockType blockType,
                                           boolean zeroPowerContact,
                                           double nonArmorReductionMultiplier) {
        // The stat pipeline: resolve from the source, normalise for the attacker's weapon, scale
        // for mob variants, apply strength and weakness, then apply stamina and arm quality.
        WeaponStats baseStats = WeaponStatsResolver.resolve(source, originalDamage);
        baseStats = WeaponStatsResolver.normalizeAttackerWeapon(attacker, baseStats);
        baseStats = scaleStatsForAttacker(attacker, source, baseStats);
        baseStats = applyAttackEffectStats(attacker, source, baseStats);
        baseStats = applyStaminaAttackQuality(attacker, baseStats);
        // The falling-attack marker is consumed here, so one denied critical boosts only one
        // resolved hit. It applies only to direct melee contact.
        boolean fallingAttack = isDirectMeleeContact(attacker, source) && consumeFallingAttack(attacker, target);
        WeaponStats stats = applyFallingAttackStats(baseStats, fallingAttack);
        DirectionType direction = DirectionResolver.resolve(attacker, target);
        BodyPart resolvedBodyPart = null;
        GenericWeakPointManager.WeakPointHit weakPointHit = null;
        // Blocked hits are never localized; they use whole-body defense and have no body part.
        if (blockType == BlockType.NONE) {
            if (BodyDamageManager.isEligible(target)) {
                resolvedBodyPart = BodyDamageManager.resolveHitPart(
                        target,
                        attacker,
                        source.m_7640_(),
                        direction,
                        stats.category()
                );
            } else if (GenericWeakPointManager.isEligible(target)) {
                weakPointHit = GenericWeakPointManager.resolve(
                        target,
                        attacker,
                        source.m_7640_(),
                        direction,
                        stats.category(),
                        fallingAttack
                );
                // Weak-point targets map their region to a body part whose armor stands in for the
                // region's defense.
                resolvedBodyPart = weakPointHit.armorProxy();
            }
        }
        WeakPointRegion weakPointRegion = weakPointHit == null ? null : weakPointHit.region();
        double defense = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefense(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveBaseDefense(target)
                : DefenseResolver.resolveBodyPartDefense(target, resolvedBodyPart);
        double defenseFloorBase = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefenseFloorBase(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveDefenseFloorBase(target)
                : DefenseResolver.resolveBodyPartDefenseFloorBase(target, resolvedBodyPart);
        ArmorResponse armorResponse = weakPointHit != null
                ? DefenseResolver.resolveWeakPointArmorResponse(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveArmorResponse(target)
                : DefenseResolver.resolveBodyPartArmorResponse(target, resolvedBodyPart);
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        // Target data is initialised before its stamina, broken and exposed states are read into
        // the context.
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }
        // Status impairment scales both defense and the defense floor base by the same factor.
        double defenseControl = StatusCombatImpairment.effectiveDefenseMultiplier(
                target,
                targetData,
                stats.category(),
                armorResponse
        );
        defense *= defenseControl;
        defenseFloorBase *= defenseControl;

        CombatContext context = new CombatContext(
                attacker,
                target,
                originalDamage,
                stats,
                defense,
                defenseFloorBase,
                armorResponse,
                direction,
                blockType,
                targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0.0,
                0.0,
                0,
                targetData != null ? targetData.getStamina() : 1.0,
                targetData != null ? targetData.getMaxStamina() : 1.0
        );
        CombatResult result = CombatCalculator.calculate(context);
        if (zeroPowerContact) {
            result = CombatCalculator.applyZeroPowerContact(context, result);
        }
        // Falling thrusts get a penetration floor only when they land on the head or torso.
        result = CombatCalculator.applyFallingThrustPenetrationFloor(
                context,
                result,
                fallingAttack,
                resolvedBodyPart == BodyPart.HEAD || resolvedBodyPart == BodyPart.TORSO
        );

        // Stamina damage is scaled by the weapon's multiplier and the target's boss profile, then
        // by contact type and body part for unblocked hits.
        double staminaDamage = result.staminaDamage()
                * stats.staminaDamageMultiplier()
                * BossProfileResolver.staminaDamageTakenMultiplier(target);
        if (blockType == BlockType.NONE) {
            staminaDamage *= directImpactStaminaMultiplier(stats, resolvedBodyPart);
        }
        if (blockType == BlockType.SHIELD) {
            // A worn shield costs more stamina. An effectiveness of 0.5 doubles the cost, and
            // anything below 0.3 counts as 0.3, so the most it can add is about 3.3 times.
            staminaDamage *= 1.0 / Math.max(0.3, DurabilityUtil.effectiveness(target.m_21211_()));
        }
        if (blockType == BlockType.SHIELD || blockType == BlockType.GUARD) {
            staminaDamage *= ArmorWeightResolver.blockGuardStaminaCostMultiplier(target);
            if (targetData != null) {
                staminaDamage *= bodyGuardStaminaDamageMultiplier(target, targetData);
            }
        }
        if (targetData != null) {
            staminaDamage *= targetData.getCounterExposedStaminaDamageMultiplier();
            if (ObviLinConfig.ENABLE_STAMINA.get()) {
                // Pressure is recorded from the value before its own multiplier, so the pressure
                // multiplier does not feed back into what it records.
                double pressureBaseDamage = staminaDamage;
                staminaDamage *= targetData.pressureMultiplier();
                targetData.recordPressure(pressureBaseDamage);
            }
        }
        double hpDamage = result.hpDamage();
        // Zero-power contact keeps the calculator's result without weak-point, boss or slime
        // adjustments.
        if (!zeroPowerContact) {
            if (weakPointRegion != null) {
                hpDamage *= weakPointHit.damageMultiplier();
            }
            hpDamage *= BossProfileResolver.damageTakenMultiplier(target);
            hpDamage = applySlimeArmorDamageFloor(
                    attacker,
                    target,
                    blockType,
                    defense,
                    stats,
                    hpDamage
            );
        }
        // The non-armor reduction carried over from vanilla, clamped to 0..4.
        hpDamage *= Mth.m_14008_(nonArmorReductionMultiplier, 0.0, 4.0);
        VulnerabilityRules.Resolution vulnerability = VulnerabilityRules.resolve(
                attacker,
                target,
                source,
                targetData,
                stats,
                armorResponse,
                blockType,
                resolvedBodyPart,
                isCompletedVulnerabilityMeleeContact(attacker, source)
        );
        // When the vulnerability floor raises the damage, the hit is reported as EXPOSED_TARGET
        // instead of the calculator's hit type.
        boolean vulnerabilityRaisedDamage = vulnerability.floorHp() > hpDamage + 1.0e-6;
        hpDamage = Math.max(hpDamage, vulnerability.floorHp());
        // Wounded and bleeding levels come from HP damage as a fraction of target.m_21233_(),
        // which is passed as maxHp.
        int woundedLevel = woundedLevel(
                hpDamage,
                target.m_21233_(),
                BossProfileResolver.woundedThresholdMultiplier(target)
        );
        int bleedingLevel = bleedingLevel(hpDamage, target.m_21233_(), direction, stats, target);
        ObviLinDamageEvent apiEvent = new ObviLinDamageEvent(
                attacker,
                target,
                originalDamage,
                stats.lethality(),
                stats.penetration(),
                defense,
                result.effectiveDefense(),
                result.weaponPenetrationBias(),
                result.attackPenetrationRatio(),
                result.noDamageThreshold(),
                result.minimumDamageRatio(),
                staminaDamage,
                hpDamage,
                direction,
                blockType,
                stats.category(),
                armorResponse,
                stats.bleedingCapable(),
                ObviLinConfig.ENABLE_STAMINA.get() && targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0,
                woundedLevel,
                bleedingLevel,
                vulnerabilityRaisedDamage ? EffectiveHitType.EXPOSED_TARGET : result.effectiveHitType()
        );
        apiEvent.setVulnerabilityFloorHp(vulnerability.floorHp());
        // Listeners may change HP and stamina damage, so everything below reads the event rather
        // than the local variables.
        MinecraftForge.EVENT_BUS.post(apiEvent);

        boolean localizedBodyHitApplied = false;
        if (targetData != null && BodyDamageManager.isEligible(target)) {
            // Body damage and systemic blood loss are summed before and after the hit, and the
            // difference replaces the event's HP damage, since the body model may apply more or
            // less than the event asked for.
            double bodyDamageBefore = BodyDamageManager.totalBodyDamageHp(targetData)
                    + targetData.getSystemicBloodLossHp();
            localizedBodyHitApplied = BodyDamageManager.applyCombatHit(
                    target,
                    targetData,
                    apiEvent,
                    source.m_7640_(),
                    resolvedBodyPart
            ).isPresent();
            if (localizedBodyHitApplied) {
                double localizedDamage = Math.max(
                        0.0,
                        BodyDamageManager.totalBodyDamageHp(targetData)
                                + targetData.getSystemicBloodLossHp()
                                - bodyDamageBefore
                );
                apiEvent.setHpDamage(localizedDamage);
            }
            // When the hit destroys a vital part (if config makes that fatal) or leaves no body
            // health, the client is synced and HP damage is raised to the current m_21223_ value
            // plus 1, so the vanilla amount is enough to kill.
            if (localizedBodyHitApplied && ((ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get()
                    && BodyDamageManager.isVitalPartDestroyed(target, targetData))
                    || BodyDamageManager.entityHealthFromBody(targetData) <= 1.0e-6)) {
                syncPlayerStamina(target, targetData);
                apiEvent.setHpDamage(Math.max(apiEvent.getHpDamage(), target.m_21223_() + 1.0F));
            }
        }
        // Decided before stamina and statuses are applied. A perfect counter is consumed when the
        // vulnerability rules say so; any other counter is consumed by the first unblocked hit
        // from a different attacker.
        boolean consumesCounterExposedFirstHit = targetData != null
                && targetData.hasCounterExposedFirstHit()
                && (targetData.isPerfectCounterExposed()
                ? vulnerability.consumePerfectCounter()
                : attacker != null && attacker != target && blockType == BlockType.NONE);
        if (targetData != null && ObviLinConfig.ENABLE_STAMINA.get()) {
            targetData.applyStaminaDamage(target, apiEvent.getStaminaDamage());
            // Shield stamina is marked as charged, so the ShieldBlockEvent fallback does not
            // charge it again this tick.
            if (blockType == BlockType.SHIELD) {
                markShieldStaminaCharged(target);
            }
            // Any stamina damage holds off recovery for at least the hit recovery delay, and never
            // shortens a longer delay.
            if (apiEvent.getStaminaDamage() > 0.0) {
                targetData.setRecoveryDelayTicks(Math.max(
                        targetData.getRecoveryDelayTicks(),
                        secondsToTicks(ObviLinConfig.HIT_RECOVERY_DELAY_SECONDS.get())
                ));
            }
        }
        if (targetData != null) {
            applyTriggeredStatuses(
                    target,
                    targetData,
                    apiEvent,
                    localizedBodyHitApplied,
                    resolvedBodyPart
            );
        }
        if (targetData != null && consumesCounterExposedFirstHit) {
            targetData.consumeCounterExposedFirstHit();
        }
        // Consequences run in this order: counter-exposed on the attacker; the attacker's stamina
        // cost from baseStats, without the falling boost, which adds its cost through the flag;
        // equipment wear; then attacker and target feedback.
        applyCounterExposedToIneffectiveAttacker(attacker, target, source, apiEvent);
        applyAttackerStaminaCost(attacker, source, baseStats, fallingAttack);
        applyEquipmentWear(attacker, target, source, stats, apiEvent, resolvedBodyPart);
        playAttackerImpactFeedback(attacker, target, source, apiEvent, stats);
        playImpactFeedback(attacker, target, source, apiEvent, stats);

        if (ObviLinConfig.DEBUG_COMBAT_LOG.get()) {
            ObviLinMod.LOGGER.info(
                    "ObviLin hit: {} -> {}, block={}, dir={}, region={}, L={}, P={}, D={} effD={}, ratio={}, hp={}, stamina={}",
                    attacker == null ? "environment" : attacker.m_7755_().getString(),
                    target.m_7755_().getString(),
                    blockType,
                    direction,
                    weakPointRegion == null ? resolvedBodyPart : weakPointRegion,
                    stats.lethality(),
                    stats.penetration(),
                    defense,
                    apiEvent.getEffectiveDefense(),
                    apiEvent.getAttackPenetrationRatio(),
                    apiEvent.getHpDamage(),
                    apiEvent.getStaminaDamage()
            );
        }
        // The projectile impact record from onProjectileImpact is consumed after the hit, so it
        // cannot locate a later hit.
        BodyDamageManager.consumeProjectileImpact(source.m_7640_(), target);
        return new ProcessedHit(apiEvent.getHpDamage(), apiEvent.getStaminaDamage());
    }

    /**
     * Entry point for external guard code. A pending zero-power contact against a guarding player
     * is resolved as a 1.0-damage GUARD hit and consumed. It returns false and does nothing when
     * any precondition fails, so the caller can handle the contact itself.
     */
    public static boolean processExternalZeroPowerGuardContact(LivingEntity attacker,
                                                               ServerPlayer defender,
                                                               DamageSource source) {
        if (attacker == null || defender == null || source == null
                || defender.m_9236_().f_46443_
                || defender.m_7500_()
                || defender.m_5833_()
                || isObviLinExcluded(attacker)
                || isObviLinExcluded(defender)
                || !ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()
                || !ZeroPowerContact.isPending(attacker)) {
            return false;
        }
        processHit(attacker, defender, source, 1.0F, BlockType.GUARD, true);
        ZeroPowerContact.consume(attacker);
        return true;
    }

    /**
     * Entry point for external guard code. It charges guard stamina on the defender with the same
     * stat pipeline and multipliers as processHit's guard path, without posting a damage event. It
     * returns false when stamina is off, the defender cannot guard, or the defender has no data.
     */
    public static boolean applyExternalEpicFightGuardStamina(@Nullable LivingEntity attacker,
                                                            ServerPlayer defender,
                                                            DamageSource source,
                                                            float originalDamage) {
        if (defender == null || source == null
                || defender.m_9236_().f_46443_
                || defender.m_7500_()
                || defender.m_5833_()
                || !ObviLinConfig.ENABLE_STAMINA.get()
                || !GuardEligibility.canGuard(defender)) {
            return false;
        }
        IObviLinData data = ObviLinCapabilities.get(defender).orElse(null);
        if (data == null) {
            return false;
        }
        data.initializeIfNeeded(defender);
        // A floor of 0.1 keeps a zero-damage contact from resolving to empty stats.
        float contactDamage = Math.max(0.1F, originalDamage);
        WeaponStats stats = WeaponStatsResolver.resolve(source, contactDamage);
        stats = WeaponStatsResolver.normalizeAttackerWeapon(attacker, stats);
        stats = scaleStatsForAttacker(attacker, source, stats);
        stats = applyAttackEffectStats(attacker, source, stats);
        stats = applyStaminaAttackQuality(attacker, stats);
        CombatContext context = new CombatContext(
                attacker,
                defender,
                contactDamage,
                stats,
                DefenseResolver.resolveBaseDefense(defender),
                DefenseResolver.resolveDefenseFloorBase(defender),
                DefenseResolver.resolveArmorResponse(defender),
                DirectionResolver.resolve(attacker, defender),
                BlockType.GUARD,
                data.isBroken(),
                data.isExposed(),
                0.0,
                0.0,
                0,
                data.getStamina(),
                data.getMaxStamina()
        );
        double staminaDamage = CombatCalculator.calculate(context).staminaDamage()
                * stats.staminaDamageMultiplier()
                * BossProfileResolver.staminaDamageTakenMultiplier(defender)
                * ArmorWeightResolver.blockGuardStaminaCostMultiplier(defender)
                * bodyGuardStaminaDamageMultiplier(defender, data)
                * data.getCounterExposedStaminaDamageMultiplier();
        double pressureBaseDamage = staminaDamage;
        staminaDamage *= data.pressureMultiplier();
        data.recordPressure(pressureBaseDamage);
        // Every guarded contact costs at least half a percent of max stamina.
        staminaDamage = Math.max(data.getMaxStamina() * 0.005, staminaDamage);
        data.applyStaminaDamage(defender, staminaDamage);
        data.setRecoveryDelayTicks(Math.max(
                data.getRecoveryDelayTicks(),
                secondsToTicks(ObviLinConfig.HIT_RECOVERY_DELAY_SECONDS.get())
        ));
        syncPlayerStamina(defender, data);
        return true;
    }

    /**
     * Resolves explosion damage with the combat formula against 30 percent of base defense, with
     * no attacker and from the front, using the raw damage as both lethality and penetration. It
     * then applies the boss multiplier and plays armor feedback.
     */
    private static double processExplosionDamage(LivingEntity target, DamageSource source, float originalDamage) {
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }

        // Explosions only meet 30% of the target's defense.
        double defense = DefenseResolver.resolveBaseDefense(target) * 0.30;
        double defenseFloorBase = DefenseResolver.resolveDefenseFloorBase(target) * 0.30;
        WeaponStats stats = new WeaponStats(originalDamage, originalDamage, false);

        CombatContext context = new CombatContext(
                null,
                target,
                originalDamage,
                stats,
                defense,
                defenseFloorBase,
                DefenseResolver.resolveArmorResponse(target),
                DirectionType.FRONT,
                BlockType.NONE,
                targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0.0,
                0.0,
                0,
                targetData != null ? targetData.getStamina() : 1.0,
                targetData != null ? targetData.getMaxStamina() : 1.0
        );

        double hpDamage = CombatCalculator.calculate(context).hpDamage();
        hpDamage *= BossProfileResolver.damageTakenMultiplier(target);
        playExplosionArmorFeedback(target);
        if (ObviLinConfig.DEBUG_COMBAT_LOG.get()) {
            ObviLinMod.LOGGER.info(
                    "ObviLin explosion: {} dmg={}, defense30={} hp={}",
                    target.m_7755_().getString(),
                    originalDamage,
                    defense,
                    hpDamage
            );
        }
        return Math.max(0.0, hpDamage);
    }

    /**
     * Splits magic damage by the bypass ratio: that share passes armor, the rest goes through the
     * Iron and Blood armor formula, and the sum keeps vanilla's non-armor reductions and the boss
     * multiplier. Example: 10 damage with ratio 0.4 gives 4 bypassing and 6 reduced by armor; if
     * armor leaves 3, the result is 7 times the non-armor multiplier.
     */
    private static double processMagicArmorBypassDamage(LivingEntity target,
                                                        DamageSource source,
                                                        float originalDamage,
                                                        float postVanillaDamage,
                                                        double armorBypassRatio) {
        double bypassRatio = clamp01(armorBypassRatio);
        double original = Math.max(0.0, originalDamage);
        // Nothing to split, so vanilla's post-reduction amount is kept.
        if (original <= 0.0) {
            return Math.max(0.0F, postVanillaDamage);
        }

        double nonArmorReductionMultiplier = vanillaNonArmorReductionMultiplier(
                target,
                originalDamage,
                postVanillaDamage
        );
        double bypassDamage = original * bypassRatio;
        double normalDamage = original * (1.0 - bypassRatio);
        double reducedNormalDamage = applyObviLinMagicArmorReduction(target, normalDamage);
        double hpDamage = (reducedNormalDamage + bypassDamage) * nonArmorReductionMultiplier;
        hpDamage *= BossProfileResolver.damageTakenMultiplier(target);

        if (ObviLinConfig.DEBUG_COMBAT_LOG.get()) {
            ObviLinMod.LOGGER.info(
                    "ObviLin magic: {} type={} raw={} vanillaPost={} bypass={} normal={} reducedNormal={} hp={}",
                    target.m_7755_().getString(),
                    source.m_269150_().m_203543_()
                            .map(key -> key.m_135782_().toString())
                            .orElse("unknown"),
                    originalDamage,
                    postVanillaDamage,
                    bypassRatio,
                    normalDamage,
                    reducedNormalDamage,
                    hpDamage
            );
        }
        return Math.max(0.0, hpDamage);
    }

    /**
     * Runs the armor share of magic damage through CombatCalculator as a FALLBACK-category hit
     * from the front. A target with no defense and no defense floor takes it unchanged.
     */
    private static double applyObviLinMagicArmorReduction(LivingEntity target, double normalDamage) {
        if (normalDamage <= 0.0) {
            return 0.0;
        }
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }
        double defense = DefenseResolver.resolveBaseDefense(target);
        double defenseFloorBase = DefenseResolver.resolveDefenseFloorBase(target);
        if (defense <= 0.0 && defenseFloorBase <= 0.0) {
            return normalDamage;
        }
        WeaponStats stats = new WeaponStats(normalDamage, normalDamage, false, WeaponCategory.FALLBACK);
        CombatContext context = new CombatContext(
                null,
                target,
                (float) normalDamage,
                stats,
                defense,
                defenseFloorBase,
                DefenseResolver.resolveArmorResponse(target),
                DirectionType.FRONT,
                BlockType.NONE,
                targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0.0,
                0.0,
                0,
                targetData != null ? targetData.getStamina() : 1.0,
                targetData != null ? targetData.getMaxStamina() : 1.0
        );
        return CombatCalculator.calculate(context).hpDamage();
    }

    /**
     * Recovers the share of damage removed by things other than armor: the post-vanilla amount
     * divided by what vanilla armor alone would leave, clamped to 0..4. When armor alone would
     * leave nothing, any remaining damage gives 1 and none gives 0.
     */
    private static double vanillaNonArmorReductionMultiplier(LivingEntity target,
                                                             float originalDamage,
                                                             float postVanillaDamage) {
        if (originalDamage <= 0.0F) {
            return 1.0;
        }
        float vanillaAfterArmor = vanillaArmorAbsorb(
                originalDamage,
                target.m_21230_(),
                (float) target.m_21133_(Attributes.f_22285_)
        );
        if (vanillaAfterArmor <= 1.0e-6F) {
            return postVanillaDamage <= 0.0F ? 0.0 : 1.0;
        }
        return Mth.m_14036_(postVanillaDamage / vanillaAfterArmor, 0.0F, 4.0F);
    }

    /**
     * Used when vanilla armor was bypassed, so the whole drop from the raw amount to the post
     * amount is non-armor: 10 raw arriving as 7.5 gives 0.75.
     */
    private static double directNonArmorReductionMultiplier(float originalDamage, float postVanillaDamage) {
        if (originalDamage <= 0.0F) {
            return 1.0;
        }
        return Mth.m_14036_(postVanillaDamage / originalDamage, 0.0F, 4.0F);
    }

    /**
     * Public hook that lets a direct hit Iron and Blood will localize skip vanilla armor. It
     * returns true only when the pending snapshot matches this target and source, and then marks
     * it so onLivingDamage uses the direct ratio.
     */
    public static boolean bypassVanillaArmorForLocalizedHit(LivingEntity target, DamageSource source) {
        if (target == null || source == null || target.m_9236_().f_46443_) {
            return false;
        }
        DirectAttackSnapshot snapshot = DIRECT_ATTACK_SNAPSHOTS.get(target);
        if (snapshot == null || !snapshot.matches(target, source)) {
            return false;
        }
        if (!snapshot.vanillaArmorBypassed()) {
            DIRECT_ATTACK_SNAPSHOTS.put(target, snapshot.withVanillaArmorBypassed());
        }
        return true;
    }

    /**
     * Reproduces the vanilla armor formula. Example: 8 damage against armor 20 and toughness 8
     * gives a factor of 4, a reduction of 20 - 2 = 18, and 8 × (1 - 18/25) = 2.24. The reduction
     * is at least a fifth of the armor value and at most 20.
     */
    private static float vanillaArmorAbsorb(float amount, float armor, float toughness) {
        if (amount <= 0.0F || armor <= 0.0F) {
            return amount;
        }
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float reduction = Mth.m_14036_(armor - amount / toughnessFactor, armor * 0.2F, 20.0F);
        return amount * (1.0F - reduction / 25.0F);
    }

    /**
     * Only a hard chest response produces the armor-strike sound, with randomized volume and
     * pitch.
     */
    private static void playExplosionArmorFeedback(LivingEntity target) {
        if (DefenseResolver.resolveChestArmorResponse(target) != ArmorResponse.HARD) {
            return;
        }
        target.m_9236_().m_5594_(
                null,
                target.m_20183_(),
                (SoundEvent) ObviLinSounds.ARMOR_STRIKE.get(),
                SoundSource.PLAYERS,
                0.7F * randomRange(target, 0.75F, 1.25F),
                randomRange(target, 0.75F, 1.25F)
        );
    }

    /**
     * Shorthand without zero-power contact.
     */
    private static HitPreview previewHit(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            DamageSource source,
            float originalDamage,
            BlockType blockType
    ) {
        return previewHit(attacker, target, source, originalDamage, blockType, false);
    }

    /**
     * Computes the same HP damage as processHit without applying stamina, body damage, statuses,
     * wear or feedback. It differs by skipping normalizeAttackerWeapon and by checking the falling
     * attack with isFallingAttack, which does not consume it, so processHit can still use it.
     */
    private static HitPreview previewHit(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            DamageSource source,
            float originalDamage,
            BlockType blockType,
            boolean zeroPowerContact
    ) {
        WeaponStats stats = WeaponStatsResolver.resolve(source, originalDamage);
        stats = scaleStatsForAttacker(attacker, source, stats);
        stats = applyAttackEffectStats(attacker, source, stats);
        stats = applyStaminaAttackQuality(attacker, stats);
        boolean fallingAttack = isDirectMeleeContact(attacker, source) && isFallingAttack(attacker, target);
        stats = applyFallingAttackStats(stats, fallingAttack);

        DirectionType direction = DirectionResolver.resolve(attacker, target);
        BodyPart resolvedBodyPart = null;
        GenericWeakPointManager.WeakPointHit weakPointHit = null;
        if (blockType == BlockType.NONE) {
            if (BodyDamageManager.isEligible(target)) {
                resolvedBodyPart = BodyDamageManager.resolveHitPart(target, attacker, source.m_7640_(), direction, stats.category());
            } else if (GenericWeakPointManager.isEligible(target)) {
                weakPointHit = GenericWeakPointManager.resolve(target, attacker, source.m_7640_(), direction, stats.category(), fallingAttack);
                resolvedBodyPart = weakPointHit.armorProxy();
            }
        }
        WeakPointRegion weakPointRegion = weakPointHit == null ? null : weakPointHit.region();
        double defense = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefense(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null
                ? DefenseResolver.resolveBaseDefense(target)
                : DefenseResolver.resolveBodyPartDefense(target, resolvedBodyPart);
        double defenseFloorBase = weakPointHit != null
                ? DefenseResolver.resolveWeakPointDefenseFloorBase(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null
                ? DefenseResolver.resolveDefenseFloorBase(target)
                : DefenseResolver.resolveBodyPartDefenseFloorBase(target, resolvedBodyPart);
        IObviLinData targetData = ObviLinCapabilities.get(target).orElse(null);
        if (targetData != null) {
            targetData.initializeIfNeeded(target);
        }
        ArmorResponse armorResponse = weakPointHit != null
                ? DefenseResolver.resolveWeakPointArmorResponse(target, resolvedBodyPart, weakPointRegion)
                : resolvedBodyPart == null ? DefenseResolver.resolveArmorResponse(target) : DefenseResolver.resolveBodyPartArmorResponse(target, resolvedBodyPart);
        double defenseControl = StatusCombatImpairment.effectiveDefenseMultiplier(target, targetData, stats.category(), armorResponse);
        defense *= defenseControl;
        defenseFloorBase *= defenseControl;

        CombatContext context = new CombatContext(
                attacker,
                target,
                originalDamage,
                stats,
                defense,
                defenseFloorBase,
                armorResponse,
                direction,
                blockType,
                targetData != null && targetData.isBroken(),
                targetData != null && targetData.isExposed(),
                0.0,
                0.0,
                0,
                targetData != null ? targetData.getStamina() : 1.0,
                targetData != null ? targetData.getMaxStamina() : 1.0
        );
        CombatResult result = CombatCalculator.calculate(context);
        if (zeroPowerContact) {
            result = CombatCalculator.applyZeroPowerContact(context, result);
        }
        result = CombatCalculator.applyFallingThrustPenetrationFloor(
                context,
                result,
                fallingAttack,
                resolvedBodyPart == BodyPart.HEAD || resolvedBodyPart == BodyPart.TORSO
        );

        double hpDamage = result.hpDamage();
        if (!zeroPowerContact) {
            if (weakPointRegion != null) {
                hpDamage *= weakPointHit.damageMultiplier();
            }
            hpDamage *= BossProfileResolver.damageTakenMultiplier(target);
            hpDamage = applySlimeArmorDamageFloor(attacker, target, blockType, defense, stats, hpDamage);
        }
        VulnerabilityRules.Resolution vulnerability = VulnerabilityRules.resolve(
                attacker,
                target,
                source,
                targetData,
                stats,
                armorResponse,
                blockType,
                resolvedBodyPart,
                isCompletedVulnerabilityMeleeContact(attacker, source)
        );
        // The vulnerability floor applies here too, so a hit the floor would raise is not resolved
        // as zero damage.
        hpDamage = Math.max(hpDamage, vulnerability.floorHp());
        return new HitPreview(stats, hpDamage);
    }

    /**
     * Sets max health from the boss profile, or else the entity stat override, then applies the
     * creature health curve as a MULTIPLY_TOTAL modifier. Example: a raw max of 200 curved to 120
     * gives an amount of -0.4. New entities are set to the new max; loaded ones keep their ratio,
     * so 50 of 100 health with a new max of 80 becomes 40, and never less than 1.
     */
    private static void applyHealthOverride(LivingEntity entity, boolean loadedFromDisk) {
        if (entity instanceof Player) {
            return;
        }
        OptionalDouble maxHealth = BossProfileResolver.maxHealthOverride(entity);
        if (maxHealth.isEmpty()) {
            maxHealth = EntityStatOverrideLoader.maxHealth(entity);
        }
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        if (attribute == null) {
            return;
        }

        double previousMax = Math.max(1.0, entity.m_21233_());
        // The ratio is taken before anything changes, with the max floored at 1 to avoid dividing
        // by zero.
        double healthRatio = Mth.m_14008_(entity.m_21223_() / previousMax, 0.0, 1.0);
        // The old curve modifier is removed first, so the raw max is measured without it.
        attribute.m_22120_(CREATURE_HEALTH_CURVE_MODIFIER_ID);
        if (maxHealth.isPresent()) {
            attribute.m_22100_(Math.max(1.0, maxHealth.getAsDouble()));
        }
        double rawEffectiveMax = Math.max(1.0, entity.m_21233_());
        double targetMax = rawEffectiveMax;
        // NORMALIZED_HEALTH_ENTITIES stay uncurved, and LESSER_DRAGONS use a fixed exponent of
        // 0.43 instead of the configured one.
        if (ObviLinConfig.ENABLE_CREATURE_HEALTH_CURVE.get()
                && !entity.m_6095_().m_204039_(ObviLinTags.NORMALIZED_HEALTH_ENTITIES)) {
            double exponent = entity.m_6095_().m_204039_(ObviLinTags.LESSER_DRAGONS)
                    ? 0.43
                    : ObviLinConfig.CREATURE_HEALTH_CURVE_EXPONENT.get();
            targetMax = CreatureHealthCurve.scale(
                    rawEffectiveMax,
                    ObviLinConfig.CREATURE_HEALTH_CURVE_THRESHOLD.get(),
                    exponent
            );
        }
        double multiplierAmount = targetMax / rawEffectiveMax - 1.0;
        // A curve that changes nothing adds no modifier.
        if (Math.abs(multiplierAmount) > 0.000001) {
            attribute.m_22125_(new AttributeModifier(
                    CREATURE_HEALTH_CURVE_MODIFIER_ID,
                    "ObviLin creature health curve",
                    multiplierAmount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
        if (!loadedFromDisk) {
            entity.m_21153_(entity.m_21233_());
        } else {
            entity.m_21153_((float) Math.max(1.0, Math.min(entity.m_21233_(), entity.m_21233_() * healthRatio)));
        }
    }

    private static boolean shouldSuppressKnockback(WeaponStats stats) {
        return !stats.supportsKnockback();
    }

    private static boolean isSlimeContactAgainstPlayer(@Nullable LivingEntity attacker, LivingEntity target) {
        return attacker instanceof Slime && target instanceof Player;
    }

    /**
     * Slime contact on an armored, unblocked player deals at least 10 percent of the slime's
     * lethality, so 4 lethality never does less than 0.4 HP.
     */
    private static double applySlimeArmorDamageFloor(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            BlockType blockType,
            double defense,
            WeaponStats stats,
            double hpDamage
    ) {
        if (!isSlimeContactAgainstPlayer(attacker, target) || blockType != BlockType.NONE || defense <= 0.0) {
            return hpDamage;
        }
        return Math.max(hpDamage, stats.lethality() * 0.10);
    }

    /**
     * Set two ticks ahead and checked by onLivingKnockBack.
     */
    private static void markSlimeContactKnockback(LivingEntity target) {
        SLIME_KNOCKBACK_UNTIL.put(target, target.m_9236_().m_46467_() + 2L);
    }

    /**
     * Pushes along the horizontal line between slime and player at the fixed strength. When the
     * two overlap, the slime's m_146908_ angle gives the direction instead.
     */
    private static void applySlimeContactKnockback(LivingEntity attacker, LivingEntity target) {
        double ratioX = attacker.m_20185_() - target.m_20185_();
        double ratioZ = attacker.m_20189_() - target.m_20189_();
        if (ratioX * ratioX + ratioZ * ratioZ < 0.0001) {
            double yaw = Math.toRadians(attacker.m_146908_());
            ratioX = -Math.sin(yaw);
            ratioZ = Math.cos(yaw);
        }
        target.m_147240_(0.60, ratioX, ratioZ);
    }

    private static void markNoKnockback(LivingEntity target) {
        NO_KNOCKBACK_UNTIL.put(target, target.m_9236_().m_46467_() + 2L);
    }

    private static void markNoDamageAttackSound(Player player) {
        NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL.put(player, player.m_9236_().m_46467_() + 2L);
    }

    /**
     * Builds the player's current snapshot and sends it on the first sync, or when
     * StaminaSyncSnapshot.shouldSendAfter says the change is worth sending. Without body damage
     * the trauma fields stay zero and health comes from the vanilla values; with it, health and
     * max health come from the body model.
     */
    private static void syncPlayerStamina(LivingEntity entity, IObviLinData data) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        boolean bodyDamageEnabled = BodyDamageManager.isEligible(player);
        double headTrauma = 0.0;
        double torsoTrauma = 0.0;
        double miningArmTrauma = 0.0;
        double maxLowerLimbTrauma = 0.0;
        int leftArmTraumaPercent = 0;
        int rightArmTraumaPercent = 0;
        int leftLegTraumaPercent = 0;
        int rightLegTraumaPercent = 0;
        double bodyHealth = Math.max(0.0, player.m_21223_());
        // Max health is floored at 0.1.
        double bodyMaxHealth = Math.max(0.1, player.m_21233_());
        if (bodyDamageEnabled) {
            headTrauma = BodyDamageManager.getHeadTrauma(data);
            torsoTrauma = BodyDamageManager.getTorsoTrauma(data);
            miningArmTrauma = bodyMiningTraumaBurden(player, data);
            maxLowerLimbTrauma = Math.max(lowerLimbTrauma(data, true), lowerLimbTrauma(data, false));
            leftArmTraumaPercent = traumaPercent(data, BodyPart.LEFT_ARM);
            rightArmTraumaPercent = traumaPercent(data, BodyPart.RIGHT_ARM);
            leftLegTraumaPercent = traumaPercent(data, BodyPart.LEFT_LEG);
            rightLegTraumaPercent = traumaPercent(data, BodyPart.RIGHT_LEG);
            bodyHealth = BodyDamageManager.entityHealthFromBody(data);
            bodyMaxHealth = BodyDamageManager.totalBodyMaxHealthHp(data);
        }
        StaminaSyncSnapshot snapshot = new StaminaSyncSnapshot(
                data.getStamina(),
                data.getMaxStamina(),
                data.getBaseMaxStamina(),
                data.isBroken(),
                data.getRecoveryDelayTicks(),
                headTrauma,
                torsoTrauma,
                miningArmTrauma,
                maxLowerLimbTrauma,
                leftArmTraumaPercent,
                rightArmTraumaPercent,
                leftLegTraumaPercent,
                rightLegTraumaPercent,
                bodyHealth,
                bodyMaxHealth,
                BodyDownedManager.isDowned(player, data),
                bodyDamageEnabled,
                player.m_9236_().m_46467_()
        );
        StaminaSyncSnapshot previous = LAST_STAMINA_SYNC.get(player);
        if (previous != null && !snapshot.shouldSendAfter(previous)) {
            return;
        }
        LAST_STAMINA_SYNC.put(player, snapshot);
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StaminaSyncPacket(
                snapshot.stamina(),
                snapshot.maxStamina(),
                snapshot.baseMaxStamina(),
                snapshot.broken(),
                snapshot.recoveryDelayTicks(),
                snapshot.headTrauma(),
                snapshot.torsoTrauma(),
                snapshot.miningArmTrauma(),
                snapshot.maxLowerLimbTrauma(),
                snapshot.leftArmTraumaPercent(),
                snapshot.rightArmTraumaPercent(),
                snapshot.leftLegTraumaPercent(),
                snapshot.rightLegTraumaPercent(),
                snapshot.bodyHealth(),
                snapshot.bodyMaxHealth(),
                snapshot.bodyDowned()
        ));
    }

    /**
     * Rounded up to a whole percent and clamped to 0..100, so a trauma of 37.2 reports 38.
     */
    private static int traumaPercent(IObviLinData data, BodyPart bodyPart) {
        return Mth.m_14045_(Mth.m_14165_(bodyTrauma(bodyState(data, bodyPart))), 0, 100);
    }

    /**
     * Charges the attacker's attack stamina. It does nothing when there is no attacker, the
     * attacker is excluded or a creative or spectator player, stamina is disabled, or external
     * compat suppresses the cost.
     */
    private static void applyAttackerStaminaCost(@Nullable LivingEntity attacker, DamageSource source, WeaponStats stats, boolean fallingAttack) {
        if (attacker == null
                || attacker instanceof Player player && (player.m_7500_() || player.m_5833_())
                || isObviLinExcluded(attacker)
                || !ObviLinConfig.ENABLE_STAMINA.get()) {
            return;
        }
        if (ExternalStaminaCompat.shouldSuppressObviLinAttackCost(attacker)) {
            return;
        }
        ObviLinCapabilities.get(attacker).ifPresent(capability ->
                applyAttackerStaminaCostStep(attacker, source, stats, fallingAttack, (IObviLinData) capability));
    }

    /**
     * Returns true and records the tick when no charge happened in this or the previous tick;
     * otherwise returns false, which skips the charge.
     */
    private static boolean markAttackStaminaCost(LivingEntity attacker) {
        long now = attacker.m_9236_().m_46467_();
        Long previous = LAST_ATTACK_STAMINA_COST_TICK.get(attacker);
        if (previous != null && now - previous <= 1L) {
            return false;
        }
        LAST_ATTACK_STAMINA_COST_TICK.put(attacker, now);
        return true;
    }

    /**
     * Decides whether a non-player's attack is refused for lack of stamina. A broken attacker is
     * refused. With enough stamina the attack is allowed and paid later by processHit; with some
     * stamina but less than the cost, the rest is drained and the attack still lands. At zero the
     * attacker becomes broken with the broken recovery delay and is refused. Example: a cost of 10
     * with 4 stamina drains 4 and allows the hit, and the next attempt at 0 breaks the attacker.
     */
    private static boolean shouldCancelNonPlayerAttackForStamina(@Nullable LivingEntity attacker, DamageSource source, float originalDamage) {
        if (attacker == null
                || attacker instanceof Player
                || isObviLinExcluded(attacker)
                || !ObviLinConfig.ENABLE_STAMINA.get()) {
            return false;
        }
        if (ExternalStaminaCompat.shouldSuppressObviLinAttackCost(attacker)) {
            return false;
        }
        WeaponStats stats = WeaponStatsResolver.resolve(source, originalDamage);
        double cost = attackStaminaCost(attacker, source, stats, false);
        if (cost <= 0.0) {
            return false;
        }
        IObviLinData data = ObviLinCapabilities.get(attacker).orElse(null);
        if (data == null) {
            return false;
        }
        if (attacker instanceof Mob mob) {
            ensureMobCombatHooks(mob);
        }
        data.initializeIfNeeded(attacker);
        if (data.isBroken()) {
            return true;
        }
        if (data.getStamina() >= cost) {
            return false;
        }
        if (data.getStamina() > 0.0) {
            data.consumeStamina(attacker, data.getStamina(), true, "Attack:insufficient");
            return false;
        }
        data.setBroken(true);
        data.setRecoveryDelayTicks(Math.max(
                data.getRecoveryDelayTicks(),
                secondsToTicks(ObviLinConfig.BROKEN_RECOVERY_DELAY_SECONDS.get())
        ));
        return true;
    }

    /**
     * Stops the mob's current attack through its own methods and the external animation hook;
     * attackers that are not mobs are left alone.
     */
    private static void interruptExhaustedMobAttack(@Nullable LivingEntity attacker) {
        if (!(attacker instanceof Mob mob)) {
            return;
        }
        mob.m_21573_().m_26573_();
        mob.m_21561_(false);
        mob.m_5810_();
        ExternalStaminaCompat.interruptMobAttackAnimation(mob);
    }

    private static double resolveExhaustedDamageFloorRatio(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            @Nullable IObviLinData targetData,
            BlockType blockType,
            boolean recordHit
    ) {
        if (targetData == null
                || attacker == null
                || attacker == target
                || blockType != BlockType.NONE
                || !ObviLinConfig.ENABLE_STAMINA.get()
                || !ObviLinConfig.ENABLE_EXHAUSTED_DAMAGE_FLOOR.get()) {
            return 0.0;
        }
        boolean alreadyStacked = targetData.getExhaustedDamageFloorStacks() > 0;
        if (!alreadyStacked && targetData.getStamina() > 0.0) {
            return 0.0;
        }
        return recordHit
                ? targetData.recordExhaustedDamageFloorHit()
                : targetData.previewExhaustedDamageFloorHit();
    }

    /**
     * Attack stamina cost is the category's base cost times weapon weight, the attack-speed
     * correction and armor weight, and times 1.8 for falling attacks. Example: 8 × 1.2 × 1.0 × 1.1
     * × 1.8 ≈ 19.0.
     */
    private static double attackStaminaCost(LivingEntity attacker, DamageSource source, WeaponStats stats, boolean fallingAttack) {
        // Bow and crossbow arrows cost nothing at impact for players, or when the arrow carries
        // the ObviLinMonsterStaminaPaid tag.
        if (source.m_7640_() instanceof AbstractArrow arrow
                && (stats.category() == WeaponCategory.BOW || stats.category() == WeaponCategory.CROSSBOW)
                && (attacker instanceof Player || arrow.getPersistentData().m_128471_("ObviLinMonsterStaminaPaid"))) {
            return 0.0;
        }
        double cost = stats.category().normalAttackStaminaCost();
        cost *= stats.weaponWeightAttackMultiplier();
        cost *= attackSpeedStaminaMultiplier(attacker, stats.category());
        cost *= ArmorWeightResolver.attackStaminaCostMultiplier(attacker);
        if (fallingAttack) {
            cost *= 1.8;
        }
        return Math.max(0.0, cost);
    }

    // Scales stamina cost by how far the actual attack speed is from the category's reference speed.
    private static double attackSpeedStaminaMultiplier(LivingEntity attacker, WeaponCategory category) {
        if (!ObviLinConfig.ENABLE_ATTACK_SPEED_STAMINA_CORRECTION.get() || category == WeaponCategory.BOW || category == WeaponCategory.CROSSBOW) return 1.0;
        ItemStack weapon = attacker.m_21205_();
        if (weapon.m_41619_()) return 1.0;
        Collection<AttributeModifier> modifiers = weapon.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_);
        // Only weapons that carry their own attack-speed modifiers are corrected.
        if (modifiers.isEmpty()) return 1.0;
        AttributeInstance attackSpeed = attacker.m_21051_(Attributes.f_22283_);
        if (attackSpeed == null) return 1.0;
        double actualAttackSpeed = attackSpeed.m_22135_();
        if (actualAttackSpeed <= 0.0) return ObviLinConfig.ATTACK_SPEED_STAMINA_MAX_MULTIPLIER.get();
        double reference = Math.max(0.1, category.referenceAttackSpeed());
        // Example: reference 1.6, actual 0.8 and exponent 1 give 2.0 before clamping to the
        // configured range. Zero or negative speed returns the maximum above.
        double raw = Math.pow(reference / actualAttackSpeed, ObviLinConfig.ATTACK_SPEED_STAMINA_EXPONENT.get());
        double min = ObviLinConfig.ATTACK_SPEED_STAMINA_MIN_MULTIPLIER.get();
        double max = Math.max(min, ObviLinConfig.ATTACK_SPEED_STAMINA_MAX_MULTIPLIER.get());
        return Mth.m_14008_(raw, min, max);
    }

    /**
     * Per-tick sprint cost for players: the per-second config divided by 20 and scaled by armor
     * weight. A tick that cannot be paid drains what is left and stops the sprint; a paid tick
     * also holds off recovery.
     */
    private static void applyMovementStaminaTick(ServerPlayer player, IObviLinData data) {
        if (!ObviLinConfig.ENABLE_MOVEMENT_STAMINA_COSTS.get() || player.m_7500_() || player.m_5833_())
            return;
        // Broken or empty stamina forbids sprinting outright.
        if (data.isBroken() || data.getStamina() <= 0.0) {
            player.m_6858_(false);
            return;
        }
        if (player.m_20142_()) {
            double cost = ObviLinConfig.SPRINT_STAMINA_COST_PER_SECOND.get() * ArmorWeightResolver.sprintStaminaCostMultiplier(player) * (BodyDamageManager.isEligible(player) ? bodySprintStaminaCostMultiplier(data) : 1.0) / 20.0;
            data.initializeIfNeeded(player);
            if (data.getStamina() < cost) {
                data.consumeStamina(player, data.getStamina(), true);
                player.m_6858_(false);
                return;
            }
            data.consumeStamina(player, cost, false);
            suppressActiveRecovery(data);
        }
    }

    // Creative and spectator players never pay stamina.
    private static void consumeActionStamina(Player player, double baseCost, boolean resetRecoveryDelay) {
        tryConsumeActionStamina(player, baseCost, resetRecoveryDelay);
    }

    /**
     * Returns true when the cost was paid, or when the player is creative or spectator or has no
     * data. The single-element array lets the lambda report a failure.
     */
    private static boolean tryConsumeActionStamina(Player player, double baseCost, boolean resetRecoveryDelay) {
        if (player.m_7500_() || player.m_5833_()) return true;
        boolean[] consumed = {true};
        ObviLinCapabilities.get(player).ifPresent(data -> consumeActionStaminaStep(baseCost, player, consumed, resetRecoveryDelay, data));
        return consumed[0];
    }

    /**
     * Same pattern as tryConsumeActionStamina, for per-tick costs of items in use.
     */
    private static boolean tryConsumeActiveUseStamina(Player player, double baseCostPerTick) {
        if (player.m_7500_() || player.m_5833_()) return true;
        boolean[] consumed = {true};
        ObviLinCapabilities.get(player).ifPresent(data -> consumeActiveUseStaminaStep(baseCostPerTick, player, consumed, data));
        return consumed[0];
    }

    /**
     * Only raises the delay and never shortens a longer one already running.
     */
    private static void suppressActiveRecovery(IObviLinData data) {
        data.setRecoveryDelayTicks(Math.max(data.getRecoveryDelayTicks(), secondsToTicks(ObviLinConfig.ACTIVE_STAMINA_RECOVERY_SUPPRESSION_SECONDS.get())));
    }

    // Vanilla-style damage estimate from attack damage, cooldown and enchantment bonus.
    private static float estimatePlayerAttackDamage(Player player, LivingEntity target) {
        // Example: attack damage 7 at half charge gives 7 × (0.2 + 0.25 × 0.8) = 2.8, plus an
        // enchantment bonus of 2 × 0.5 = 1, for 3.8.
        float cooldown = player.m_36403_(0.5F);
        float base = (float) player.m_21133_(Attributes.f_22281_);
        float enchantment = EnchantmentHelper.m_44833_(player.m_21205_(), target.m_6336_());
        base *= 0.2F + cooldown * cooldown * 0.8F;
        enchantment *= cooldown;
        return Math.max(0.0F, base + enchantment);
    }

    /**
     * With no stamina the player cannot sprint, and any upward velocity (the same component
     * WORLD_UP points along) is set to zero.
     */
    private static void enforceExhaustedMovement(ServerPlayer player, IObviLinData data) {
        if (player.m_7500_() || player.m_5833_()) return;
        if (data.isBroken() || data.getStamina() <= 0.0) {
            player.m_6858_(false);
            Vec3 movement = player.m_20184_();
            if (movement.f_82480_ > 0.0) {
                player.m_20334_(movement.f_82479_, 0.0, movement.f_82481_);
                player.f_19812_ = true;
            }
        }
    }

    // Stops any shield, native weapon or Epic Fight guard the player is not eligible for.
    private static void enforceGuardEligibility(ServerPlayer player, IObviLinData data) {
        if (GuardEligibility.canGuard(player, data)) return;
        // Only uses that count as guarding are released: shield actions, an active native guard,
        // or a guard-eligible weapon in its block animation.
        ItemStack using = player.m_21211_();
        if (!using.m_41619_() && (using.canPerformAction(ToolActions.SHIELD_BLOCK) || NativeWeaponGuard.isActive(using) || NativeWeaponGuard.isGuardEligibleWeapon(using) && using.m_41780_() == UseAnim.BLOCK)) {
            NativeWeaponGuard.stopGuard(using);
            player.m_5810_();
        }
        ExternalStaminaCompat.stopForbiddenEpicFightGuard(player, data);
    }

    // Crossbow charge state comes from the vanilla "Charged" tag.
    private static boolean isCrossbowCharged(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged");
    }

    // Vanilla crossbow charge time, shortened by Quick Charge.
    private static int crossbowReloadTicks(ItemStack stack) {
        // Each Quick Charge level takes 5 ticks off 25: level 3 gives 10, and level 5 or more
        // bottoms out at 1.
        int quickCharge = EnchantmentHelper.m_44843_(Enchantments.f_44960_, stack);
        return Math.max(1, 25 - quickCharge * 5);
    }

    // Movement modifiers are transient and recalculated, so stale ones are removed once their source is gone.
    private static void applyMovementAttributes(LivingEntity entity) {
        AttributeInstance movement = entity.m_21051_(Attributes.f_22279_);
        if (movement == null) return;
        boolean isPlayer = entity instanceof Player;
        AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
        // Non-player entities with no body damage, no armor and none of this class's modifiers are
        // skipped, which saves recomputing zeros.
        if (!isPlayer && !BodyDamageManager.isEligible(entity) && !hasEquippedArmor(entity) && movement.m_22111_(ARMOR_WEIGHT_SPEED_MODIFIER_ID) == null && movement.m_22111_(EPIC_KNIGHTS_SLOW_ADDITION_COMPENSATION_ID) == null && movement.m_22111_(EPIC_KNIGHTS_SLOW_MULTIPLY_BASE_COMPENSATION_ID) == null && movement.m_22111_(EPIC_KNIGHTS_SLOW_MULTIPLY_TOTAL_COMPENSATION_ID) == null && movement.m_22111_(BODY_LEG_SPEED_MODIFIER_ID) == null && (attackSpeed == null || attackSpeed.m_22111_(BODY_ARM_ATTACK_SPEED_MODIFIER_ID) == null))
            return;
        double armorWeightAmount = 0.0;
        if (ObviLinConfig.ENABLE_ARMOR_WEIGHT.get()) {
            double multiplier = ArmorWeightResolver.movementSpeedMultiplier(entity);
            // A movement multiplier of 0.85 becomes a -0.15 MULTIPLY_TOTAL modifier, and 1.0
            // removes it.
            armorWeightAmount = multiplier - 1.0;
        }
        setTransientAttributeModifier(movement, ARMOR_WEIGHT_SPEED_MODIFIER_ID, "Iron and Blood armor weight", armorWeightAmount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Compensation only applies while armor weight is enabled; otherwise NONE removes the
        // three compensation modifiers.
        EpicKnightsEquipmentCompat.MovementPenaltyCompensation epicKnightsCompensation = ObviLinConfig.ENABLE_ARMOR_WEIGHT.get()
                ? EpicKnightsEquipmentCompat.movementPenaltyCompensation(entity)
                : EpicKnightsEquipmentCompat.MovementPenaltyCompensation.NONE;
        setTransientAttributeModifier(movement, EPIC_KNIGHTS_SLOW_ADDITION_COMPENSATION_ID, "Iron and Blood Epic Knights slow movement addition compensation", epicKnightsCompensation.addition(), AttributeModifier.Operation.ADDITION);
        setTransientAttributeModifier(movement, EPIC_KNIGHTS_SLOW_MULTIPLY_BASE_COMPENSATION_ID, "Iron and Blood Epic Knights slow movement base compensation", epicKnightsCompensation.multiplyBase(), AttributeModifier.Operation.MULTIPLY_BASE);
        setTransientAttributeModifier(movement, EPIC_KNIGHTS_SLOW_MULTIPLY_TOTAL_COMPENSATION_ID, "Iron and Blood Epic Knights slow movement total compensation", epicKnightsCompensation.multiplyTotal(), AttributeModifier.Operation.MULTIPLY_TOTAL);
        double emptyStaminaAmount = 0.0;
        // Creative and spectator players never get the empty-stamina slow.
        if (ObviLinConfig.ENABLE_STAMINA.get() && entity instanceof Player player && !player.m_7500_() && !player.m_5833_()) {
            IObviLinData data = ObviLinCapabilities.get(entity).orElse(null);
            if (data != null) {
                data.initializeIfNeeded(entity);
                if (data.isBroken() || data.getStamina() <= 0.0)
                    emptyStaminaAmount = ObviLinConfig.EMPTY_STAMINA_MOVEMENT_MULTIPLIER.get() - 1.0;
            }
        }
        setTransientAttributeModifier(movement, EMPTY_STAMINA_SPEED_MODIFIER_ID, "Iron and Blood empty stamina slow", emptyStaminaAmount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        IObviLinData bodyData = ObviLinCapabilities.get(entity).orElse(null);
        boolean bodyImpaired = bodyData != null && BodyDamageManager.isEligible(entity) && hasBodyImpairment(bodyData);
        // Leg and arm trauma modifiers are currently always zero, which clears any existing ones.
        double bodyLegSpeedAmount = 0.0;
        setTransientAttributeModifier(movement, BODY_LEG_SPEED_MODIFIER_ID, "Iron and Blood leg trauma", bodyLegSpeedAmount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        if (attackSpeed != null) {
            double bodyArmAttackAmount = 0.0;
            setTransientAttributeModifier(attackSpeed, BODY_ARM_ATTACK_SPEED_MODIFIER_ID, "Iron and Blood arm trauma", bodyArmAttackAmount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
        // Step height applies to players who are not creative or spectator. With the feature off
        // the amount is 0, which removes the modifier.
        if (isPlayer && entity instanceof Player stepPlayer && !stepPlayer.m_7500_() && !stepPlayer.m_5833_()) {
            AttributeInstance stepHeight = entity.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
            if (stepHeight != null)
                setTransientAttributeModifier(stepHeight, ONE_BLOCK_STEP_MODIFIER_ID, "Iron and Blood one block step up", ObviLinConfig.ENABLE_ONE_BLOCK_STEP_UP.get() ? ObviLinConfig.STEP_UP_HEIGHT_ADDITION.get() : 0.0, AttributeModifier.Operation.ADDITION);
        }
    }

    /**
     * Sprint is cut only when body damage is active, some part is not pristine and the legs
     * disallow sprinting.
     */
    private static void enforceBodyMovement(ServerPlayer player, IObviLinData data) {
        if (!BodyDamageManager.isEligible(player) || !hasBodyImpairment(data)) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (BodyDamageManager.isSprintDisabledByLegInjury(data)) player.m_6858_(false);
    }

    private static double bodyMovementSpeedMultiplier(IObviLinData data) {
        double left = lowerLimbTrauma(data, true);
        double right = lowerLimbTrauma(data, false);
        double burden = Math.min(100.0, Math.max(left, right) + Math.min(left, right) * 0.30);
        double progress = clamp01((burden - 15.0) / 85.0);
        double multiplier = 1.0 - 0.52 * Math.pow(progress, 1.10);
        if (hasTourniquet(bodyState(data, BodyPart.LEFT_LEG))) multiplier *= 0.94;
        if (hasTourniquet(bodyState(data, BodyPart.RIGHT_LEG))) multiplier *= 0.94;
        return Math.max(0.42, multiplier);
    }

    private static double bodyAttackSpeedMultiplier(LivingEntity entity, IObviLinData data) {
        BodyPart mainPart = entity.m_5737_() == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
        BodyPart offPart = mainPart == BodyPart.LEFT_ARM ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
        BodyPartState main = bodyState(data, mainPart);
        BodyPartState off = bodyState(data, offPart);
        double burden = Math.min(100.0, bodyTrauma(main) + bodyTrauma(off) * 0.25);
        double progress = clamp01((burden - 15.0) / 85.0);
        double multiplier = 1.0 - 0.42 * Math.pow(progress, 1.08);
        if (hasTourniquet(main)) multiplier *= 0.90;
        return Math.max(0.48, multiplier);
    }

    private static double bodyAttackPowerMultiplier(LivingEntity entity, IObviLinData data, WeaponCategory category) {
        return StatusCombatImpairment.attackControlMultiplier(entity, data);
    }

    private static double bodyGuardStaminaDamageMultiplier(LivingEntity entity, IObviLinData data) {
        return StatusCombatImpairment.guardStaminaCostMultiplier(entity, data);
    }

    // Stamina impact of a direct hit, from the attack's contact type and the body part that was hit.
    private static double directImpactStaminaMultiplier(WeaponStats stats, @Nullable BodyPart hitPart) {
        NaturalAttackType natural = stats.naturalAttackType();
        // A natural attack type decides the contact factor; only weapon attacks fall back to the
        // weapon category.
        double contactMultiplier = natural != NaturalAttackType.NONE ? switch (natural) {
            case CRUSHING_BLOW -> 1.45;
            case HEAVY_IMPACT -> 1.0;
            case BITE_CLAW -> 0.50;
            case UNARMED -> 0.40;
            case LIGHT_CONTACT -> 0.15;
            case NONE -> 1.0;
        } : switch (stats.category()) {
            case HAMMER, STAFF -> 1.20;
            case HEAVY_SWORD, HEAVY_AXE -> 0.90;
            case TRIDENT, PICKAXE, FALLBACK -> 0.55;
            case SWORD, AXE -> 0.55;
            case DAGGER, PIERCING_DAGGER, SPEAR, ARMOR_PIERCING_POLEARM, RAPIER, THRUSTING_SWORD, BOW, CROSSBOW -> 0.35;
        };
        double partMultiplier = hitPart == null ? 1.0 : switch (hitPart.category()) {
            case TORSO -> 1.10;
            case ARM -> 0.65;
            case LEG -> 0.75;
            case HEAD -> 0.40;
        };
        // Example: a sword hitting the torso gives 0.55 × 1.10 = 0.605, and a bite to the head
        // 0.50 × 0.40 = 0.20. A hit with no resolved part uses only the contact factor.
        return contactMultiplier * partMultiplier;
    }

    private static double bodyMiningSpeedMultiplier(Player player, IObviLinData data) {
        return 1.0;
    }

    /**
     * Main-arm trauma plus 35 percent of the off arm, capped at 100, so 60 and 40 give 74. This
     * value is sent to the client as mining-arm trauma.
     */
    private static double bodyMiningTraumaBurden(Player player, IObviLinData data) {
        BodyPart mainPart = player.m_5737_() == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
        BodyPart offPart = mainPart == BodyPart.LEFT_ARM ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
        return Math.min(100.0, bodyTrauma(bodyState(data, mainPart)) + bodyTrauma(bodyState(data, offPart)) * 0.35);
    }

    private static double bodyMiningSpeedMultiplier(double burden) {
        return 1.0;
    }

    // The following body multipliers are fixed at 1.0.
    private static double bodyJumpHeightMultiplier(IObviLinData data) {
        return 1.0;
    }

    private static double bodyJumpStaminaCostMultiplier(IObviLinData data) {
        return 1.0;
    }

    private static double bodySprintStaminaCostMultiplier(IObviLinData data) {
        return 1.0;
    }

    private static double lowerLimbTrauma(IObviLinData data, boolean left) {
        BodyPart leg = left ? BodyPart.LEFT_LEG : BodyPart.RIGHT_LEG;
        return bodyTrauma(bodyState(data, leg));
    }

    /**
     * Null data or a missing part yields null, which bodyTrauma treats as zero trauma.
     */
    @Nullable
    private static BodyPartState bodyState(IObviLinData data, BodyPart bodyPart) {
        return data == null ? null : data.getBodyPartStates().get(bodyPart);
    }

    private static double bodyTrauma(@Nullable BodyPartState state) {
        return state == null ? 0.0 : state.getTrauma();
    }

    private static boolean hasTourniquet(@Nullable BodyPartState state) {
        return state != null && state.getDressing().getDressingType() == DressingType.TOURNIQUET;
    }

    /**
     * True when any body part is not pristine; empty or missing data counts as unimpaired.
     */
    private static boolean hasBodyImpairment(IObviLinData data) {
        if (data == null || data.getBodyPartStates().isEmpty()) return false;
        for (BodyPartState state : data.getBodyPartStates().values())
            if (state != null && !state.isPristine()) return true;
        return false;
    }

    private static boolean hasEquippedArmor(LivingEntity entity) {
        return !entity.m_6844_(EquipmentSlot.HEAD).m_41619_() || !entity.m_6844_(EquipmentSlot.CHEST).m_41619_() || !entity.m_6844_(EquipmentSlot.LEGS).m_41619_() || !entity.m_6844_(EquipmentSlot.FEET).m_41619_();
    }

    // Near-zero amounts remove the modifier; it is only replaced when its amount or operation changed.
    private static void setTransientAttributeModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        AttributeModifier existing = attribute.m_22111_(id);
        if (Math.abs(amount) <= 1.0e-6) {
            if (existing != null) attribute.m_22120_(id);
            return;
        }
        if (existing != null && existing.m_22217_() == operation && Math.abs(existing.m_22218_() - amount) <= 1.0e-6)
            return;
        if (existing != null) attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    /**
     * A denied vanilla critical is honoured first: while it is valid only the remembered target
     * counts, so a swing at another target is not a falling attack. Expired entries are cleared.
     * Otherwise the player's current state decides, through several movement checks, a positive
     * fall distance, and either isEpicFightMode or a charge of at least 0.9.
     */
    private static boolean isFallingAttack(@Nullable LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof Player player)) {
            return false;
        }
        Integer targetId = FALLING_ATTACK_TARGETS.get(player);
        Long expiresGameTime = FALLING_ATTACK_EXPIRES.get(player);
        long now = player.m_9236_().m_46467_();
        if (targetId != null && expiresGameTime != null && expiresGameTime >= now) {
            return targetId == target.m_19879_();
        }
        if (expiresGameTime != null && expiresGameTime < now) {
            FALLING_ATTACK_TARGETS.remove(player);
            FALLING_ATTACK_EXPIRES.remove(player);
        }
        return !player.m_20096_()
            && !player.m_20159_()
            && !player.m_6147_()
            && !player.m_20072_()
            && !(player.f_19789_ <= 0.0F)
            && (ExternalStaminaCompat.isEpicFightMode(player) || player.m_36403_(0.5F) >= 0.9F);
    }

    private static boolean isDirectMeleeContact(@Nullable LivingEntity attacker, DamageSource source) {
        return attacker != null && source != null && source.m_7640_() == attacker;
    }

    /**
     * Players need a swing charge of 0.9 or more, taken from the charge stored at
     * AttackEntityEvent, or from the current value when none was stored. Other living attackers
     * always count.
     */
    private static boolean isCompletedVulnerabilityMeleeContact(@Nullable LivingEntity attacker, DamageSource source) {
        if (!isDirectMeleeContact(attacker, source)) {
            return false;
        }
        if (attacker instanceof Player player) {
            return ExternalStaminaCompat.isEpicFightMode(player)
                    || SWING_CHARGES.getOrDefault(player, player.m_36403_(0.5F)) >= 0.9F;
        }
        return true;
    }

    /**
     * Clears the remembered critical once it is used, so it cannot boost a second hit.
     */
    private static boolean consumeFallingAttack(@Nullable LivingEntity attacker, LivingEntity target) {
        boolean fallingAttack = isFallingAttack(attacker, target);
        if (fallingAttack && attacker instanceof Player player) {
            FALLING_ATTACK_TARGETS.remove(player);
            FALLING_ATTACK_EXPIRES.remove(player);
        }
        return fallingAttack;
    }

    /**
     * Lethality is multiplied by 1.20 and penetration by 1.25, so 10 and 8 become 12 and 10.
     */
    private static WeaponStats applyFallingAttackStats(WeaponStats stats, boolean fallingAttack) {
        if (!fallingAttack) {
            return stats;
        }
        return new WeaponStats(
            stats.lethality() * 1.20D,
            stats.penetration() * 1.25D,
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    /**
     * Scales lethality and penetration by remaining stamina and arm condition. With exponent 1, a
     * minimum of 0.5 and 40 percent stamina, the quality is 0.5 + 0.5 × 0.4 = 0.7, and a broken
     * attacker gets the minimum. Arm quality from StatusCombatImpairment applies even with stamina
     * quality off.
     */
    private static WeaponStats applyStaminaAttackQuality(@Nullable LivingEntity attacker, WeaponStats stats) {
        if (attacker == null || isObviLinExcluded(attacker)) {
            return stats;
        }
        IObviLinData data = ObviLinCapabilities.get(attacker).orElse(null);
        if (data == null) {
            return stats;
        }
        data.initializeIfNeeded(attacker);
        double lethalityQuality = 1.0D;
        double penetrationQuality = 1.0D;
        if (ObviLinConfig.ENABLE_STAMINA.get() && ObviLinConfig.ENABLE_STAMINA_ATTACK_QUALITY.get()) {
            double staminaRatio = data.isBroken() ? 0.0D : clamp01(data.getStamina() / data.getMaxStamina());
            double qualityBase = (double) Math.pow(staminaRatio, ObviLinConfig.STAMINA_ATTACK_QUALITY_EXPONENT.get());
            double lethalityMin = ObviLinConfig.STAMINA_LETHALITY_QUALITY_MIN.get();
            double penetrationMin = ObviLinConfig.STAMINA_PENETRATION_QUALITY_MIN.get();
            lethalityQuality = lethalityMin + (1.0D - lethalityMin) * qualityBase;
            penetrationQuality = penetrationMin + (1.0D - penetrationMin) * qualityBase;
        }
        double armQuality = bodyAttackPowerMultiplier(attacker, data, stats.category());
        return new WeaponStats(
            stats.lethality() * lethalityQuality * armQuality,
            stats.penetration() * penetrationQuality * armQuality,
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    private static WeaponStats applyAttackEffectStats(@Nullable LivingEntity attacker, DamageSource source, WeaponStats stats) {
        if (attacker == null || source == null || stats == null || source.m_7640_() != attacker) {
            return stats;
        }
        int weaknessLevel = effectLevel(attacker, MobEffects.f_19613_);
        int strengthLevel = effectLevel(attacker, MobEffects.f_19600_);
        if (weaknessLevel <= 0 && strengthLevel <= 0) {
            return stats;
        }
        double damageMultiplier = weaknessMultiplier(weaknessLevel) * strengthMultiplier(strengthLevel);
        // Non-finite or non-positive results become Double.MIN_NORMAL, so the stats stay tiny but
        // positive.
        if (!Double.isFinite(damageMultiplier) || damageMultiplier <= 0.0D) {
            damageMultiplier = Double.MIN_NORMAL;
        }
        double penetrationMultiplier = (double) Math.pow(damageMultiplier, ObviLinConfig.ATTACK_EFFECT_PENETRATION_EXPONENT.get());
        if (!Double.isFinite(penetrationMultiplier) || penetrationMultiplier <= 0.0D) {
            penetrationMultiplier = Double.MIN_NORMAL;
        }
        return new WeaponStats(
            stats.lethality() * damageMultiplier,
            stats.penetration() * penetrationMultiplier,
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    /**
     * Amplifier 0 is level 1, and a negative amplifier still counts as level 1.
     */
    private static int effectLevel(LivingEntity entity, MobEffect effect) {
        MobEffectInstance instance = entity.m_21124_(effect);
        return instance == null ? 0 : Math.max(1, instance.m_19564_() + 1);
    }

    /**
     * Linear up to level 3, then geometric. Example with step 0.2 and a high-level multiplier of
     * 0.8: level 2 is 0.6, and level 5 is 0.4 × 0.8² = 0.256. Results never drop below
     * Double.MIN_NORMAL.
     */
    private static double weaknessMultiplier(int level) {
        if (level <= 0) {
            return 1.0D;
        }
        double step = ObviLinConfig.ATTACK_EFFECT_LINEAR_STEP.get();
        double levelThree = Math.max(Double.MIN_NORMAL, 1.0D - step * 3.0D);
        if (level <= 3) {
            return Math.max(Double.MIN_NORMAL, 1.0D - step * level);
        }
        return levelThree * (double) Math.pow(ObviLinConfig.WEAKNESS_HIGH_LEVEL_MULTIPLIER.get(), level - 3);
    }

    /**
     * Linear up to level 3, then geometric: step 0.2 with a high multiplier of 1.1 gives 1.6 at
     * level 3 and 1.76 at level 4.
     */
    private static double strengthMultiplier(int level) {
        if (level <= 0) {
            return 1.0D;
        }
        double step = ObviLinConfig.ATTACK_EFFECT_LINEAR_STEP.get();
        double levelThree = 1.0D + step * 3.0D;
        if (level <= 3) {
            return 1.0D + step * level;
        }
        return levelThree * (double) Math.pow(ObviLinConfig.STRENGTH_HIGH_LEVEL_MULTIPLIER.get(), level - 3);
    }

    private static void stripActiveVanillaAttackEffectModifiers(LivingEntity entity) {
        if (entity.m_21023_(MobEffects.f_19613_)) {
            stripVanillaAttackEffectModifier(entity, MobEffects.f_19613_);
        }
        if (entity.m_21023_(MobEffects.f_19600_)) {
            stripVanillaAttackEffectModifier(entity, MobEffects.f_19600_);
        }
    }

    /**
     * Removes the effect's own attack-damage modifier from the entity by its id, but only while
     * the lethality formula is on. With the formula off, vanilla strength and weakness stay as
     * they are.
     */
    private static void stripVanillaAttackEffectModifier(LivingEntity entity, MobEffect effect) {
        if (entity == null || effect == null || !ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()) {
            return;
        }
        AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
        AttributeModifier modifier = effect.m_19485_().get(Attributes.f_22281_);
        if (attackDamage != null && modifier != null) {
            attackDamage.m_22120_(modifier.m_22209_());
        }
    }

    /**
     * Mob variants scale weapon lethality and penetration. Players, excluded attackers and natural
     * mob attacks keep the stats as resolved.
     */
    private static WeaponStats scaleStatsForAttacker(@Nullable LivingEntity attacker, DamageSource source, WeaponStats stats) {
        if (attacker == null || attacker instanceof Player || isObviLinExcluded(attacker)) {
            return stats;
        }
        if (WeaponStatsResolver.isNaturalMobAttack(attacker, source.m_7640_())) {
            return stats;
        }
        return new WeaponStats(
            stats.lethality() * EntityVariantManager.lethalityMultiplier(attacker),
            stats.penetration() * EntityVariantManager.penetrationMultiplier(attacker),
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    /**
     * Applies statuses triggered by a resolved hit. Targets without body damage get the wounded
     * level, with two extra effects on severe wounds, and have bleeding added to their data.
     * Body-damage targets only show bleeding visuals when the body hit was applied and the weapon
     * can bleed. Visible effects are resynced at the end.
     */
    private static void applyTriggeredStatuses(
        LivingEntity target,
        IObviLinData data,
        ObviLinDamageEvent event,
        boolean localizedBodyHitApplied,
        @Nullable BodyPart hitBodyPart
    ) {
        if (!ObviLinConfig.ENABLE_STATUS_EFFECTS.get()) {
            return;
        }
        boolean localizedBodyDamage = BodyDamageManager.isEligible(target);
        boolean severeWounded = !localizedBodyDamage && data.applyWounded(event.getTriggeredWoundedLevel());
        if (severeWounded && shouldApplyNausea(target)) {
            // Durations: 1.75 s is 35 ticks and 3 s is 60 ticks.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, secondsToTicks(1.75D), 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, secondsToTicks(3.0D), 3, false, false, true));
        }
        int hitBleedingLevel;
        if (localizedBodyDamage) {
            hitBleedingLevel = localizedBodyHitApplied && event.isBleedingCapable()
                ? BloodSplashBurst.layerCount(event.getTriggeredBleedingLevel())
                : 0;
        } else {
            hitBleedingLevel = BloodSplashBurst.layerCount(event.getTriggeredBleedingLevel());
            data.applyBleeding(hitBleedingLevel);
        }
        if (hitBleedingLevel > 0 && target.m_9236_() instanceof ServerLevel serverLevel) {
            spawnTriggeredBleedingMist(serverLevel, target, data.getBleedingLevel());
            splashBloodOnNearbyScreens(serverLevel, target, event.getAttacker(), hitBleedingLevel, hitBodyPart);
        }
        syncVisibleEffects(target, data);
    }

    /**
     * Sends screen blood to players near a bleeding hit. The wounded player sees one upper-edge
     * splash, and only for head hits. Other players must be within 4 blocks, pass m_142582_ for
     * the target and face the wound; the attacker gets full alpha, while bystanders must stand on
     * the attacker's side of the wound and get 70 percent. The texture set is chosen once per hit,
     * so everyone sees the same splashes.
     */
    private static void splashBloodOnNearbyScreens(
        ServerLevel level,
        LivingEntity target,
        @Nullable LivingEntity attacker,
        int hitBleedingLevel,
        @Nullable BodyPart hitBodyPart
    ) {
        Vec3 source = target.m_20182_().m_82520_(0.0D, (double) target.m_20206_() * 0.5D, 0.0D);
        Vec3 backSpatterAxis = bloodBackSpatterAxis(source, target, attacker);
        // 7 is the number of textures to choose from, drawn with the target's random source.
        int[] textureIndices = BloodSplashBurst.selectTextureIndices(
            hitBleedingLevel,
            7,
            bound -> target.m_217043_().m_188503_(bound)
        );
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_21224_()) {
                continue;
            }
            if (player == target) {
                if (hitBodyPart == BodyPart.HEAD && ObviLinConfig.ENABLE_HEAD_BLEEDING_VICTIM_SCREEN_SPLASH.get()) {
                    // Picks one of two textures at random.
                    int upperEdgeTexture = target.m_217043_().m_188499_() ? 2 : 3;
                    sendBloodScreenSplashes(player, 0.18F, new int[]{upperEdgeTexture});
                }
                continue;
            }
            Vec3 toSource = source.m_82546_(player.m_146892_());
            double distance = toSource.m_82553_();
            if (distance > 4.0D || distance <= 1.0E-6D || !player.m_142582_(target)) {
                continue;
            }
            // Facing check: the view vector dotted with the unit vector to the wound must be at
            // least 0.65.
            if (player.m_20154_().m_82526_(toSource.m_82490_(1.0D / distance)) < 0.65D) {
                continue;
            }
            float alpha = bloodScreenAlpha(hitBleedingLevel, distance);
            if (player != attacker) {
                // Bystanders are only splashed when standing on the attacker's side of the wound.
                Vec3 sourceToViewer = player.m_146892_().m_82546_(source);
                if (backSpatterAxis == null
                    || sourceToViewer.m_82556_() <= 1.0E-12D
                    || backSpatterAxis.m_82526_(sourceToViewer.m_82541_()) < 0.60D) {
                    continue;
                }
                alpha *= 0.7F;
            }
            if (alpha <= 0.0F) {
                continue;
            }
            sendBloodScreenSplashes(player, alpha, textureIndices);
        }
    }

    @Nullable
    private static Vec3 bloodBackSpatterAxis(Vec3 source, LivingEntity target, @Nullable LivingEntity attacker) {
        // There is no axis without a distinct attacker, which rules out bystander splashes.
        if (attacker == null || attacker == target) {
            return null;
        }
        Vec3 direction = attacker.m_146892_().m_82546_(source);
        return direction.m_82556_() <= 1.0E-12D ? null : direction.m_82541_();
    }

    /**
     * Full alpha up to 2.25 blocks, then falling linearly to 55 percent at 4 blocks, and zero
     * beyond that. Example: closeAlpha 0.8 at 3.125 blocks has progress 0.5 and gives 0.8 × 0.775
     * = 0.62.
     */
    private static float bloodScreenAlpha(int hitBleedingLevel, double distance) {
        float closeAlpha = BloodSplashBurst.closeAlpha(hitBleedingLevel);
        if (closeAlpha <= 0.0F || distance > 4.0D) {
            return 0.0F;
        }
        if (distance <= 2.25D) {
            return closeAlpha;
        }
        double progress = clamp01((distance - 2.25D) / 1.75D);
        return (float) (closeAlpha * (1.0D - progress * 0.45F));
    }

    /**
     * One packet per selected texture.
     */
    private static void sendBloodScreenSplashes(ServerPlayer player, float alpha, int[] textureIndices) {
        for (int textureIndex : textureIndices) {
            ObviLinNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new BloodScreenSplashPacket(textureIndex, alpha)
            );
        }
    }

    /**
     * Only hits that dealt no HP damage expose the attacker. Shield blocks, perfect or not, and
     * weapon guards also start guard recovery; unblocked hits stopped by defense apply
     * ARMOR_DEFLECTION.
     */
    private static void applyCounterExposedToIneffectiveAttacker(
        @Nullable LivingEntity attacker,
        LivingEntity defender,
        DamageSource source,
        ObviLinDamageEvent event
    ) {
        if (attacker == null || attacker == defender || event.getHpDamage() > 0.0D) {
            return;
        }
        if (event.getBlockType() == BlockType.SHIELD) {
            boolean perfect = isPerfectShieldBlock(defender);
            applyGuardRecovery(attacker, source, perfect);
            CounterExposedType type = perfect ? CounterExposedType.PERFECT_BLOCK : CounterExposedType.SHIELD_BLOCK;
            type.applyTo(attacker, defender);
        } else if (event.getBlockType() == BlockType.GUARD) {
            applyGuardRecovery(attacker, source, false);
            CounterExposedType.WEAPON_GUARD.applyTo(attacker, defender);
        } else if (event.getEffectiveDefense() > 0.0D) {
            CounterExposedType.ARMOR_DEFLECTION.applyTo(attacker, defender);
        }
    }

    /**
     * Guard recovery only applies to direct contact, so a projectile or other separate direct
     * entity does not stagger its shooter.
     */
    private static void applyGuardRecovery(@Nullable LivingEntity attacker, DamageSource source, boolean perfect) {
        if (attacker == null) {
            return;
        }
        if (source.m_7640_() != null && source.m_7640_() != attacker) {
            return;
        }
        GuardRecovery.applyTo(attacker, perfect);
    }

    /**
     * Camera feedback for the attacking player on direct hits. Blocks give a guard shake; other
     * hits pick amplitude, duration and strength by whether armor was met and damage dealt, then
     * scale by weapon contact and weight. Example: a weapon hit on armor that deals no damage
     * gives 3.7 × 3 × 1.0 × 0.6 ≈ 6.66.
     */
    private static void playAttackerImpactFeedback(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        DamageSource source,
        ObviLinDamageEvent event,
        WeaponStats stats
    ) {
        Entity directEntity = source.m_7640_();
        Entity sourceEntity = source.m_7639_();
        // Projectile and other indirect hits give the shooter no impact feedback.
        if (directEntity != null && directEntity != sourceEntity) {
            return;
        }
        ServerPlayer attackingPlayer = resolveAttackingPlayer(attacker, source);
        if (attackingPlayer == null || attackingPlayer == target) {
            return;
        }
        boolean blocked = event.getBlockType() == BlockType.SHIELD || event.getBlockType() == BlockType.GUARD;
        if (blocked) {
            boolean perfect = isPerfectGuardBlock(target, source, event.getBlockType());
            CombatFeedbackDispatcher.guard(
                attackingPlayer,
                20.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(stats, event),
                stats.category()
            );
            return;
        }

        boolean deflected = event.getHpDamage() <= 0.0D && event.getBlockType() == BlockType.NONE;
        boolean damaged = event.getHpDamage() > 0.0D;
        boolean armorContact = DefenseResolver.resolveArmorResponse(target) != ArmorResponse.NONE
            || hasWornArmor(target)
            || event.getEffectiveDefense() > 0.0D
            || DefenseResolver.resolveBaseDefense(target) > 0.0D;
        if (!blocked && !deflected && !damaged && !armorContact) {
            return;
        }

        float durationScale = 1.0F;
        float strengthScale = 1.0F;
        float amplitudeMultiplier;
        if (armorContact) {
            amplitudeMultiplier = 5.0F;
            if (damaged) {
                durationScale = 0.60F;
                strengthScale = 0.80F;
            } else {
                amplitudeMultiplier = 3.70F;
                durationScale = 0.30F;
                strengthScale = 0.60F;
            }
        } else if (damaged) {
            amplitudeMultiplier = 4.0F;
            durationScale = 1.60F;
            strengthScale = 0.50F;
        } else {
            amplitudeMultiplier = 3.0F;
        }

        boolean weaponAttack = isWeaponImpactAttack(attackingPlayer, attacker, source);
        if (weaponAttack) {
            amplitudeMultiplier *= damaged ? 2.0F : 3.0F;
        } else if (!damaged) {
            amplitudeMultiplier *= 1.3F;
        }
        amplitudeMultiplier *= weaponWeightShakeMultiplier(stats.category());
        amplitudeMultiplier *= 0.60F;
        CombatFeedbackDispatcher.attack(attackingPlayer, amplitudeMultiplier, durationScale, strengthScale, stats.category());
    }

    /**
     * An arrow counts as a weapon attack when the shooter holds a bow or crossbow, a trident hit
     * when a trident is held, and melee when the main hand holds an impact weapon.
     */
    private static boolean isWeaponImpactAttack(ServerPlayer attackingPlayer, @Nullable LivingEntity attacker, DamageSource source) {
        LivingEntity sourceAttacker = attacker;
        if (sourceAttacker == null && source.m_7639_() instanceof LivingEntity livingSource) {
            sourceAttacker = livingSource;
        }
        if (sourceAttacker == null) {
            sourceAttacker = attackingPlayer;
        }
        if (source.m_7640_() instanceof AbstractArrow) {
            return !projectileWeapon(sourceAttacker, WeaponCategory.BOW).m_41619_()
                || !projectileWeapon(sourceAttacker, WeaponCategory.CROSSBOW).m_41619_();
        }
        if (source.m_7640_() instanceof ThrownTrident) {
            return !projectileWeapon(sourceAttacker, WeaponCategory.TRIDENT).m_41619_();
        }
        return isImpactWeapon(sourceAttacker.m_21205_());
    }

    /**
     * Any recognised weapon category counts; a FALLBACK item counts only if it adds positive
     * main-hand attack damage.
     */
    private static boolean isImpactWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        if (WeaponStatsResolver.resolveCategory(stack) != WeaponCategory.FALLBACK) {
            return true;
        }
        return stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).stream()
            .anyMatch(modifier -> modifier.m_22218_() > 0.0D);
    }

    public static void playExternalBlockFeedback(@Nullable LivingEntity attacker, LivingEntity target, DamageSource source) {
        playExternalBlockFeedback(attacker, target, source, false);
    }

    /**
     * Block feedback reported by external guard code: at most once per target per tick, a shake
     * for both attacker and defender, and sparks.
     */
    public static void playExternalBlockFeedback(@Nullable LivingEntity attacker, LivingEntity target, DamageSource source, boolean perfect) {
        if (target.m_9236_().f_46443_) {
            return;
        }
        if (!markBlockFeedback(target)) {
            return;
        }
        ServerPlayer attackingPlayer = resolveAttackingPlayer(attacker, source);
        WeaponStats blockStats = WeaponStatsResolver.resolve(source, 1.0F);
        if (attackingPlayer != null && attackingPlayer != target) {
            CombatFeedbackDispatcher.guard(
                attackingPlayer,
                20.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(blockStats, BlockType.GUARD),
                blockStats.category()
            );
        }
        if (target instanceof ServerPlayer defendingPlayer) {
            CombatFeedbackDispatcher.guard(
                defendingPlayer,
                16.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(blockStats, BlockType.GUARD),
                blockStats.category()
            );
        }
        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            int count = blockSparkCount(target, perfect);
            spawnBlockSparks(serverLevel, target, attacker, count);
        }
    }

    /**
     * Volume for external block sounds, scaled the same way as the block shake for a GUARD with
     * 1.0 damage.
     */
    public static float resolveExternalBlockSoundVolume(DamageSource source) {
        WeaponStats blockStats = WeaponStatsResolver.resolve(source, 1.0F);
        return 1.0F * blockImpactShakeMultiplier(blockStats, BlockType.GUARD);
    }

    /**
     * Returns true and records the tick the first time in a tick, and false for repeats in the
     * same tick.
     */
    private static boolean markBlockFeedback(LivingEntity target) {
        long tick = target.m_9236_().m_46467_();
        Long previousTick = LAST_BLOCK_FEEDBACK_TICK.get(target);
        if (previousTick != null && previousTick == tick) {
            return false;
        }
        LAST_BLOCK_FEEDBACK_TICK.put(target, tick);
        return true;
    }

    /**
     * Takes the first server player among the attacker, the source's m_7639_ entity and its direct
     * entity.
     */
    @Nullable
    private static ServerPlayer resolveAttackingPlayer(@Nullable LivingEntity attacker, DamageSource source) {
        if (attacker instanceof ServerPlayer player) {
            return player;
        }
        if (source.m_7639_() instanceof ServerPlayer sourceEntityPlayer) {
            return sourceEntityPlayer;
        }
        if (source.m_7640_() instanceof ServerPlayer sourceDirectPlayer) {
            return sourceDirectPlayer;
        }
        return null;
    }

    /**
     * Perfect when m_21254_ is true and m_21252_ is at most 12.
     */
    private static boolean isPerfectShieldBlock(LivingEntity defender) {
        return defender.m_21254_() && defender.m_21252_() <= 12;
    }

    /**
     * Arrows use the 6-tick projectile window for both shields and guards; other attacks are
     * perfect only as shield blocks within 12.
     */
    private static boolean isPerfectGuardBlock(LivingEntity defender, DamageSource source, BlockType blockType) {
        if (source.m_7640_() instanceof AbstractArrow) {
            return isWithinPerfectProjectileGuardWindow(defender);
        }
        return blockType == BlockType.SHIELD && isPerfectShieldBlock(defender);
    }

    /**
     * Targets without body damage get a minimum wounded level from remaining health: at most 50
     * percent gives 1, 30 percent gives 2 and 15 percent gives 3. Example: 12 of 40 is exactly
     * 0.30 and gives level 2.
     */
    private static void enforceWoundedHealthFloor(LivingEntity entity, IObviLinData data) {
        if (BodyDamageManager.isEligible(entity)) {
            return;
        }
        double healthRatio = (double) entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
        if (healthRatio <= 0.15D) {
            data.applyWounded(3);
        } else if (healthRatio <= 0.30D) {
            data.applyWounded(2);
        } else if (healthRatio <= 0.50D) {
            data.applyWounded(1);
        }
    }

    /**
     * Keeps the wounded and bleeding effects and the three derived effects in line with the data.
     * Without body damage, the wounded level maps to slowness and weakness, one level lower for
     * MobType.f_21641_ entities. With body damage, arm burden drives mining fatigue and weakness,
     * leg burden drives slowness, and the duration passed is -1.
     */
    private static void syncVisibleEffects(LivingEntity entity, IObviLinData data) {
        if (!ObviLinConfig.ENABLE_STATUS_EFFECTS.get()) {
            clearObviLinVisibleEffects(entity);
            return;
        }
        int miningFatigueAmplifier = -1;
        int slownessAmplifier = -1;
        int weaknessAmplifier = -1;
        int vanillaEffectDuration = -1;
        if (data.getWoundedLevel() > 0) {
            int woundedDuration = statusEffectDuration(data.getWoundedTicks());
            syncObviLinEffect(entity, ObviLinEffects.WOUNDED.get(), woundedDuration, data.getWoundedLevel() - 1);
            if (!BodyDamageManager.isEligible(entity)) {
                int effectiveWoundedLevel = entity.m_6336_() == MobType.f_21641_
                        ? Math.max(0, data.getWoundedLevel() - 1)
                        : data.getWoundedLevel();
                slownessAmplifier = switch (effectiveWoundedLevel) {
                    case 1 -> 0;
                    case 2 -> 1;
                    case 3 -> 2;
                    default -> -1;
                };
                if (effectiveWoundedLevel >= 2) {
                    weaknessAmplifier = effectiveWoundedLevel - 2;
                }
                vanillaEffectDuration = woundedDuration;
            }
        } else {
            entity.m_21195_(ObviLinEffects.WOUNDED.get());
        }
        if (BodyDamageManager.isEligible(entity)) {
            double leftArm = bodyTrauma(bodyState(data, BodyPart.LEFT_ARM));
            double rightArm = bodyTrauma(bodyState(data, BodyPart.RIGHT_ARM));
            // Worst arm plus a quarter of the other, capped at 100, so 70 and 40 give 80: mining
            // fatigue amplifier 2 and weakness amplifier 1. Weakness's third threshold of 101
            // cannot be reached, so its amplifier stays at most 1.
            double armBurden = Math.min(100.0D, Math.max(leftArm, rightArm) + Math.min(leftArm, rightArm) * 0.25D);
            miningFatigueAmplifier = Math.max(miningFatigueAmplifier, bodyEffectAmplifier(armBurden, 30.0D, 60.0D, 80.0D));
            weaknessAmplifier = bodyEffectAmplifier(armBurden, 50.0D, 80.0D, 101.0D);
            double leftLeg = lowerLimbTrauma(data, true);
            double rightLeg = lowerLimbTrauma(data, false);
            double legBurden = Math.min(100.0D, Math.max(leftLeg, rightLeg) + Math.min(leftLeg, rightLeg) * 0.25D);
            slownessAmplifier = bodyEffectAmplifier(legBurden, 30.0D, 60.0D, 80.0D);
            vanillaEffectDuration = -1;
        }
        if (miningFatigueAmplifier >= 0) {
            syncObviLinVanillaEffect(entity, MobEffects.f_19599_, vanillaEffectDuration, miningFatigueAmplifier);
        } else {
            removeObviLinVanillaEffect(entity, MobEffects.f_19599_);
        }
        if (slownessAmplifier >= 0) {
            syncObviLinVanillaEffect(entity, MobEffects.f_19597_, vanillaEffectDuration, slownessAmplifier);
        } else {
            removeObviLinVanillaEffect(entity, MobEffects.f_19597_);
        }
        if (weaknessAmplifier >= 0) {
            syncObviLinVanillaEffect(entity, MobEffects.f_19613_, vanillaEffectDuration, weaknessAmplifier);
        } else {
            removeObviLinVanillaEffect(entity, MobEffects.f_19613_);
        }
        if (data.getBleedingLevel() > 0) {
            syncObviLinEffect(entity, ObviLinEffects.BLEEDING.get(), statusEffectDuration(data.getBleedingTicks()), data.getBleedingLevel() - 1);
        } else {
            entity.m_21195_(ObviLinEffects.BLEEDING.get());
        }
    }

    /**
     * Maps a 0..100 burden to amplifier -1 (none), 0, 1 or 2 using three ascending thresholds.
     */
    private static int bodyEffectAmplifier(double injury, double levelOne, double levelTwo, double levelThree) {
        if (injury >= levelThree) {
            return 2;
        }
        if (injury >= levelTwo) {
            return 1;
        }
        if (injury >= levelOne) {
            return 0;
        }
        return -1;
    }

    /**
     * A negative tick count passes through as -1, and 0 becomes 1, so an active status never gets
     * a zero duration.
     */
    private static int statusEffectDuration(int ticks) {
        return ticks < 0 ? -1 : Math.max(1, ticks);
    }

    /**
     * Removes an existing instance only when its amplifier differs or its m_19572_ flag is set,
     * then adds the current one.
     */
    private static void syncObviLinEffect(LivingEntity entity, MobEffect effect, int duration, int amplifier) {
        MobEffectInstance current = entity.m_21124_(effect);
        if (current != null && (current.m_19564_() != amplifier || current.m_19572_())) {
            entity.m_21195_(effect);
        }
        entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, true, false, true));
    }

    /**
     * Only an instance recognised as this class's own is removed before re-adding, so an effect
     * from another source is not removed here.
     */
    private static void syncObviLinVanillaEffect(LivingEntity entity, MobEffect effect, int duration, int amplifier) {
        MobEffectInstance current = entity.m_21124_(effect);
        if (isObviLinVanillaEffect(current) && current.m_19564_() != amplifier) {
            entity.m_21195_(effect);
        }
        entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, true, false, true));
    }

    private static void removeObviLinVanillaEffect(LivingEntity entity, MobEffect effect) {
        MobEffectInstance current = entity.m_21124_(effect);
        if (isObviLinVanillaEffect(current)) {
            entity.m_21195_(effect);
        }
    }

    /**
     * Recognises instances by the flag pattern this class creates them with.
     */
    private static boolean isObviLinVanillaEffect(@Nullable MobEffectInstance effect) {
        return effect != null && effect.m_19571_() && !effect.m_19572_() && effect.m_19575_();
    }

    private static void clearObviLinVisibleEffects(LivingEntity entity) {
        entity.m_21195_(ObviLinEffects.WOUNDED.get());
        entity.m_21195_(ObviLinEffects.BLEEDING.get());
        removeObviLinVanillaEffect(entity, MobEffects.f_19599_);
        removeObviLinVanillaEffect(entity, MobEffects.f_19597_);
        removeObviLinVanillaEffect(entity, MobEffects.f_19613_);
    }

    /**
     * Applies bleeding as fixed 0.1-HP pulses, with the interval setting the rate; timer, level
     * and interval live in persistent data. A first tick, a level change or an invalid stored
     * value only restarts the timer without a pulse. An interval change rescales the remaining
     * time, so 30 ticks left of 40 becomes 15 of 20.
     */
    private static void tickBleedingDamage(LivingEntity entity, IObviLinData data) {
        int bleedingLevel = data.getBleedingLevel();
        if (bleedingLevel <= 0 || !canBleed(entity)) {
            clearBleedingDamageTimer(entity);
            return;
        }
        // While hemostasis suppresses bleeding, the timer is frozen, neither counting down nor
        // resetting.
        if (HemostasisManager.isBleedingDamageSuppressed(entity, bleedingLevel)) {
            return;
        }
        double rateMultiplier = BossProfileResolver.bleedingMultiplier(entity)
                * HemostasisManager.bleedingDamageMultiplier(entity, bleedingLevel);
        // A zero or invalid rate stops pulses without clearing the timer.
        if (!Double.isFinite(rateMultiplier) || rateMultiplier <= 1.0E-6D) {
            return;
        }
        int interval = bleedingDamageIntervalTicks(bleedingLevel, rateMultiplier);
        CompoundTag persistentData = entity.getPersistentData();
        int timer = persistentData.m_128451_("ObviLinBleedingDamageTimer");
        int previousLevel = persistentData.m_128451_("ObviLinBleedingDamageLevel");
        int previousInterval = persistentData.m_128451_("ObviLinBleedingDamageInterval");
        if (!persistentData.m_128441_("ObviLinBleedingDamageTimer")
                || previousLevel != bleedingLevel
                || timer <= 0
                || previousInterval <= 0) {
            persistentData.m_128405_("ObviLinBleedingDamageTimer", interval);
            persistentData.m_128405_("ObviLinBleedingDamageLevel", bleedingLevel);
            persistentData.m_128405_("ObviLinBleedingDamageInterval", interval);
            return;
        }
        if (previousInterval != interval) {
            timer = Mth.m_14045_((int) Math.ceil((double) (timer * interval) / (double) previousInterval), 1, interval);
        }
        timer--;
        if (timer <= 0) {
            // Each pulse removes a fixed amount; the interval sets the overall rate.
            double amount = 0.1D;
            if (amount > 0.0D) {
                boolean damaged = applySilentBleedingPulse(entity, data, amount);
                if (damaged && entity instanceof ServerPlayer player) {
                    CombatFeedbackDispatcher.bleeding(player);
                }
                if (damaged && entity.m_9236_() instanceof ServerLevel serverLevel) {
                    int visualPulse = persistentData.m_128451_("ObviLinBleedingVisualPulseCounter") + 1;
                    // Every tenth damaging pulse leaves blood pools and, for body-damage targets,
                    // mist from the part bleeding most.
                    if (visualPulse >= 10) {
                        visualPulse = 0;
                        spawnBleedingDamageBloodPools(serverLevel, entity, bleedingLevel);
                        if (BodyDamageManager.isEligible(entity)) {
                            spawnLocalizedBleedingMist(serverLevel, entity, data, bleedingLevel);
                        }
                    }
                    persistentData.m_128405_("ObviLinBleedingVisualPulseCounter", visualPulse);
                }
            }
            timer = interval;
        }
        persistentData.m_128405_("ObviLinBleedingDamageTimer", timer);
        persistentData.m_128405_("ObviLinBleedingDamageLevel", bleedingLevel);
        persistentData.m_128405_("ObviLinBleedingDamageInterval", interval);
    }

    /**
     * Removes blood without a hurt event. Body-damage entities lose it as systemic blood loss and
     * die when body health reaches zero; others lose it straight from health and die at zero.
     * Returns false when m_6084_ is false, the amount is invalid, or nothing was removed.
     */
    private static boolean applySilentBleedingPulse(LivingEntity entity, IObviLinData data, double amount) {
        if (entity == null || !entity.m_6084_() || !Double.isFinite(amount) || amount <= 0.0D) {
            return false;
        }
        DamageSource bleedingSource = BleedingDamage.source(entity.m_9236_());
        if (BodyDamageManager.isEligible(entity) && data != null) {
            data.initializeIfNeeded(entity);
            double applied = BodyDamageManager.applySystemicBloodLoss(entity, data, amount);
            if (applied <= 1.0E-6D) {
                return false;
            }
            BodyDamageManager.updateDerivedStatuses(data);
            float remainingHealth = (float) BodyDamageManager.entityHealthFromBody(data);
            if (remainingHealth <= 1.0E-6F) {
                entity.m_21153_(0.0F);
                entity.m_6667_(bleedingSource);
            }
            return true;
        }
        float before = entity.m_21223_();
        float remainingHealth = Math.max(0.0F, before - (float) amount);
        if (remainingHealth >= before - 1.0E-6F) {
            return false;
        }
        entity.m_21153_(remainingHealth);
        if (remainingHealth <= 1.0E-6F) {
            entity.m_6667_(bleedingSource);
        }
        return true;
    }

    /**
     * Spawns 1, 1 or 2 deposits by severity within a radius that grows with m_20205_ and severity.
     * An m_20205_ of 0.6 at severity 2 gives 0.27 + 0.24 = 0.51, and the radius is never below
     * 0.22.
     */
    private static void spawnBleedingDamageBloodPools(ServerLevel level, LivingEntity entity, int bleedingLevel) {
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            return;
        }
        int severity = Mth.m_14045_(bleedingLevel, 1, 3);
        int deposits = switch (severity) {
            case 1 -> 1;
            case 2 -> 1;
            default -> 2;
        };
        double radius = Math.max(0.22D, entity.m_20205_() * 0.45D + severity * 0.12D);
        spawnBloodPoolDeposits(level, entity.m_20185_(), entity.m_20186_() + 0.03D, entity.m_20189_(), deposits, radius);
    }

    /**
     * Disabling pools in config drops every pending growth. Each growth pulses when its level's
     * time reaches nextTick and is removed once past endTick.
     */
    private static void tickDeathBloodPoolGrowths() {
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            DEATH_BLOOD_POOL_GROWTHS.clear();
            return;
        }
        if (DEATH_BLOOD_POOL_GROWTHS.isEmpty()) {
            return;
        }
        Iterator<DeathBloodPoolGrowth> iterator = DEATH_BLOOD_POOL_GROWTHS.iterator();
        while (iterator.hasNext()) {
            DeathBloodPoolGrowth growth = iterator.next();
            long now = growth.level.m_46467_();
            if (now > growth.endTick) {
                iterator.remove();
                continue;
            }
            if (now < growth.nextTick) {
                continue;
            }
            spawnBloodPoolDeposits(growth.level, growth.x, growth.y, growth.z, growth.bleedingLevel, 0.08D);
            growth.nextTick = now + growth.intervalTicks;
        }
    }

    /**
     * The square root of a uniform value spreads positions evenly over the disc's area instead of
     * bunching them at the centre. The height varies by at most 0.002 either way.
     */
    private static void spawnBloodPoolDeposits(ServerLevel level, double centerX, double y, double centerZ,
                                               int deposits, double radius) {
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            return;
        }
        for (int i = 0; i < deposits; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double distance = Math.sqrt(level.f_46441_.m_188500_()) * radius;
            double x = centerX + Math.cos(angle) * distance;
            double z = centerZ + Math.sin(angle) * distance;
            double yOffset = (level.f_46441_.m_188500_() - 0.5D) * 0.004D;
            level.m_8767_((SimpleParticleType) ObviLinParticles.BLOOD_POOL.get(),
                    x, y + yOffset, z, 0, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Converts a bleeding rate into pulse spacing for 0.1-HP pulses: 2 / hpPerSecond ticks. At 0.5
     * HP per second that is 4 ticks, or five pulses a second. The interval is kept between 2
     * ticks, at most 1 HP per second, and 120 seconds.
     */
    private static int bleedingDamageIntervalTicks(int bleedingLevel, double rateMultiplier) {
        double hpPerSecond = bleedingDamagePerSecond(bleedingLevel) * Math.max(0.0D, rateMultiplier);
        if (!Double.isFinite(hpPerSecond) || hpPerSecond <= 1.0E-6D) {
            return secondsToTicks(120.0D);
        }
        return Mth.m_14045_((int) Math.round(2.0D / hpPerSecond), 2, secondsToTicks(120.0D));
    }

    /**
     * Levels above 3, and any other value, use the level-3 rate.
     */
    private static double bleedingDamagePerSecond(int bleedingLevel) {
        return switch (bleedingLevel) {
            case 1 -> ObviLinConfig.BLEEDING_DAMAGE_PER_SECOND_1.get();
            case 2 -> ObviLinConfig.BLEEDING_DAMAGE_PER_SECOND_2.get();
            default -> ObviLinConfig.BLEEDING_DAMAGE_PER_SECOND_3.get();
        };
    }

    /**
     * Removes all four bleeding keys, so the next bleed starts fresh.
     */
    private static void clearBleedingDamageTimer(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128473_("ObviLinBleedingDamageTimer");
        persistentData.m_128473_("ObviLinBleedingDamageLevel");
        persistentData.m_128473_("ObviLinBleedingDamageInterval");
        persistentData.m_128473_("ObviLinBleedingVisualPulseCounter");
    }

    /**
     * Spawns 3, 5 or 8 mist particles by severity around the target's centre, with small random
     * horizontal and upward speeds.
     */
    private static void spawnTriggeredBleedingMist(ServerLevel level, LivingEntity target, int bleedingLevel) {
        int severity = Mth.m_14045_(bleedingLevel, 1, 3);
        double height = target.m_20206_();
        Vec3 center = target.m_20191_().m_82399_();
        double spawnY = center.f_82480_ + height * 0.16D;
        int mistCount = switch (severity) {
            case 1 -> 3;
            case 2 -> 5;
            default -> 8;
        };
        for (int mist = 0; mist < mistCount; mist++) {
            double horizontalSpeed = 0.012D + target.m_217043_().m_188500_() * 0.028D;
            double mistYaw = target.m_217043_().m_188500_() * Math.PI * 2.0D;
            level.m_8767_((SimpleParticleType) ObviLinParticles.BLOOD_MIST.get(),
                    target.m_20185_() + (target.m_217043_().m_188500_() - 0.5D) * target.m_20205_() * 0.6D,
                    spawnY + (target.m_217043_().m_188500_() - 0.5D) * target.m_20206_() * 0.12D,
                    target.m_20189_() + (target.m_217043_().m_188500_() - 0.5D) * target.m_20205_() * 0.6D,
                    0,
                    Math.cos(mistYaw) * horizontalSpeed,
                    0.010D + target.m_217043_().m_188500_() * 0.012D,
                    Math.sin(mistYaw) * horizontalSpeed,
                    1.0D);
        }
    }

    /**
     * Places mist at the part with the highest effective local bleeding, offset to that part's
     * side and height; nothing spawns when no part is bleeding. The count is the level clamped to
     * 1..3, plus one.
     */
    private static void spawnLocalizedBleedingMist(ServerLevel level, LivingEntity target, IObviLinData data, int bleedingLevel) {
        BodyPart dominantPart = BodyPart.TORSO;
        double dominantPressure = 0.0D;
        for (BodyPart bodyPart : BodyPart.values()) {
            double pressure = data.getBodyPartState(bodyPart).getEffectiveLocalBleeding();
            if (pressure > dominantPressure) {
                dominantPressure = pressure;
                dominantPart = bodyPart;
            }
        }
        if (dominantPressure <= 0.0D) {
            return;
        }
        double heightRatio = switch (dominantPart.category()) {
            case HEAD -> 0.86D;
            case TORSO -> 0.58D;
            case ARM -> 0.60D;
            case LEG -> 0.30D;
        };
        double yaw = Math.toRadians(target.m_146908_());
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
        double side = dominantPart.isRight() ? 1.0D : dominantPart.isLeft() ? -1.0D : 0.0D;
        Vec3 origin = target.m_20182_().m_82520_(
                right.f_82479_ * side * target.m_20205_() * 0.34D,
                target.m_20206_() * heightRatio,
                right.f_82481_ * side * target.m_20205_() * 0.34D
        );
        int count = Mth.m_14045_(bleedingLevel, 1, 3) + 1;
        level.m_8767_((SimpleParticleType) ObviLinParticles.BLOOD_MIST.get(),
                origin.f_82479_, origin.f_82480_, origin.f_82481_, count,
                target.m_20205_() * 0.08D, target.m_20206_() * 0.04D, target.m_20205_() * 0.08D, 0.015D);
    }

    /**
     * Compares HP damage, as a fraction of max health, with the configured thresholds scaled by
     * the boss multiplier. Example: thresholds 0.1, 0.25 and 0.5 with multiplier 1.5, and a hit of
     * 8 on 40 HP; 0.2 passes only the 0.15 threshold and gives level 1.
     */
    private static int woundedLevel(double hpDamage, double maxHp, double thresholdMultiplier) {
        double ratio = hpDamage / Math.max(1.0D, maxHp);
        if (ratio >= ObviLinConfig.WOUNDED_THRESHOLD_3.get() * thresholdMultiplier) {
            return 3;
        }
        if (ratio >= ObviLinConfig.WOUNDED_THRESHOLD_2.get() * thresholdMultiplier) {
            return 2;
        }
        if (ratio >= ObviLinConfig.WOUNDED_THRESHOLD_1.get() * thresholdMultiplier) {
            return 1;
        }
        return 0;
    }

    /**
     * No bleeding for targets that cannot bleed, boss profiles with a zero bleeding multiplier,
     * weapons with bleeding disabled, or non-sharp weapons when the config requires sharpness. A
     * back hit that reaches the level-2 threshold jumps to level 3.
     */
    private static int bleedingLevel(double hpDamage, double maxHp, DirectionType direction, WeaponStats stats, LivingEntity target) {
        if (!canBleed(target) || BossProfileResolver.bleedingMultiplier(target) <= 0.0D) {
            return 0;
        }
        if (stats.bleedingExplicitlyDisabled()) {
            return 0;
        }
        if (ObviLinConfig.BLEEDING_REQUIRES_SHARP.get() && !stats.bleedingCapable()) {
            return 0;
        }
        double ratio = hpDamage / Math.max(1.0D, maxHp);
        if (direction == DirectionType.BACK && ratio >= ObviLinConfig.BLEEDING_THRESHOLD_2.get()) {
            return 3;
        }
        if (ratio >= ObviLinConfig.BLEEDING_THRESHOLD_3.get()) {
            return 3;
        }
        if (ratio >= ObviLinConfig.BLEEDING_THRESHOLD_2.get()) {
            return 2;
        }
        if (ratio >= ObviLinConfig.BLEEDING_THRESHOLD_1.get()) {
            return 1;
        }
        return 0;
    }

    /**
     * Only melee/projectile damage with a living attacker or an explosion participates in the Iron
     * and Blood formula. Environmental and attacker-free damage keeps vanilla behavior.
     */
    private static boolean shouldProcessDirectDamage(DamageSource source) {
        if (shouldBypassObviLinFormula(source)) {
            return false;
        }
        if (MagicArmorBypassRules.isKnownMagicDamage(source)) {
            return false;
        }
        // Known magic damage is excluded before explosions are accepted; any other source needs a
        // living attacker or a projectile as its direct entity.
        if (isExplosionDamage(source)) {
            return true;
        }
        Entity direct = source.m_7640_();
        return source.m_7639_() instanceof LivingEntity || direct instanceof Projectile;
    }

    private static boolean shouldBypassObviLinFormula(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268490_)
            || isMagicOrPotionDamage(source)
            || isEnvironmentalDamage(source);
    }

    /**
     * Damage with a known magic armor-bypass ratio is classified separately from the ordinary
     * Iron and Blood resolver, unless its damage type tag excludes it.
     */
    private static boolean shouldProcessMagicArmorBypass(DamageSource source) {
        return shouldProcessMagicArmorBypass(source, MagicArmorBypassRules.getArmorBypassRatio(source));
    }

    /**
     * The same DamageTypeTags.f_268490_ tag that makes shouldBypassObviLinFormula true also vetoes
     * the magic path.
     */
    private static boolean shouldProcessMagicArmorBypass(DamageSource source, double armorBypassRatio) {
        return armorBypassRatio > 0.0D && !source.m_269533_(DamageTypeTags.f_268490_);
    }

    private static boolean isExplosionDamage(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268415_);
    }

    private static boolean isMagicOrPotionDamage(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268515_)
            || source.m_276093_(DamageTypes.f_268530_)
            || source.m_276093_(DamageTypes.f_268493_)
            || source.m_276093_(DamageTypes.f_268482_);
    }

    /**
     * Sources in this group keep vanilla amounts. DamageTypes.f_268671_, one of them, is still
     * localized through applyFallDamageHp in onLivingDamage.
     */
    private static boolean isEnvironmentalDamage(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268745_)
            || source.m_276093_(DamageTypes.f_268450_)
            || source.m_276093_(DamageTypes.f_268671_)
            || source.m_276093_(DamageTypes.f_268722_)
            || source.m_276093_(DamageTypes.f_268441_)
            || source.m_276093_(DamageTypes.f_268444_);
    }

    /**
     * Blocking only counts when the defender may guard, is blocking with a non-empty item and
     * faces a living attacker; arrows only count inside the perfect window. Items with the shield
     * action give SHIELD, and a native weapon guard gives GUARD.
     */
    private static BlockType activeBlockType(DamageSource source, LivingEntity target) {
        ItemStack using = target.m_21211_();
        if (!GuardEligibility.canGuard(target) || !target.m_21254_() || using.m_41619_() || !(source.m_7639_() instanceof LivingEntity)) {
            return BlockType.NONE;
        }
        if (isArrowDamage(source) && !isWithinPerfectProjectileGuardWindow(target)) {
            return BlockType.NONE;
        }
        if (using.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return BlockType.SHIELD;
        }
        return NativeWeaponGuard.isWeaponGuarding(target, using) ? BlockType.GUARD : BlockType.NONE;
    }

    /**
     * Blocking, with m_21252_ at most 6.
     */
    public static boolean isWithinPerfectProjectileGuardWindow(LivingEntity defender) {
        return defender != null
            && defender.m_21254_()
            && defender.m_21252_() <= 6;
    }

    private static boolean isArrowDamage(DamageSource source) {
        return source != null && source.m_7640_() instanceof AbstractArrow;
    }

    /**
     * Rounds randomly so the expected count matches: 3 × 1.5 = 4.5 gives 4, or 5 half the time.
     */
    private static int randomizedCount(int originalCount, double multiplier, LivingEntity entity) {
        double exact = originalCount * multiplier;
        int whole = Mth.m_14107_(exact);
        double fraction = exact - whole;
        if (entity.m_217043_().m_188500_() < fraction) {
            whole++;
        }
        return whole;
    }

    /**
     * Needs a damageable, partly worn item with condition of at least 0.6, a
     * grindstone-sharpenable category and a material other than wood.
     */
    private static boolean canGrindstoneMaintain(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_() || DurabilityUtil.condition(stack) < 0.6D || !DurabilityUtil.isBelowFull(stack)) {
            return false;
        }
        WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
        MaterialProfile material = MaterialProfile.resolve(stack);
        return category.grindstoneSharpenable() && material != MaterialProfile.WOOD;
    }

    /**
     * The first matching group decides, checked in order: the chirurgeon's kit, shields, bows and
     * crossbows, tridents, material profiles, and last the specific armor items. Equipment that
     * falls through every group has no repair material.
     */
    private static boolean isRepairMaterial(ItemStack equipment, ItemStack material) {
        if (equipment.m_150930_(ObviLinItems.CHIRURGEONS_KIT.get())) {
            return material.m_150930_(ObviLinItems.LINEN_BANDAGE.get());
        }
        if (equipment.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return material.m_204117_(ItemTags.f_13168_) || material.m_150930_(Items.f_42416_);
        }

        WeaponCategory category = WeaponStatsResolver.resolveCategory(equipment);
        if (category == WeaponCategory.BOW || category == WeaponCategory.CROSSBOW) {
            return material.m_150930_(Items.f_42401_) || material.m_150930_(Items.f_42398_);
        }
        if (category == WeaponCategory.TRIDENT) {
            return material.m_150930_(Items.f_42695_);
        }

        MaterialProfile profile = MaterialProfile.resolve(equipment);
        if (profile == MaterialProfile.WOOD) {
            return material.m_204117_(ItemTags.f_13168_) || material.m_150930_(Items.f_42398_);
        }
        if (profile == MaterialProfile.STONE) {
            return material.m_150930_(Items.f_42594_);
        }
        if (profile == MaterialProfile.SANDSTONE) {
            return material.m_150930_(Items.f_41856_) || material.m_150930_(Items.f_42594_);
        }
        if (profile == MaterialProfile.TIN || profile == MaterialProfile.COPPER || profile == MaterialProfile.BRONZE) {
            return material.m_150930_(Items.f_151052_) || material.m_150930_(Items.f_42749_);
        }
        if (profile == MaterialProfile.GOLD) {
            return material.m_150930_(Items.f_42417_);
        }
        if (profile == MaterialProfile.IRON
            || profile == MaterialProfile.STEEL
            || profile == MaterialProfile.BLACK_STEEL
            || profile == MaterialProfile.SILVER
            || profile == MaterialProfile.COBALT
            || profile == MaterialProfile.TITANIUM
            || profile == MaterialProfile.HEMATITE
            || profile == MaterialProfile.EBONY
            || profile == MaterialProfile.NEPTUNIUM
            || profile == MaterialProfile.WULFRUM
            || profile == MaterialProfile.IRONWOOD
            || profile == MaterialProfile.STEELEAF
            || profile == MaterialProfile.KNIGHTMETAL
            || profile == MaterialProfile.FIERY) {
            return material.m_150930_(Items.f_42416_) || material.m_150930_(Items.f_42749_);
        }
        if (profile == MaterialProfile.DIAMOND) {
            return material.m_150930_(Items.f_42415_);
        }
        if (profile == MaterialProfile.JADE) {
            return material.m_150930_(Items.f_42616_);
        }
        if (profile == MaterialProfile.NETHERITE) {
            return material.m_150930_(Items.f_42418_);
        }
        if (profile == MaterialProfile.AMETHYST) {
            return material.m_150930_(Items.f_151049_);
        }
        if (profile == MaterialProfile.CRYSTAL || profile == MaterialProfile.CRYOLITE) {
            return material.m_150930_(Items.f_151049_) || material.m_150930_(Items.f_42692_);
        }
        if (profile == MaterialProfile.OBSIDIAN) {
            return material.m_150930_(Items.f_41999_);
        }
        if (profile == MaterialProfile.BONE
            || profile == MaterialProfile.DRAGONBONE
            || profile == MaterialProfile.CHITIN) {
            return material.m_150930_(Items.f_42500_) || material.m_150930_(Items.f_42262_);
        }
        if (profile == MaterialProfile.DRAGONSTEEL) {
            // Accepts any item whose m_41720_ string contains both "dragonsteel" and "ingot", as
            // well as the two listed items.
            String repairKey = material.m_41720_().toString().toLowerCase(Locale.ROOT);
            return repairKey.contains("dragonsteel") && repairKey.contains("ingot")
                || material.m_150930_(Items.f_42418_)
                || material.m_150930_(Items.f_42416_);
        }
        if (profile == MaterialProfile.CURSIUM || profile == MaterialProfile.IGNITIUM) {
            return material.m_150930_(Items.f_42418_) || material.m_150930_(Items.f_42416_);
        }
        if (profile == MaterialProfile.CRYSTALLIZED_BLOOD) {
            return material.m_150930_(Items.f_42451_) || material.m_150930_(Items.f_42416_);
        }
        return isArmorRepairMaterial(equipment, material);
    }

    private static boolean isArmorRepairMaterial(ItemStack equipment, ItemStack material) {
        if (equipment.m_150930_(Items.f_42407_)
            || equipment.m_150930_(Items.f_42408_)
            || equipment.m_150930_(Items.f_42462_)
            || equipment.m_150930_(Items.f_42463_)) {
            return material.m_150930_(Items.f_42454_);
        }
        if (equipment.m_150930_(Items.f_42464_)
            || equipment.m_150930_(Items.f_42465_)
            || equipment.m_150930_(Items.f_42466_)
            || equipment.m_150930_(Items.f_42467_)) {
            return material.m_150930_(Items.f_42416_) || material.m_150930_(Items.f_42749_);
        }
        if (equipment.m_150930_(Items.f_42354_)) {
            return material.m_150930_(Items.f_42355_);
        }
        return false;
    }

    /**
     * Wears the attacker's weapon and the target's shield or armor after a hit. Bows and crossbows
     * wear once per projectile; melee weapons wear by the armor response met and by whether damage
     * got through. A shield block wears the shield and stops there; otherwise armor on the hit
     * slots wears by pressure and absorbed share, split by coverage.
     */
    private static void applyEquipmentWear(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        DamageSource source,
        WeaponStats stats,
        ObviLinDamageEvent event,
        @Nullable BodyPart bodyPart
    ) {
        if (attacker != null && ObviLinConfig.ENABLE_EXTRA_WEAPON_WEAR.get()) {
            if (stats.category() == WeaponCategory.BOW || stats.category() == WeaponCategory.CROSSBOW) {
                applyProjectileWeaponWear(attacker, source, stats.category());
            } else {
                ItemStack weapon = attacker.m_21205_();
                if (!weapon.m_41619_()) {
                    // A shield block counts as the SHIELD response for weapon wear.
                    ArmorResponse response = event.getBlockType() == BlockType.SHIELD
                        ? ArmorResponse.SHIELD
                        : event.getArmorResponse();
                    double multiplier = weaponWearMultiplier(weapon, stats.category(), response, event.getHpDamage());
                    double finalWear = response.baseWeaponWear()
                        * multiplier
                        * ObviLinConfig.WEAPON_WEAR_SCALE.get();
                    DurabilityUtil.applyWear(weapon, finalWear, attacker);
                    // A damaging unblocked hit suppresses the weapon's next native wear, so the
                    // weapon is not charged twice.
                    if (event.getBlockType() == BlockType.NONE && event.getHpDamage() > 0.0D) {
                        DurabilityUtil.suppressNextNativeWear(weapon);
                    }
                }
            }
        }

        if (event.getBlockType() == BlockType.SHIELD) {
            ItemStack shield = target.m_21211_();
            // Example: penetration 10, lethality 8 and scale 0.5 give (7 + 2.4) × 0.5 = 4.7,
            // rounded up to 5, and the wear is always at least 1.
            int shieldWear = Math.max(
                1,
                Mth.m_14165_((stats.penetration() * 0.7D + stats.lethality() * 0.3D)
                    * ObviLinConfig.SHIELD_WEAR_SCALE.get())
            );
            DurabilityUtil.applyWear(shield, shieldWear, target);
            return;
        }

        // Share of the hit the armor absorbed: 3 HP getting through from 10 lethality is 0.7, and
        // a hit dealing full lethality or more wears nothing.
        double absorptionRatio = clamp01(1.0D - event.getHpDamage() / Math.max(1.0D, stats.lethality()));
        double armorPressure = (stats.lethality() * 0.35D + stats.penetration() * 0.65D) * stats.weaponWeightStaminaMultiplier();
        EquipmentSlot[] contactedSlots = bodyPartArmorSlots(bodyPart);
        double totalCoverage = 0.0D;
        for (EquipmentSlot slot : contactedSlots) {
            ItemStack armor = target.m_6844_(slot);
            if (!armor.m_41619_()) {
                totalCoverage += armorCoverage(slot);
            }
        }
        if (totalCoverage <= 0.0D || armorPressure <= 0.0D || absorptionRatio <= 0.0D) {
            return;
        }

        for (EquipmentSlot slot : contactedSlots) {
            ItemStack armor = target.m_6844_(slot);
            if (armor.m_41619_()) {
                continue;
            }
            ArmorResponse pieceResponse = DefenseResolver.resolveItemArmorResponse(armor, slot);
            double responseMultiplier = armorResponseWearMultiplier(pieceResponse);
            if (responseMultiplier <= 0.0D) {
                continue;
            }
            // Split by coverage among occupied slots: a leg hit with both leggings and boots gives
            // 0.28/0.42 and 0.14/0.42, which is two thirds and one third.
            double armorWear = armorPressure
                * absorptionRatio
                * responseMultiplier
                * ObviLinConfig.ARMOR_WEAR_SCALE.get()
                * armorCoverage(slot)
                / totalCoverage;
            DurabilityUtil.applyWear(armor, armorWear, target);
        }
    }

    /**
     * A null part spreads wear over all four armor slots, and arm hits count as the chest slot.
     */
    private static EquipmentSlot[] bodyPartArmorSlots(@Nullable BodyPart bodyPart) {
        if (bodyPart == null) {
            return ARMOR_WEAR_SLOTS;
        }
        return switch (bodyPart.category()) {
            case HEAD -> new EquipmentSlot[]{EquipmentSlot.HEAD};
            case TORSO, ARM -> new EquipmentSlot[]{EquipmentSlot.CHEST};
            case LEG -> new EquipmentSlot[]{EquipmentSlot.LEGS, EquipmentSlot.FEET};
        };
    }

    /**
     * Unarmored contact uses flesh wear. Against armor, wear depends on whether damage got
     * through, times the weapon material's contact factor.
     */
    private static double weaponWearMultiplier(ItemStack weapon, WeaponCategory category, ArmorResponse response, double hpDamage) {
        if (response == ArmorResponse.NONE) {
            return category.fleshWearMultiplier();
        }
        double contactMultiplier = hpDamage > 0.0D
            ? category.effectiveWearMultiplier()
            : category.ineffectiveWearMultiplier();
        MaterialProfile material = MaterialProfile.resolve(weapon);
        if (material != null) {
            contactMultiplier *= material.contactWearMultiplier();
        }
        return contactMultiplier;
    }

    /**
     * Responses other than soft, mail and hard do not wear armor.
     */
    private static double armorResponseWearMultiplier(ArmorResponse response) {
        return switch (response) {
            case SOFT -> 0.70D;
            case MAIL -> 1.0D;
            case HARD -> 1.20D;
            default -> 0.0D;
        };
    }

    private static double armorCoverage(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> 0.18D;
            case CHEST -> 0.40D;
            case LEGS -> 0.28D;
            case FEET -> 0.14D;
            default -> 0.0D;
        };
    }

    private static boolean hasWornArmor(LivingEntity target) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!target.m_6844_(slot).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Charges launcher wear once per arrow. Player bows are skipped because onArrowLoose already
     * wore them at release.
     */
    private static void applyProjectileWeaponWear(LivingEntity attacker, DamageSource source, WeaponCategory category) {
        if (!(source.m_7640_() instanceof AbstractArrow projectile) || PROJECTILE_WEAPON_WEAR_APPLIED.containsKey(projectile)) {
            return;
        }
        if (category == WeaponCategory.BOW && attacker instanceof Player) {
            return;
        }
        ItemStack weapon = projectileWeapon(attacker, category);
        if (weapon.m_41619_()) {
            return;
        }
        DurabilityUtil.applyWear(weapon, category.fleshWearMultiplier() * ObviLinConfig.WEAPON_WEAR_SCALE.get(), attacker);
        PROJECTILE_WEAPON_WEAR_APPLIED.put(projectile, true);
    }

    /**
     * Main hand first, then off hand; returns empty when neither holds the category.
     */
    private static ItemStack projectileWeapon(LivingEntity attacker, WeaponCategory category) {
        ItemStack main = attacker.m_21205_();
        if (!main.m_41619_() && WeaponStatsResolver.resolveCategory(main) == category) {
            return main;
        }
        ItemStack offhand = attacker.m_21206_();
        if (!offhand.m_41619_() && WeaponStatsResolver.resolveCategory(offhand) == category) {
            return offhand;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Defender shake, impact sound and particles for a resolved hit. A defending player gets a
     * guard shake when blocking, and otherwise a received shake by damage share and weapon weight.
     * Sounds and particles need a block or rigid armor, and also a deflection, a block or a hit
     * that penetrated armor.
     */
    private static void playImpactFeedback(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        DamageSource source,
        ObviLinDamageEvent event,
        WeaponStats stats
    ) {
        if (target.m_9236_().f_46443_) {
            return;
        }
        boolean deflected = event.getHpDamage() <= 0.0 && event.getBlockType() == BlockType.NONE;
        ArmorResponse response = event.getArmorResponse() == null ? ArmorResponse.NONE : event.getArmorResponse();
        boolean hasArmorContact = response != ArmorResponse.NONE || event.getEffectiveDefense() > 0.0;
        // Defense with no response still counts as hard armor for sounds.
        if (response == ArmorResponse.NONE && hasArmorContact) {
            response = ArmorResponse.HARD;
        }
        ArmorResponse soundResponse = response;
        boolean rigidArmorFeedback = soundResponse == ArmorResponse.MAIL || soundResponse == ArmorResponse.HARD;
        boolean unarmed = attacker != null && attacker.m_21205_().m_41619_();
        boolean blunt = attacker != null
            && (attacker.m_21205_().m_204117_(ObviLinTags.BLUNT)
                || stats.category() == WeaponCategory.HAMMER
                || stats.category() == WeaponCategory.STAFF);
        boolean armored = hasArmorContact;
        boolean armorDamaged = event.getHpDamage() > 0.0 && event.getBlockType() == BlockType.NONE && armored;
        double bodyDamageRatio = event.getHpDamage() / Math.max(1.0E-6, stats.lethality());
        // Glancing means damage got through but was at most half of the lethality.
        boolean glancingArmorDamage = armorDamaged && bodyDamageRatio > 0.0 && bodyDamageRatio <= 0.5;
        boolean hardArmorDeflection = deflected && (soundResponse == ArmorResponse.MAIL || soundResponse == ArmorResponse.HARD);
        boolean defenseBackedPlate = soundResponse == ArmorResponse.HARD && DefenseResolver.hasDefenseBackedArmorResponse(target);
        boolean blocked = event.getBlockType() == BlockType.SHIELD || event.getBlockType() == BlockType.GUARD;
        boolean armorParticlesAllowed = !target.m_6095_().m_204039_(ObviLinTags.NO_METAL_ARMOR_PARTICLES);
        if (target instanceof ServerPlayer defendingPlayer) {
            if (blocked) {
                boolean perfect = isPerfectGuardBlock(target, source, event.getBlockType());
                CombatFeedbackDispatcher.guard(
                    defendingPlayer,
                    16.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(stats, event),
                    stats.category()
                );
            } else {
                float amplitudeMultiplier;
                // Shake by share of lethality dealt: 1.0 for none, 3.0 above half and 2.5
                // otherwise, then scaled by weapon weight and 0.6.
                if (event.getHpDamage() <= 0.0) {
                    amplitudeMultiplier = 1.0F;
                } else if (bodyDamageRatio > 0.5) {
                    amplitudeMultiplier = 3.0F;
                } else {
                    amplitudeMultiplier = 2.5F;
                }
                amplitudeMultiplier *= weaponWeightShakeMultiplier(stats.category());
                amplitudeMultiplier *= 0.6F;
                CombatFeedbackDispatcher.received(defendingPlayer, amplitudeMultiplier, stats.category());
            }
        }
        boolean unarmoredDamage = event.getHpDamage() > 0.0 && !armored;
        if (!blocked && !rigidArmorFeedback) {
            return;
        }
        if (!deflected && event.getBlockType() != BlockType.SHIELD && event.getBlockType() != BlockType.GUARD && !armorDamaged) {
            return;
        }
        boolean unarmedDeflection = deflected && unarmed;
        SoundEvent sound;
        float volume;
        float pitch;
        boolean customArmorImpact = false;
        if (event.getBlockType() == BlockType.SHIELD || event.getBlockType() == BlockType.GUARD) {
            sound = isPerfectGuardBlock(target, source, event.getBlockType())
                ? ObviLinSounds.PERFECT_GUARD.get()
                : ObviLinSounds.WEAPON_BLOCK.get();
            volume = 1.0F * blockImpactShakeMultiplier(stats, event);
            pitch = randomRange(target, 0.75F, 1.25F);
        } else {
            // Sound by priority: unarmed or blunt on armor, deflected by armor, armor penetrated,
            // heavy weapon, then the default.
            if (armored && (unarmed || blunt)) {
                sound = ObviLinSounds.ARMOR_STRIKE.get();
                volume = 0.7F * randomRange(target, 0.75F, 1.25F);
                pitch = randomRange(target, 0.75F, 1.25F);
                customArmorImpact = true;
            } else if (armored && deflected) {
                sound = ObviLinSounds.ARMOR_SWORD_GLANCE.get();
                volume = randomRange(target, 0.7F, 1.3F);
                pitch = randomRange(target, 0.7F, 1.3F);
                customArmorImpact = true;
            } else if (armorDamaged) {
                sound = ObviLinSounds.ARMOR_SWORD_DAMAGE.get();
                volume = randomRange(target, 0.7F, 1.3F);
                pitch = randomRange(target, 0.7F, 1.3F);
                customArmorImpact = true;
            } else if (isHeavyWeapon(stats.category())) {
                sound = SoundEvents.f_11667_;
                volume = 0.65F;
                pitch = 1.05F;
            } else {
                sound = SoundEvents.f_11744_;
                volume = 5.0F;
                pitch = 1.3F;
            }
        }
        // The non-armor fallback sounds are 1.5 times louder on a deflection from a recognised
        // response.
        if (deflected && soundResponse != ArmorResponse.NONE && !customArmorImpact) {
            volume *= 1.5F;
        }
        target.m_9236_().m_5594_(null, target.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
        // Block sparks spawn at most once per target per tick, a limit shared with external block
        // feedback.
        if (blocked && markBlockFeedback(target) && target.m_9236_() instanceof ServerLevel serverLevel) {
            boolean perfect = isPerfectGuardBlock(target, source, event.getBlockType());
            int count = blockSparkCount(target, perfect);
            spawnBlockSparks(serverLevel, target, attacker, count);
        }
        // Glancing sparks for armed deflections off mail or hard armor, scaled by lethality.
        if (armorParticlesAllowed && hardArmorDeflection && !unarmed && target.m_9236_() instanceof ServerLevel serverLevel) {
            int count = scaledArmorParticleCount(target, randomInclusive(target, 4, 6) * 4, stats.lethality());
            spawnArmorSparks(serverLevel, target, attacker, count, ObviLinParticles.ARMOR_GLANCING_SPARK.get(), 1.0, 1.0);
        }
        if (armorDamaged) {
            if (isMeleeContact(source) && attacker instanceof ServerPlayer attackingPlayer && attackingPlayer != target) {
                CombatFeedbackDispatcher.attack(
                    attackingPlayer,
                    (glancingArmorDamage ? 3.0F : 5.5F) * weaponWeightShakeMultiplier(stats.category()) * 0.6F,
                    glancingArmorDamage ? 0.35F : 0.55F,
                    glancingArmorDamage ? 0.85F : 1.1F,
                    stats.category()
                );
            }
            playArmorPenetrationFeedback(attacker, target, event, armorParticlesAllowed && glancingArmorDamage);
            // Heavier deflect sparks for penetrating, non-glancing hits on defense-backed hard
            // armor.
            if (armorParticlesAllowed && defenseBackedPlate && !glancingArmorDamage && target.m_9236_() instanceof ServerLevel serverLevel) {
                int count = scaledArmorParticleCount(target, randomInclusive(target, 5, 7), event.getLethality());
                spawnArmorSparks(serverLevel, target, attacker, count, ObviLinParticles.ARMOR_DEFLECT_SPARK.get(), 0.25, 0.5875);
            }
        }
    }

    /**
     * A direct hit whose direct entity is the living source itself.
     */
    private static boolean isMeleeContact(DamageSource source) {
        Entity direct = source.m_7640_();
        Entity owner = source.m_7639_();
        return direct != null && direct == owner && owner instanceof LivingEntity;
    }

    private static float randomRange(LivingEntity target, float min, float max) {
        return min + target.m_217043_().m_188501_() * (max - min);
    }

    /**
     * Perfect blocks give (4..6) × 4 / 2 = 8 to 12 sparks, and ordinary blocks 2 to 4.
     */
    private static int blockSparkCount(LivingEntity target, boolean perfect) {
        int fullPerfectCount = Math.max(1, randomInclusive(target, 4, 6) * 4 / 2);
        return perfect ? fullPerfectCount : randomInclusive(target, 2, 4);
    }

    private static float perfectGuardShakeMultiplier(boolean perfect) {
        return perfect ? 2.0F : 1.0F;
    }

    private static float blockImpactShakeMultiplier(WeaponStats stats, ObviLinDamageEvent event) {
        return blockImpactShakeMultiplier(stats, event.getBlockType(), event.getStaminaDamage());
    }

    /**
     * Estimates block impact for external blocks from the stats alone, using the shield or guard
     * weights, in the same units as referenceIronSwordBlockImpact.
     */
    private static float blockImpactShakeMultiplier(WeaponStats stats, BlockType blockType) {
        double rawImpact = blockType == BlockType.SHIELD
            ? (stats.penetration() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_PENETRATION.get()
                + stats.lethality() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_LETHALITY.get())
                * ObviLinConfig.SHIELD_BLOCK_STAMINA_SCALE.get()
                * stats.weaponWeightStaminaMultiplier()
            : (stats.penetration() * ObviLinConfig.GUARD_WEIGHT_PENETRATION.get()
                + stats.lethality() * ObviLinConfig.GUARD_WEIGHT_LETHALITY.get())
                * ObviLinConfig.GUARD_STAMINA_SCALE.get()
                * stats.weaponWeightStaminaMultiplier();
        rawImpact *= CombatCalculator.localizedStatsStaminaNormalization();
        return blockImpactShakeMultiplier(stats, blockType, rawImpact);
    }

    /**
     * Impact relative to an iron-sword block of the same type; zero or negative impact counts as
     * 0.75.
     */
    private static float blockImpactShakeMultiplier(WeaponStats stats, BlockType blockType, double staminaImpact) {
        double referenceImpact = referenceIronSwordBlockImpact(blockType);
        double impactRatio = staminaImpact <= 0.0 ? 0.75 : staminaImpact / referenceImpact;
        return blockImpactShakeMultiplier(stats.category(), impactRatio);
    }

    /**
     * Block impact of a base sword with the configured weights, which is what a ratio of 1.0
     * stands for.
     */
    private static double referenceIronSwordBlockImpact(BlockType blockType) {
        double penetration = WeaponCategory.SWORD.basePenetration();
        double lethality = WeaponCategory.SWORD.baseLethality();
        double weightMultiplier = WeaponCategory.SWORD.weaponWeightStaminaMultiplier();
        if (blockType == BlockType.SHIELD) {
            return (penetration * ObviLinConfig.SHIELD_BLOCK_WEIGHT_PENETRATION.get()
                + lethality * ObviLinConfig.SHIELD_BLOCK_WEIGHT_LETHALITY.get())
                * ObviLinConfig.SHIELD_BLOCK_STAMINA_SCALE.get()
                * weightMultiplier
                * CombatCalculator.localizedStatsStaminaNormalization();
        }
        return (penetration * ObviLinConfig.GUARD_WEIGHT_PENETRATION.get()
            + lethality * ObviLinConfig.GUARD_WEIGHT_LETHALITY.get())
            * ObviLinConfig.GUARD_STAMINA_SCALE.get()
            * weightMultiplier
            * CombatCalculator.localizedStatsStaminaNormalization();
    }

    /**
     * The ratio is clamped to 0.75..1.65, multiplied by a category factor, and clamped again to
     * 0.7..1.85. Example: a hammer at ratio 1.5 gives 1.5 × 1.2 = 1.8.
     */
    private static float blockImpactShakeMultiplier(WeaponCategory category, double staminaImpact) {
        double impactRatio = Math.max(0.75, Math.min(1.65, staminaImpact));
        double categoryMultiplier;
        switch (category) {
            case DAGGER:
            case PIERCING_DAGGER:
            case RAPIER:
                categoryMultiplier = 0.86;
                break;
            case ARMOR_PIERCING_POLEARM:
            case AXE:
            case PICKAXE:
                categoryMultiplier = 1.08;
                break;
            case BOW:
                categoryMultiplier = 0.75;
                break;
            case HEAVY_SWORD:
            case HEAVY_AXE:
                categoryMultiplier = 1.15;
                break;
            case HAMMER:
                categoryMultiplier = 1.2;
                break;
            case STAFF:
                categoryMultiplier = 0.9;
                break;
            default:
                categoryMultiplier = 1.0;
                break;
        }
        double transferMultiplier = categoryMultiplier;
        return (float) Math.max(0.7, Math.min(1.85, impactRatio * transferMultiplier));
    }

    /**
     * Spawns sparks on the target's surface on the side facing the attacker, at 58 percent of its
     * height, with velocities pointing outward.
     */
    private static void spawnArmorSparks(
        ServerLevel level,
        LivingEntity target,
        @Nullable LivingEntity attacker,
        int count,
        SimpleParticleType particleType,
        double minimumSpeed,
        double maximumSpeed
    ) {
        double centerY = target.m_20186_() + target.m_20206_() * 0.58;
        Vec3 outward = horizontalDirectionTowardAttacker(target, attacker);
        Vec3 side = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_).m_82541_();
        double surfaceOffset = Math.max(0.18, target.m_20205_() * 0.52) + 0.04;
        Vec3 base = new Vec3(target.m_20185_(), centerY, target.m_20189_()).m_82549_(outward.m_82490_(surfaceOffset));
        for (int i = 0; i < count; i++) {
            double sideOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20205_() * 0.5;
            double yOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20206_() * 0.2;
            double depthOffset = target.m_217043_().m_188500_() * 0.06;
            Vec3 position = base
                .m_82549_(side.m_82490_(sideOffset))
                .m_82520_(0.0, yOffset, 0.0)
                .m_82549_(outward.m_82490_(depthOffset));
            Vec3 velocity = randomArmorDeflectVelocity(target, outward, minimumSpeed, maximumSpeed);
            level.m_8767_(
                particleType,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                0,
                velocity.f_82479_,
                velocity.f_82480_,
                velocity.f_82481_,
                1.0
            );
        }
    }

    /**
     * Places block sparks on the side facing the attacker and sends them upward and to one random
     * side.
     */
    private static void spawnBlockSparks(ServerLevel level, LivingEntity target, @Nullable LivingEntity attacker, int count) {
        double centerY = target.m_20186_() + target.m_20206_() * 0.58;
        Vec3 towardAttacker = horizontalDirectionTowardAttacker(target, attacker);
        Vec3 fromAttacker = towardAttacker.m_82490_(-1.0);
        Vec3 side = new Vec3(-fromAttacker.f_82481_, 0.0, fromAttacker.f_82479_).m_82541_();
        double surfaceOffset = Math.max(0.25, target.m_20205_() * 0.52) + 0.04;
        Vec3 base = new Vec3(target.m_20185_(), centerY, target.m_20189_()).m_82549_(towardAttacker.m_82490_(surfaceOffset));

        // Sparks fly upward and to a random side, inside a cone around this axis
        double sideSign = target.m_217043_().m_188499_() ? 1.0 : -1.0;
        Vec3 coneAxis = side.m_82490_(sideSign * 0.92)
            .m_82549_(WORLD_UP.m_82490_(0.95))
            .m_82549_(fromAttacker.m_82490_(0.12))
            .m_82541_();
        // If the cone axis is parallel to up, the cross product vanishes, and the side vector is
        // used as the tangent instead.
        Vec3 coneTangentA = coneAxis.m_82537_(WORLD_UP);
        if (coneTangentA.m_82556_() < 1.0E-8) {
            coneTangentA = side;
        } else {
            coneTangentA = coneTangentA.m_82541_();
        }
        Vec3 coneTangentB = coneAxis.m_82537_(coneTangentA).m_82541_();

        for (int i = 0; i < count; i++) {
            double sideOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20205_() * 0.4;
            double yOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20206_() * 0.16;
            double depthOffset = target.m_217043_().m_188500_() * 0.06;
            Vec3 position = base
                .m_82549_(side.m_82490_(sideOffset))
                .m_82520_(0.0, yOffset, 0.0)
                .m_82549_(towardAttacker.m_82490_(depthOffset));
            Vec3 direction = randomDirectionInCone(target, coneAxis, coneTangentA, coneTangentB);
            level.m_8767_(
                ObviLinParticles.BLOCK_SPARK.get(),
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                0,
                direction.f_82479_,
                direction.f_82480_,
                direction.f_82481_,
                1.0
            );
        }
    }

    /**
     * Drawing the cosine uniformly between cos 30° and 1 spreads directions evenly over the cone's
     * cap.
     */
    private static Vec3 randomDirectionInCone(LivingEntity target, Vec3 axis, Vec3 tangentA, Vec3 tangentB) {
        double cosineLimit = Math.cos(BLOCK_SPARK_CONE_HALF_ANGLE_RADIANS);
        double cosine = 1.0 - target.m_217043_().m_188500_() * (1.0 - cosineLimit);
        double sine = Math.sqrt(Math.max(0.0, 1.0 - cosine * cosine));
        double azimuth = target.m_217043_().m_188500_() * Math.PI * 2.0;
        return axis
            .m_82490_(cosine)
            .m_82549_(tangentA.m_82490_(Math.cos(azimuth) * sine))
            .m_82549_(tangentB.m_82490_(Math.sin(azimuth) * sine))
            .m_82541_();
    }

    private static Vec3 randomHorizontalDirection(LivingEntity entity) {
        double yaw = entity.m_217043_().m_188500_() * Math.PI * 2.0;
        return new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
    }

    /**
     * Falls back to a random horizontal direction when there is no attacker or the attacker stands
     * exactly on the target.
     */
    private static Vec3 horizontalDirectionTowardAttacker(LivingEntity target, @Nullable LivingEntity attacker) {
        if (attacker == null) {
            return randomHorizontalDirection(target);
        }
        Vec3 direction = new Vec3(
            attacker.m_20185_() - target.m_20185_(),
            0.0,
            attacker.m_20189_() - target.m_20189_()
        );
        return direction.m_82556_() < 1.0E-8 ? randomHorizontalDirection(target) : direction.m_82541_();
    }

    /**
     * Picks a random direction within 30 degrees of horizontal, mirrors it out of the target when
     * it points inward, tilts it 0.2 further outward, and gives it a random speed in the given
     * range.
     */
    private static Vec3 randomArmorDeflectVelocity(
        LivingEntity target,
        Vec3 outward,
        double minimumSpeed,
        double maximumSpeed
    ) {
        double yaw = target.m_217043_().m_188500_() * Math.PI * 2.0;
        double pitch = Math.toRadians((target.m_217043_().m_188500_() * 2.0 - 1.0) * 30.0);
        double horizontalScale = Math.cos(pitch);
        Vec3 direction = new Vec3(
            Math.cos(yaw) * horizontalScale,
            Math.sin(pitch),
            Math.sin(yaw) * horizontalScale
        ).m_82541_();

        // Mirror directions that point into the target back outward
        double inwardDot = direction.m_82526_(outward);
        if (inwardDot < 0.0) {
            direction = direction.m_82546_(outward.m_82490_(2.0 * inwardDot));
        }
        direction = direction.m_82549_(outward.m_82490_(0.2)).m_82541_();

        double speed = minimumSpeed + target.m_217043_().m_188500_() * (maximumSpeed - minimumSpeed);
        return direction.m_82490_(speed);
    }

    /**
     * Glancing sparks when requested, and an extra sound at volume 0.8 for side hits and 1.2 for
     * back hits.
     */
    private static void playArmorPenetrationFeedback(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        ObviLinDamageEvent event,
        boolean spawnGlancingParticles
    ) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (spawnGlancingParticles) {
            int count = scaledArmorParticleCount(target, randomInclusive(target, 5, 7), event.getLethality());
            spawnArmorSparks(serverLevel, target, attacker, count, ObviLinParticles.ARMOR_DEFLECT_SPARK.get(), 0.25, 0.5875);
        }
        if (event.getDirection() == DirectionType.SIDE) {
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.8F, 1.0F);
        } else if (event.getDirection() == DirectionType.BACK) {
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.2F, 1.0F);
        }
    }

    /**
     * Inclusive on both ends; a max that is not above min returns min.
     */
    private static int randomInclusive(LivingEntity entity, int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + entity.m_217043_().m_188503_(max - min + 1);
    }

    /**
     * Scales a baseline count by the square root of lethality relative to a base sword, at most 3
     * times, rounding randomly. Example: four times sword lethality doubles 6 to 12, and the
     * result is always at least 1.
     */
    private static int scaledArmorParticleCount(LivingEntity target, int ironSwordBaselineCount, double lethality) {
        if (ironSwordBaselineCount <= 0) {
            return 0;
        }
        double ironSwordLethality = Math.max(1.0E-6, WeaponCategory.SWORD.baseLethality());
        double ratio = Math.max(0.0, lethality) / ironSwordLethality;
        double multiplier = Math.min(3.0, Math.sqrt(ratio));
        double exactCount = ironSwordBaselineCount * multiplier;
        int count = (int) Math.floor(exactCount);
        // Round the fractional part up with matching probability
        if (target.m_217043_().m_188500_() < exactCount - count) {
            count++;
        }
        return Math.max(1, count);
    }

    private static boolean isHeavyWeapon(WeaponCategory category) {
        return category == WeaponCategory.HEAVY_SWORD
            || category == WeaponCategory.HEAVY_AXE
            || category == WeaponCategory.HAMMER;
    }

    /**
     * Weight relative to a base sword; a null category counts as a sword and gives 1.0.
     */
    private static float weaponWeightShakeMultiplier(WeaponCategory category) {
        WeaponCategory resolved = category == null ? WeaponCategory.SWORD : category;
        double ironSwordReference = Math.max(1.0E-6, WeaponCategory.SWORD.weaponWeightStaminaMultiplier());
        return (float) (resolved.weaponWeightStaminaMultiplier() / ironSwordReference);
    }

    /**
     * CAN_BLEED wins over CANNOT_BLEED. After those tags, MobType.f_21641_ entities, the
     * EntityTypeTags.f_13120_ tag, slimes and golems do not bleed.
     */
    private static boolean canBleed(LivingEntity entity) {
        if (entity.m_6095_().m_204039_(ObviLinTags.CAN_BLEED_ENTITIES)) {
            return true;
        }
        if (entity.m_6095_().m_204039_(ObviLinTags.CANNOT_BLEED_ENTITIES)) {
            return false;
        }
        if (entity.m_6336_() == MobType.f_21641_) {
            return false;
        }
        if (entity.m_6095_().m_204039_(EntityTypeTags.f_13120_)) {
            return false;
        }
        return !(entity instanceof Slime) && !(entity instanceof AbstractGolem);
    }

    /**
     * With NAUSEA_PLAYERS_ONLY on, only players get the severe-wound effects.
     */
    private static boolean shouldApplyNausea(LivingEntity target) {
        return !ObviLinConfig.NAUSEA_PLAYERS_ONLY.get() || target instanceof Player;
    }

    /**
     * Rounded to the nearest tick and never negative, so 1.75 s is 35 ticks.
     */
    private static int secondsToTicks(double seconds) {
        return Math.max(0, (int) Math.round(seconds * 20.0));
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Refuses when broken or empty; otherwise pays the cost, or whatever is left if that is less,
     * and holds off recovery.
     */
    private static void consumeActiveUseStaminaStep(
            double baseCostPerTick,
            Player player,
            boolean[] consumed,
            IObviLinData data
    ) {
        double cost = baseCostPerTick * ArmorWeightResolver.attackStaminaCostMultiplier(player);
        data.initializeIfNeeded(player);
        if (data.isBroken() || data.getStamina() <= 0.0) {
            consumed[0] = false;
            return;
        }
        data.consumeStamina(player, Math.min(cost, data.getStamina()), false);
        suppressActiveRecovery(data);
    }

    /**
     * Same rule for one-off actions; recovery is only held off for a positive cost.
     */
    private static void consumeActionStaminaStep(
            double baseCost,
            Player player,
            boolean[] consumed,
            boolean resetRecoveryDelay,
            IObviLinData data
    ) {
        double cost = baseCost * ArmorWeightResolver.attackStaminaCostMultiplier(player);
        data.initializeIfNeeded(player);
        if (data.isBroken() || data.getStamina() <= 0.0) {
            consumed[0] = false;
            return;
        }
        data.consumeStamina(player, Math.min(cost, data.getStamina()), resetRecoveryDelay);
        if (cost > 0.0) {
            suppressActiveRecovery(data);
        }
    }

    /**
     * Charges only positive costs, at most once per attacker within a tick and the next, then
     * installs the mob hooks and holds off recovery for the attack delay.
     */
    private static void applyAttackerStaminaCostStep(
            LivingEntity attacker,
            DamageSource source,
            WeaponStats stats,
            boolean fallingAttack,
            IObviLinData data
    ) {
        double cost = attackStaminaCost(attacker, source, stats, fallingAttack);
        if (cost <= 0.0) {
            return;
        }

        if (!markAttackStaminaCost(attacker)) {
            return;
        }

        if (attacker instanceof Mob mob) {
            ensureMobCombatHooks(mob);
        }

        data.consumeStamina(attacker, cost, false);
        data.setRecoveryDelayTicks(Math.max(
                data.getRecoveryDelayTicks(),
                secondsToTicks(ObviLinConfig.ATTACK_RECOVERY_DELAY_SECONDS.get())
        ));
    }

    private static void applySleepRecoveryStep(Player player, IObviLinData data) {
        BodyDamageManager.applyCompletedSleepRecovery(player, data);
    }

    /**
     * Natural regeneration can be cancelled by config or by heavy bleeding, or slowed by wounds:
     * wounded 3 keeps 5 percent, wounded 2 or bleeding 1 keeps 30 percent, and wounded 1 keeps 60
     * percent. Every heal then takes the status and external multipliers, is cut to the missing
     * health, and for body-damage entities becomes the healing the body model actually applied.
     * Example: a 1.0 natural heal at wounded 2 becomes 0.3 before the later multipliers.
     */
    private static void adjustLivingHealStep(LivingEntity entity, LivingHealEvent event, IObviLinData data) {
        boolean naturalPulse = NaturalRegenerationContext.isActive();
        if (naturalPulse) {
            if (!ObviLinConfig.NATURAL_REGEN_ENABLED.get()) {
                // When natural regeneration is off, the player's natural-regeneration exhaustion
                // is suppressed as well.
                if (entity instanceof ServerPlayer player) {
                    FoodExhaustionGuard.suppressNaturalRegenerationExhaustion(player);
                }
                event.setCanceled(true);
                return;
            }

            if (ObviLinConfig.NATURAL_REGEN_SLOWED.get()) {
                if (ObviLinConfig.BLEEDING_BLOCKS_REGEN.get() && data.getBleedingLevel() >= 2) {
                    event.setCanceled(true);
                    return;
                }

                if (data.getWoundedLevel() >= 3) {
                    event.setAmount(event.getAmount() * 0.05F);
                } else if (data.getWoundedLevel() == 2 || data.getBleedingLevel() == 1) {
                    event.setAmount(event.getAmount() * 0.30F);
                } else if (data.getWoundedLevel() == 1) {
                    event.setAmount(event.getAmount() * 0.60F);
                }
            }
        }

        if (!event.isCanceled() && event.getAmount() > 0.0F) {
            event.setAmount((float) (event.getAmount() * StatusCombatImpairment.healingMultiplier(entity, data)));
        }

        if (!event.isCanceled() && event.getAmount() > 0.0F) {
            event.setAmount((float) (event.getAmount() * ObviLinConfig.EXTERNAL_HEALING_MULTIPLIER.get()));
        }

        if (!event.isCanceled() && event.getAmount() > 0.0F) {
            double actualHealing = Math.min(event.getAmount(), Math.max(0.0F, entity.m_21233_() - entity.m_21223_()));
            if (BodyDamageManager.isEligible(entity)) {
                double localizedHealing = BodyDamageManager.applyEntityHealing(entity, data, actualHealing);
                event.setAmount((float) localizedHealing);
            }
        }
    }

    /**
     * Applies unresolved damage to body parts by source and sets the vanilla amount to what was
     * applied. The amount is raised to lethal when a vital part is destroyed (if config makes that
     * fatal) or body health is gone.
     */
    private static void localizeUnresolvedDamageStep(
            LivingEntity target,
            LivingDamageEvent event,
            double localizedDamage,
            IObviLinData data
    ) {
        data.initializeIfNeeded(target);
        double appliedDamage = BodyDamageManager.applyDamageSource(target, data, event.getSource(), localizedDamage);
        event.setAmount((float) appliedDamage);

        if (ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get() && BodyDamageManager.isVitalPartDestroyed(target, data)
                || BodyDamageManager.entityHealthFromBody(data) <= 0.000001) {
            event.setAmount(Math.max(event.getAmount(), target.m_21223_() + 1.0F));
        }
    }

    /**
     * Systemic loss from bleeding damage, made lethal when body health is gone.
     */
    private static void applySystemicBloodLossStep(
            LivingEntity target,
            double finalDamage,
            LivingDamageEvent event,
            IObviLinData data
    ) {
        data.initializeIfNeeded(target);
        double applied = BodyDamageManager.applySystemicBloodLoss(target, data, finalDamage);
        event.setAmount((float) (BodyDamageManager.entityHealthFromBody(data) <= 0.000001
                ? Math.max(applied, target.m_21223_() + 1.0F)
                : applied));
    }

    /**
     * Applies this damage type through applyFallDamageHp. When the result is fatal, the player is
     * synced first and the amount raised to current health plus 1.
     */
    private static void onLivingDamageStep(LivingEntity target, LivingDamageEvent event, IObviLinData data) {
        data.initializeIfNeeded(target);
        double localizedDamage = BodyDamageManager.quantizedHp(event.getAmount());
        double appliedDamage = BodyDamageManager.applyFallDamageHp(target, data, localizedDamage);
        event.setAmount((float) appliedDamage);

        boolean fatalBodyState = appliedDamage > 0.0 && ((ObviLinConfig.VITAL_PART_DESTRUCTION_IS_FATAL.get() && BodyDamageManager.isVitalPartDestroyed(target, data))
                || BodyDamageManager.entityHealthFromBody(data) <= 0.000001);
        if (fatalBodyState) {
            syncPlayerStamina(target, data);
            event.setAmount(Math.max(event.getAmount(), target.m_21223_() + 1.0F));
        }
    }

    /**
     * Shield stamina for native blocks: penetration and lethality weighted by config and
     * normalised like localized stats, raised by shield wear, armor weight and body impairment,
     * and at least 1 percent of max stamina.
     */
    private static void applyShieldBlockStaminaStep(
            LivingEntity defender,
            DamageSource source,
            ShieldBlockEvent event,
            LivingEntity attacker,
            IObviLinData data
    ) {
        data.initializeIfNeeded(defender);
        WeaponStats stats = WeaponStatsResolver.resolve(source, Math.max(0.1F, event.getOriginalBlockedDamage()));
        stats = scaleStatsForAttacker(attacker, source, stats);
        stats = applyAttackEffectStats(attacker, source, stats);
        stats = applyStaminaAttackQuality(attacker, stats);
        double staminaCost = (
                stats.penetration() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_PENETRATION.get()
                        + stats.lethality() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_LETHALITY.get()
                ) * ObviLinConfig.SHIELD_BLOCK_STAMINA_SCALE.get()
                * stats.weaponWeightStaminaMultiplier()
                * CombatCalculator.localizedStatsStaminaNormalization();
        staminaCost *= 1.0 / Math.max(0.30, DurabilityUtil.effectiveness(defender.m_21211_()));
        staminaCost *= ArmorWeightResolver.blockGuardStaminaCostMultiplier(defender);
        staminaCost *= bodyGuardStaminaDamageMultiplier(defender, data);
        staminaCost = Math.max(data.getMaxStamina() * 0.01, staminaCost);

        data.applyStaminaDamage(defender, staminaCost);
        markShieldStaminaCharged(defender);
        syncPlayerStamina(defender, data);
    }

    /**
     * Spawner mobs drop nothing for which m_41763_ is true.
     */
    private static void removeSpawnerDropsStep(LivingDropsEvent event, IObviLinData data) {
        if (data.isSpawnedFromSpawner()) {
            event.getDrops().removeIf(itemEntity -> itemEntity.m_32055_().m_41763_());
        }
    }

    private static void applyBreakSpeedStep(PlayerEvent.BreakSpeed event, Player player, IObviLinData data) {
        event.setNewSpeed((float) (event.getNewSpeed() * bodyMiningSpeedMultiplier(player, data)));
    }

    /**
     * Downed players cannot jump: sprint is stopped and upward velocity removed. Otherwise the
     * jump costs stamina. With no stamina the upward motion is cancelled; with too little, the
     * rest is drained and the jump allowed but sprint stopped.
     */
    private static void applyLivingJumpStep(ServerPlayer player, IObviLinData data) {
        data.initializeIfNeeded(player);
        if (BodyDownedManager.isDowned(player, data)) {
            player.m_6858_(false);
            Vec3 movement = player.m_20184_();
            player.m_20334_(movement.f_82479_, Math.min(0.0, movement.f_82480_), movement.f_82481_);
            player.f_19812_ = true;
            return;
        }

        boolean bodyDamageEnabled = BodyDamageManager.isEligible(player);
        double bodyJumpMultiplier = bodyDamageEnabled ? bodyJumpHeightMultiplier(data) : 1.0;
        if (bodyJumpMultiplier < 1.0) {
            Vec3 movement = player.m_20184_();
            player.m_20334_(movement.f_82479_, movement.f_82480_ * bodyJumpMultiplier, movement.f_82481_);
            player.f_19812_ = true;
            if (bodyJumpMultiplier <= 0.35) {
                player.m_6858_(false);
            }
        }

        if (!ObviLinConfig.ENABLE_STAMINA.get() || !ObviLinConfig.ENABLE_MOVEMENT_STAMINA_COSTS.get()) {
            return;
        }

        double cost = ObviLinConfig.JUMP_STAMINA_COST.get()
                * ArmorWeightResolver.jumpStaminaCostMultiplier(player)
                * (bodyDamageEnabled ? bodyJumpStaminaCostMultiplier(data) : 1.0);
        if (data.isBroken() || data.getStamina() <= 0.0) {
            // No stamina left: cancel the jump's upward motion entirely
            player.m_6858_(false);
            player.m_20334_(player.m_20184_().f_82479_, 0.0, player.m_20184_().f_82481_);
            return;
        }

        if (data.getStamina() < cost) {
            data.consumeStamina(player, data.getStamina(), true, "MovementJump:insufficient");
            player.m_6858_(false);
            return;
        }

        data.consumeStamina(player, cost, true, "MovementJump");
    }

    /**
     * Clears equipment again on join for spawner-flagged mobs, following the spawner config.
     */
    private static void prepareSpawnerEquipmentStep(Mob mob, IObviLinData data) {
        if (data.isSpawnedFromSpawner()) {
            HumanoidEquipmentManager.clearSpawnerEquipment(
                    mob,
                    !ObviLinConfig.SPAWNER_EQUIPMENT_ENABLED.get(),
                    !ObviLinConfig.SPAWNER_WEAPON_ENABLED.get()
            );
        }
    }

    /**
     * Players run every step each tick: init, hemostasis, treatment mode, guard eligibility, the
     * stamina movement rules when enabled, the data tick, downed and body movement rules, the
     * wounded floor, effect sync every 20 ticks, bleeding and the stamina sync. Non-players run
     * the data tick only when shouldTickNonPlayerData allows it, plus combat control for active
     * mobs.
     */
    private static void tickLivingStep(LivingEntity entity, boolean staminaEnabled, IObviLinData data) {
        if (entity instanceof ServerPlayer player) {
            data.initializeIfNeeded(entity);
            HemostasisManager.tick(player);
            ExternalStaminaCompat.tickMedicalTreatmentMode(player);
            enforceGuardEligibility(player, data);

            if (staminaEnabled) {
                enforceExhaustedMovement(player, data);
                applyMovementStaminaTick(player, data);
                ExternalStaminaCompat.tickPlayer(player, data);
            }
            profileSlowEntity(entity, "stamina_data", () -> data.tick(entity));
            BodyDownedManager.tickServer(entity, data);
            enforceBodyMovement(player, data);
            enforceWoundedHealthFloor(entity, data);
            if (entity.f_19797_ % 20 == 0) {
                syncVisibleEffects(entity, data);
            }
            tickBleedingDamage(entity, data);
            syncPlayerStamina(entity, data);
        } else {
            if (isObviLinExcluded(entity)) {
                return;
            }

            if (!shouldTickNonPlayerData(entity, data)) {
                return;
            }

            profileSlowEntity(entity, "stamina_data", () -> data.tick(entity));
            BodyDownedManager.tickServer(entity, data);
            if (entity instanceof Mob mob) {
                if (shouldTickMobCombatControl(mob, data)) {
                    profileSlowEntity(entity, "mob_attack_lock", () -> {
                        ensureMobCombatHooks(mob);
                        ExhaustedAttackLockGoal.enforce(mob, data);
                    });
                    profileSlowEntity(entity, "epicfight_mob_bridge", () -> ExternalStaminaCompat.tickMob(entity, data));
                }
            }
            enforceWoundedHealthFloor(entity, data);
            if (entity.f_19797_ % 20 == 0) {
                syncVisibleEffects(entity, data);
            }
            tickBleedingDamage(entity, data);
        }
    }

    /**
     * Lets timers counting a negative tick value finish, removes visible effects and, for players,
     * sends a sync so the client drops them.
     */
    private static void cleanupLivingTickStep(LivingEntity entity, IObviLinData data) {
        if (data.getBleedingTicks() < 0 || data.getWoundedTicks() < 0) {
            profileSlowEntity(entity, "stamina_data_disable_cleanup", () -> data.tick(entity));
        }
        clearObviLinVisibleEffects(entity);
        if (entity instanceof ServerPlayer) {
            syncPlayerStamina(entity, data);
        }
    }

    /**
     * Scales the bounding box and eye height by the data's size scale for entities whose variant
     * allows it.
     */
    private static void scaleEntitySizeStep(LivingEntity living, EntityEvent.Size event, IObviLinData data) {
        if (!EntityVariantManager.shouldScaleDimensions(living, data)) {
            return;
        }

        float scale = (float) data.getSizeScale();
        EntityDimensions original = event.getOriginalSize();
        event.setNewSize(original.m_20388_(scale), false);
        event.setNewEyeHeight(event.getNewEyeHeight() * scale);
    }

    private static void markSpawnedFromSpawnerStep(IObviLinData data) {
        data.setSpawnedFromSpawner(true);
    }

    /**
     * Body health is prepared before syncing, so the first effects reflect the prepared parts.
     */
    private static void prepareLivingJoinStep(LivingEntity living, IObviLinData data) {
        data.prepareBodyHealth(living);
        syncVisibleEffects(living, data);
    }
}
