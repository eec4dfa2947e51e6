/*
 * Runs manual pressure on a bleeding wound as a held channel. start opens a Channel for a player
 * who passes the hand, movement and stamina checks. tick advances it every server tick until the
 * configured time completes one hemostasis step, and release or interrupt ends it. While a channel
 * exists the player is slowed by a movement modifier and bleeding damage counts as suppressed,
 * backed by a short game-time deadline in persistent data. CHANNELS is the shared state, and a
 * UUID's presence there is what isChanneling and isPressureActive report.
 */
package com.obvilin.stamina;

import com.obvilin.body.BodyDamageManager;
import com.obvilin.config.ObviLinConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolActions;

public final class HemostasisManager {
    private static final UUID MOVEMENT_MODIFIER_ID = UUID.fromString("6966af6e-8bd1-4544-8c74-9fdc05299f5b");
    private static final String BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG = "ObviLinBleedingDamageSuppressedUntil";
    /**
     * Squared horizontal velocity limit, equal to a speed of 0.12 per tick, which lets the check
     * run without a square root.
     */
    private static final double MAX_MANUAL_PRESSURE_HORIZONTAL_SPEED_SQR = 0.0144;
    /**
     * Caps heldTicks at 1200, which is sixty seconds at 20 ticks per second.
     */
    private static final int MAX_ACCUMULATED_PRESSURE_TICKS = 1200;
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    private HemostasisManager() {
    }

