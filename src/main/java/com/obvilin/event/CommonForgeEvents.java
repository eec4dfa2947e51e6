package com.obvilin.event;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.compat.CompatManager;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ArmorStatOverrideLoader;
import com.obvilin.data.BossProfileLoader;
import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.data.EquipmentPoolLoader;
import com.obvilin.data.WeaponStatOverrideLoader;
import com.obvilin.entity.EntityVariantManager;
import com.obvilin.entity.HumanoidEquipmentManager;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import com.obvilin.stamina.ObviLinDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {

    /**
     * Magic damage figures kept per entity for one tick only. isCurrent is true only while the
     * tick number still equals gameTime, so an entry left from an earlier tick is ignored rather
     * than reused.
     */
    private record MagicDamageSnapshot(long gameTime, float originalAmount, double armorBypassRatio) {
        private boolean isCurrent(LivingEntity entity) {
            return entity.m_9236_().m_46467_() == gameTime;
        }
    }

    /**
     * One hit recorded for the tick it happened in. An absent attacker or direct entity is stored
     * as -1, so a hit with no source entity matches only a snapshot that was also recorded with
     * -1.
     */
    private record DirectAttackSnapshot(long gameTime, int attackerId, int directEntityId, float originalAmount,
            boolean vanillaArmorBypassed) {
        /**
         * All three must agree: the same tick, the same attacker id and the same direct entity id.
         * A second hit in the same tick from the same pair matches the same snapshot.
         */
        private boolean matches(LivingEntity target, DamageSource source) {
            Entity attacker = source.m_7639_();
            Entity direct = source.m_7640_();
            return target.m_9236_().m_46467_() == gameTime
                    && (attacker == null ? -1 : attacker.m_19879_()) == attackerId
                    && (direct == null ? -1 : direct.m_19879_()) == directEntityId;
        }

        /**
         * Records cannot be changed, so this returns a copy with the flag set. The caller has to
         * put the copy back in the map for the change to count.
         */
        private DirectAttackSnapshot withVanillaArmorBypassed() {
            return new DirectAttackSnapshot(gameTime, attackerId, directEntityId, originalAmount, true);
        }
    }

    /**
     * A blood pool still growing at a fixed death position. nextTick is the only field that
     * changes, and it starts at the death tick. Over the 100 ticks the pool lives, an interval of
     * 10 fits ten times and an interval of 20 fits five times.
     */
    private static final class DeathBloodPoolGrowth {
        private final ServerLevel level;
        private final double x;
        private final double y;
        private final double z;
        private final int bleedingLevel;
        private final int intervalTicks;
        private final long endTick;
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
    private static final double BLOCK_SPARK_CONE_HALF_ANGLE_RADIANS = Math.toRadians(30.0D);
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
     * These maps hold their keys weakly, so an entry never by itself keeps a player or entity in
     * memory. A stale entry can stay until its key is collected.
     */
    private static final Map<LivingEntity, Long> LAST_ATTACK_STAMINA_COST_TICK = new WeakHashMap<>();
    private static final int NON_PLAYER_MOVEMENT_ATTRIBUTE_INTERVAL_TICKS = 20;
    private static final int MOB_COMBAT_TRACKING_TICKS = 100;
    private static final double STAMINA_SYNC_EPSILON = 0.02D;
    private static final String MONSTER_PROJECTILE_STAMINA_PAID = "ObviLinMonsterStaminaPaid";
    private static final Map<LivingEntity, Long> NO_KNOCKBACK_UNTIL = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> SLIME_KNOCKBACK_UNTIL = new WeakHashMap<>();
    private static final Map<Player, Long> NO_DAMAGE_ATTACK_SOUND_SUPPRESS_UNTIL = new WeakHashMap<>();
    private static final Map<Player, Integer> FALLING_ATTACK_TARGETS = new WeakHashMap<>();
    private static final Map<Player, Long> FALLING_ATTACK_EXPIRES = new WeakHashMap<>();
    private static final Map<Player, Long> SLEEP_STARTED_GAME_TIME = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> LAST_BLOCK_FEEDBACK_TICK = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> SHIELD_STAMINA_CHARGED_TICK = new WeakHashMap<>();
    private static final Map<Entity, Boolean> PROJECTILE_WEAPON_WEAR_APPLIED = new WeakHashMap<>();
    private static final Map<ServerPlayer, StaminaSyncSnapshot> LAST_STAMINA_SYNC = new WeakHashMap<>();
    private static final Map<LivingEntity, MagicDamageSnapshot> MAGIC_DAMAGE_SNAPSHOTS = new WeakHashMap<>();
    private static final Map<LivingEntity, DirectAttackSnapshot> DIRECT_ATTACK_SNAPSHOTS = new WeakHashMap<>();
    /**
     * Unlike the maps above, this list holds strong references to levels. An entry leaves only
     * when it is removed explicitly.
     */
    private static final List<DeathBloodPoolGrowth> DEATH_BLOOD_POOL_GROWTHS = new ArrayList<>();
    private static final EquipmentSlot[] ARMOR_WEAR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Fixed ids let a modifier be found and replaced instead of stacked. Changing an id leaves
     * modifiers already stored under the old id in place.
     */
    private static final UUID ARMOR_WEIGHT_SPEED_MODIFIER_ID = UUID.fromString("8e42a8b3-11c5-4ac9-9da9-1a547fcd6001");
    private static final UUID EPIC_KNIGHTS_SLOW_ADDITION_COMPENSATION_ID = UUID.fromString("e4535f8a-9832-40f9-9ce2-2de3aa3f89fd");
    private static final UUID EPIC_KNIGHTS_SLOW_MULTIPLY_BASE_COMPENSATION_ID = UUID.fromString("f7b578bf-af8b-49b4-84b4-d4ad2694b524");
    private static final UUID EPIC_KNIGHTS_SLOW_MULTIPLY_TOTAL_COMPENSATION_ID = UUID.fromString("a765e2d0-7b32-4b07-8ff8-4cf41df21e6a");
    private static final UUID EMPTY_STAMINA_SPEED_MODIFIER_ID = UUID.fromString("4cb56b56-498b-4ee3-bdd2-93ce37699978");
    private static final UUID ONE_BLOCK_STEP_MODIFIER_ID = UUID.fromString("5d82f697-c074-4ce9-a76b-b5e2767d44fd");
    private static final UUID BODY_LEG_SPEED_MODIFIER_ID = UUID.fromString("52118cc5-3b2f-4d52-8bca-f0528d16add5");
    private static final UUID BODY_ARM_ATTACK_SPEED_MODIFIER_ID = UUID.fromString("cc3a7423-2465-4cd2-82fb-588c6b11ad92");
    private static final UUID CREATURE_HEALTH_CURVE_MODIFIER_ID = UUID.fromString("f9d9b381-52d1-4536-9cc8-5a552cb06522");

    private CommonForgeEvents() {
    }

    @SubscribeEvent
    public static void attachEntityData(AttachCapabilitiesEvent<Entity> event) {
        // Data is attached only to living entities, so capability lookups here are only for
        // LivingEntity instances.
        if (event.getObject() instanceof LivingEntity) {
            event.addCapability(ObviLinCapabilities.DATA_ID, new ObviLinDataProvider());
        }
    }

    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new WeaponStatOverrideLoader());
        event.addListener(new ArmorStatOverrideLoader());
        event.addListener(new EntityStatOverrideLoader());
        event.addListener(new BossProfileLoader());
        event.addListener(new EquipmentPoolLoader());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // This runs before the client check and before the exclusion check, so it applies on both
        // sides and also to excluded entities.
        if (event.getEntity() instanceof LivingEntity living) {
            stripActiveVanillaAttackEffectModifiers(living);
        }
        if (event.getLevel().f_46443_) {
            return;
        }
        // The weapon is captured for every living shooter, players and excluded shooters included,
        // before any stamina check.
        if (event.getEntity() instanceof Projectile projectile
                && projectile.m_19749_() instanceof LivingEntity attacker) {
            WeaponStatsResolver.captureProjectileWeapon(projectile, attacker);
        }
        // Non-player arrows pay stamina once. The marker is kept in persistent data, so an arrow
        // that joins the level again, for example when loaded from disk, is not charged a second
        // time.
        if (event.getEntity() instanceof AbstractArrow arrow
                && arrow.m_19749_() instanceof LivingEntity attacker
                && !(attacker instanceof Player)
                && !isObviLinExcluded(attacker)
                && !arrow.getPersistentData().m_128471_(MONSTER_PROJECTILE_STAMINA_PAID)) {
            DamageSource source = attacker.m_269291_().m_269418_(arrow, attacker);
            // A shooter without enough stamina loses the shot. The arrow is cancelled before it
            // joins the level, and nothing below runs for it.
            if (shouldCancelNonPlayerAttackForStamina(attacker, source, 1.0F)) {
                interruptExhaustedMobAttack(attacker);
                event.setCanceled(true);
                return;
            }
            WeaponStats stats = WeaponStatsResolver.resolve(source, 1.0F);
            applyAttackerStaminaCost(attacker, source, stats, false);
            // The marker is set only after the cost is paid. A cancelled arrow never carries it.
            arrow.getPersistentData().m_128379_(MONSTER_PROJECTILE_STAMINA_PAID, true);
        }
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (isObviLinExcluded(living)) {
            return;
        }

        boolean loadedFromDisk = event.loadedFromDisk();
        if (living instanceof Mob mob) {
            profileSlowEntity(living, "mob_equipment_init", () -> prepareMobEquipmentOnce(mob));
        }
        profileSlowEntity(living, "size_variant_init", () -> EntityVariantManager.initializeVariant(living));
        // loadedFromDisk is passed along so a reloaded entity can be treated differently from a
        // fresh spawn.
        profileSlowEntity(living, "health_override", () -> applyHealthOverride(living, loadedFromDisk));
        // Players never take this path, even when eligible.
        if (!(living instanceof Player) && BodyDamageManager.isEligible(living)) {
            ObviLinCapabilities.get(living).ifPresent(capability ->
                    onEntityJoinLevelWithData(living, capability));
        }
    }
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (isObviLinExcluded(mob)) return;
        if (!(mob instanceof Enemy)) {
            return;
        }
        // This runs before the keep roll, so it happens even for spawns that end up cancelled.
        if (HumanoidEquipmentManager.canManageEquipment(mob)) {
            HumanoidEquipmentManager.prepareCompatibility();
        }

        MobSpawnType type = event.getSpawnType();
        // A kept share below 1.0 cancels a spawn when the draw is above it. With 0.4, a draw of
        // 0.7 cancels and a draw of 0.3 keeps the spawn. A value of 1.0 or more skips the draw
        // entirely. Spawn types not listed are always kept.
        double keepChance = switch (type) {
            case STRUCTURE, PATROL -> ObviLinConfig.STRUCTURE_SPAWN_MULTIPLIER.get();
            case SPAWNER -> ObviLinConfig.SPAWNER_SPAWN_MULTIPLIER.get();
            case NATURAL, REINFORCEMENT -> ObviLinConfig.NIGHT_SPAWN_MULTIPLIER.get();
            default -> 1.0D;
        };

        // Spawner data is handled before the keep roll, so it also runs for spawner mobs that are
        // then cancelled.
        if (type == MobSpawnType.SPAWNER) {
            ObviLinCapabilities.get(mob).ifPresent(capability -> onFinalizeSpawnWithData(capability));
        }
        if (keepChance < 1.0D && mob.m_217043_().m_188500_() > keepChance) {
            event.setSpawnCancelled(true);
            return;
        }

        // When Tinkers emergence is loaded, equipment is left to the lowest-priority handler
        // below.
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

    private static boolean isTinkersEmergenceApplied(Mob mob) {
        // The string must match the tag the other mod writes exactly, or every mob gets the
        // fallback equipment.
        return mob.m_19880_().contains("tconstruct_emergence_applied");
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof LivingEntity living
                && event.getEntity() instanceof ServerPlayer player) {
            EntityVariantManager.syncToPlayer(living, player);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Both the old and the new player are cleared, whatever the reason for the clone.
        HemostasisManager.clear(event.getOriginal());
        HemostasisManager.clear(event.getEntity());
        if (!event.isWasDeath()) {
            // The old player's capabilities are revived only long enough to copy its data through
            // NBT, then invalidated again. Data is carried over only when the clone is not a
            // death.
            event.getOriginal().reviveCaps();
            IObviLinData originalData = ObviLinCapabilities.get(event.getOriginal()).orElse(null);
            IObviLinData clonedData = ObviLinCapabilities.get(event.getEntity()).orElse(null);
            if (originalData != null && clonedData != null) {
                clonedData.deserializeNBT(originalData.serializeNBT());
            }
            event.getOriginal().invalidateCaps();
        }
        if (event.isWasDeath() && event.getEntity() instanceof ServerPlayer player) {
            // After a death respawn, ParCool stamina is suppressed for 100 ticks.
            ExternalStaminaCompat.suppressParCoolFor(player, 100);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        HemostasisManager.clear(event.getEntity());
        ExternalStaminaCompat.clearMedicalTreatmentMode(event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // This runs before the server check, so it happens on both sides.
        HemostasisManager.clear(entity);
        if (entity instanceof Player player) {
            ExternalStaminaCompat.clearMedicalTreatmentMode(player);
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (BodyDamageManager.consumeLethalHeadAttack(entity, event.getSource())) {
            // The sound height is the mean of two box coordinates. For 64.0 and 65.8 it is 64.9.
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
        // An entity with no data counts as bleeding level 0.
        int bleedingLevel = ObviLinCapabilities.get(entity)
                .map(IObviLinData::getBleedingLevel)
                .orElse(0);
        boolean bleeding = bleedingLevel > 0;
        long now = level.m_46467_();
        // The pool starts 0.03 above the entity's y. A bleeding level is clamped to 1..3, so 5
        // becomes 3, and the pool grows every 10 ticks. A non-bleeding death uses level 1 and
        // grows every 20 ticks.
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

    private static SoundEvent beheadingSoundFor(LivingEntity entity) {
        // The class-name test catches skeleton types that match neither the class nor the tag. Any
        // class whose simple name contains "skeleton" in any case gets the skeleton sound.
        if (entity instanceof AbstractSkeleton
                || entity.m_6095_().m_204039_(EntityTypeTags.f_13120_)
                || entity.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("skeleton")) {
            return ObviLinSounds.SKELETON_BEHEADING.get();
        }
        return ObviLinSounds.BEHEADING.get();
    }

    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        ObviLinCapabilities.get(living).ifPresent(capability -> onEntitySizeWithData(living, event, capability));
    }

    // Vanilla critical hits are denied; the hit target is remembered briefly as a falling attack instead.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCriticalHit(CriticalHitEvent event) {
        if (!event.isVanillaCritical()) {
            return;
        }
        // The multiplier is reset to 1.0 so the denied critical adds no bonus damage.
        event.setDamageModifier(1.0F);
        event.setResult(Event.Result.DENY);
        Player player = event.getEntity();
        if (!player.m_9236_().f_46443_ && event.getTarget() instanceof LivingEntity target) {
            // The target is stored by id and expires two ticks later, on the server only. A new
            // critical replaces the previous target for that player.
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

}