    /**
     * Returns true when a channel is open afterwards, including one that was already running; no
     * state changes unless every check passes.
     */
    public static boolean start(ServerPlayer player) {
        if (!ObviLinConfig.ENABLE_MANUAL_HEMOSTASIS.get()) {
            return false;
        }
        if (player.m_7500_() || player.m_5833_() || !player.m_6144_() || !player.m_21205_().m_41619_()
                || player.m_20142_() || movingTooFast(player)) {
            return false;
        }

        IObviLinData data = ObviLinCapabilities.get(player).orElse(null);
        if (data == null) {
            return false;
        }
        data.initializeIfNeeded(player);

        int bleedingLevel = data.getBleedingLevel();
        if (bleedingLevel <= 0) {
            return false;
        }
        if (!canUseHandsForPressure(player, bleedingLevel)) {
            return false;
        }
        // At bleeding level 3 or higher, stamina must first reach the configured fraction of the
        // maximum; for example, 100 max stamina with ratio 0.5 needs at least 50. Otherwise a
        // sound plays and nothing starts.
        if (ObviLinConfig.ENABLE_STAMINA.get()
                && bleedingLevel >= 3
                && data.getStamina() < data.getMaxStamina() * ObviLinConfig.HEMOSTASIS_BLEEDING_3_START_REQUIREMENT_RATIO.get()) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12639_, SoundSource.PLAYERS, 0.45F, 0.75F);
            return false;
        }

        Channel existing = CHANNELS.get(player.m_20148_());
        // Repeat calls leave the running channel and its held time untouched.
        if (existing != null) {
            return true;
        }

        CHANNELS.put(player.m_20148_(), new Channel(bleedingLevel));
        player.m_6858_(false);
        applyMovementSlow(player);
        // Opens a two-tick suppression window, which each tick then renews while pressure holds.
        suppressBleedingDamage(player, bleedingLevel, 2);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.55F, 0.95F);
        return true;
    }

    /**
     * Runs once per server tick; with no channel it still removes the slow modifier, so none is
     * left behind.
     */
    public static void tick(ServerPlayer player) {
        Channel channel = CHANNELS.get(player.m_20148_());
        if (channel == null) {
            removeMovementSlow(player);
            return;
        }

        IObviLinData data = ObviLinCapabilities.get(player).orElse(null);
        if (data == null || data.getBleedingLevel() <= 0 || player.m_21224_()) {
            interrupt(player);
            return;
        }
        int currentLevel = data.getBleedingLevel();

        // Failing the hand checks shared with start, or using an item that
        // allowsConcurrentShieldUse rejects, ends the channel through release. The movement checks
        // below end it through interrupt instead, which plays different sounds.
        if (!player.m_6144_() || !player.m_21205_().m_41619_() || !canUseHandsForPressure(player, currentLevel)
                || (player.m_6117_() && !allowsConcurrentShieldUse(player, player.m_21211_()))) {
            release(player);
            return;
        }
        if (player.m_20142_() || movingTooFast(player)) {
            interrupt(player);
            return;
        }

        player.m_6858_(false);

        // The channel follows the live level, so allowsConcurrentShieldUse and releasePressure see
        // changes made mid-channel; heldTicks is kept, but the completion threshold below follows
        // the new level.
        if (currentLevel != channel.bleedingLevel) {
            channel.bleedingLevel = currentLevel;
        }
        channel.heldTicks = Math.min(MAX_ACCUMULATED_PRESSURE_TICKS, channel.heldTicks + 1);
        applyMovementSlow(player);
        suppressBleedingDamage(player, currentLevel, 2);

        // Stamina is charged before the completion check, so a tick that can't be paid interrupts
        // the channel without completing a step.
        if (!consumeCompressionStamina(player, data, currentLevel)) {
            interrupt(player);
            return;
        }

        // heldTicks resets only when BodyDamageManager reports a completed step; after a failed
        // completion the count keeps rising toward the cap and the completion is retried every
        // tick.
        if (channel.heldTicks >= channelTicks(currentLevel)) {
            if (BodyDamageManager.completeManualHemostasis(data)) {
                channel.heldTicks = 0;
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.75F, 1.15F);
            }
        }
    }

    public static boolean isChanneling(LivingEntity entity) {
        return CHANNELS.containsKey(entity.m_20148_());
    }

    public static boolean isPressureActive(LivingEntity entity) {
        return CHANNELS.containsKey(entity.m_20148_());
    }

    /**
     * Zero while pressure is held on an actual bleed, and full damage otherwise.
     */
    public static double bleedingDamageMultiplier(LivingEntity entity, int bleedingLevel) {
        return bleedingLevel > 0 && isPressureActive(entity) ? 0.0D : 1.0D;
    }

    /**
     * Lets a level-1 channel survive shield use: this holds only at level 1, with an empty main
     * hand and a non-empty stack that can shield-block.
     */
    public static boolean allowsConcurrentShieldUse(LivingEntity entity, ItemStack stack) {
        Channel channel = CHANNELS.get(entity.m_20148_());
        return channel != null
                && channel.bleedingLevel == 1
                && entity.m_21205_().m_41619_()
                && !stack.m_41619_()
                && stack.canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    /**
     * Ends any channel silently, skipping the sounds and release handling of release and
     * interrupt, and drops the suppression deadline even when no channel existed.
     */
    public static void clear(LivingEntity entity) {
        CHANNELS.remove(entity.m_20148_());
        removeMovementSlow(entity);
        entity.getPersistentData().m_128473_(BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG);
    }

    public static void stop(ServerPlayer player) {
        release(player);
    }

    private static void release(ServerPlayer player) {
        Channel channel = CHANNELS.remove(player.m_20148_());
        if (channel == null) {
            return;
        }
        removeMovementSlow(player);
        player.getPersistentData().m_128473_(BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG);
        ObviLinCapabilities.get(player).ifPresent(data -> releasePressure(player, data, channel, true));
    }

    /**
     * Forced end: releasePressure runs without its sound, and a separate sound plays only if
     * pressure had been held for at least one tick.
     */
    public static void interrupt(LivingEntity entity) {
        Channel channel = CHANNELS.remove(entity.m_20148_());
        if (channel != null) {
            removeMovementSlow(entity);
            entity.getPersistentData().m_128473_(BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG);
            if (entity instanceof ServerPlayer player) {
                ObviLinCapabilities.get(player).ifPresent(data -> releasePressure(player, data, channel, false));
            }
            if (channel.heldTicks > 0) {
                entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12639_, SoundSource.PLAYERS, 0.55F, 0.8F);
            }
        }
    }

    /**
     * Uses the lower of the channel's level and the current bleeding level. If that is zero or
     * below, or no ticks were held, nothing happens; otherwise the release sound plays only when
     * buildStack is true.
     */
    private static void releasePressure(ServerPlayer player, IObviLinData data, Channel channel, boolean buildStack) {
        int currentLevel = data.getBleedingLevel();
        int level = Math.min(channel.bleedingLevel, currentLevel);
        if (level <= 0 || channel.heldTicks <= 0) {
            return;
        }
        if (buildStack) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.7F, 1.05F);
        }
    }

    private static boolean consumeCompressionStamina(ServerPlayer player, IObviLinData data, int bleedingLevel) {
        if (!ObviLinConfig.ENABLE_STAMINA.get()) {
            return true;
        }
        // Spreads a configured share of max stamina over the channel length; for example, max 100,
        // ratio 0.3 and 5 seconds (100 ticks) cost 0.3 per tick. Stamina must stay strictly above
        // the per-tick amount.
        double totalCost = data.getMaxStamina() * totalStaminaCostRatio(bleedingLevel);
        double perTick = totalCost / channelTicks(bleedingLevel);
        if (data.getStamina() <= perTick) {
            return false;
        }
        data.consumeStamina(player, perTick, true, "manual_hemostasis_pressure");
        return true;
    }

    private static double totalStaminaCostRatio(int bleedingLevel) {
        // Level 3 and any other unmatched value use the level-3 settings.
        return switch (bleedingLevel) {
            case 1 -> ObviLinConfig.HEMOSTASIS_BLEEDING_1_COST_RATIO.get();
            case 2 -> ObviLinConfig.HEMOSTASIS_BLEEDING_2_COST_RATIO.get();
            default -> ObviLinConfig.HEMOSTASIS_BLEEDING_3_COST_RATIO.get();
        };
    }

    private static int channelTicks(int bleedingLevel) {
        double seconds = switch (bleedingLevel) {
            case 1 -> ObviLinConfig.HEMOSTASIS_BLEEDING_1_SECONDS.get();
            case 2 -> ObviLinConfig.HEMOSTASIS_BLEEDING_2_SECONDS.get();
            default -> ObviLinConfig.HEMOSTASIS_BLEEDING_3_SECONDS.get();
        };
        return secondsToTicks(seconds);
    }

    /**
     * The modifier is added only when none with this UUID is present, so per-tick calls don't
     * stack it. MULTIPLY_TOTAL scales by one plus the amount, so a configured 0.4 stores -0.6 and
     * leaves 40% speed.
     */
    private static void applyMovementSlow(LivingEntity entity) {
        AttributeInstance movement = entity.m_21051_(Attributes.f_22279_);
        if (movement != null && movement.m_22111_(MOVEMENT_MODIFIER_ID) == null) {
            movement.m_22118_(new AttributeModifier(
                    MOVEMENT_MODIFIER_ID,
                    "Iron and Blood hemostasis",
                    ObviLinConfig.HEMOSTASIS_MOVEMENT_MULTIPLIER.get() - 1.0D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
    }

    private static void removeMovementSlow(LivingEntity entity) {
        AttributeInstance movement = entity.m_21051_(Attributes.f_22279_);
        if (movement != null) {
            movement.m_22120_(MOVEMENT_MODIFIER_ID);
        }
    }

    /**
     * Active pressure takes precedence. Otherwise the stored deadline is compared to game time,
     * and an absent deadline (read as 0) or an expired one is removed and reports false.
     */
    public static boolean isBleedingDamageSuppressed(LivingEntity entity, int bleedingLevel) {
        CompoundTag tag = entity.getPersistentData();
        if (bleedingLevel > 0 && isPressureActive(entity)) {
            return true;
        }
        long now = entity.m_9236_().m_46467_();
        long until = tag.m_128454_(BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG);
        if (until <= now) {
            tag.m_128473_(BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG);
            return false;
        }
        return true;
    }

    public static void suppressBleedingDamageFor(LivingEntity entity, int bleedingLevel, int ticks) {
        suppressBleedingDamage(entity, bleedingLevel, ticks);
    }

    private static void suppressBleedingDamage(LivingEntity entity, int bleedingLevel, int ticks) {
        if (bleedingLevel <= 0 || ticks <= 0) {
            return;
        }
        CompoundTag tag = entity.getPersistentData();
        long until = entity.m_9236_().m_46467_() + ticks;
        // Keeps the later of the stored and new deadlines, so a short window never cuts a longer
        // one short; for example, at time 1000 with 2 ticks and 1050 stored, 1050 stays.
        tag.m_128356_(BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG, Math.max(tag.m_128454_(BLEEDING_DAMAGE_SUPPRESSED_UNTIL_TAG), until));
    }

    /**
     * Level 1 needs one free hand; higher levels need both.
     */
    private static boolean canUseHandsForPressure(ServerPlayer player, int bleedingLevel) {
        boolean mainEmpty = player.m_21205_().m_41619_();
        boolean offhandEmpty = player.m_21206_().m_41619_();
        if (bleedingLevel <= 1) {
            return mainEmpty || offhandEmpty;
        }
        return mainEmpty && offhandEmpty;
    }

    private static boolean movingTooFast(ServerPlayer player) {
        double x = player.m_20184_().f_82479_;
        double z = player.m_20184_().f_82481_;
        return x * x + z * z > MAX_MANUAL_PRESSURE_HORIZONTAL_SPEED_SQR;
    }

    /**
     * Converts at 20 ticks per second, rounded, with a floor of 0; for example, 2.5 seconds gives
     * 50 ticks.
     */
    private static int secondsToTicks(double seconds) {
        return Math.max(0, (int) Math.round(seconds * 20.0D));
    }

    /**
     * Mutable per-player progress: bleedingLevel follows the live level, and heldTicks counts held
     * ticks toward completion.
     */
    private static final class Channel {
        private int bleedingLevel;
        private int heldTicks;

        private Channel(int bleedingLevel) {
            this.bleedingLevel = bleedingLevel;
        }
    }
}
