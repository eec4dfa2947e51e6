package com.obvilin.event;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.body.DressingType;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.GuardEligibility;
import com.obvilin.combat.NativeWeaponGuard;
import com.obvilin.combat.NaturalAttackType;
import com.obvilin.combat.StatusCombatImpairment;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.compat.EpicKnightsEquipmentCompat;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.Collection;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    // Armor weight speed modifier, recalculated on every movement attribute update.
    private static final UUID ARMOR_WEIGHT_SPEED_MODIFIER_ID = UUID.fromString("8e42a8b3-11c5-4ac9-9da9-1a547fcd6001");

    // Modifiers that offset Epic Knights movement penalties while armor weight is enabled.
    private static final UUID EPIC_KNIGHTS_SLOW_ADDITION_COMPENSATION_ID = UUID.fromString("e4535f8a-9832-40f9-9ce2-2de3aa3f89fd");
    private static final UUID EPIC_KNIGHTS_SLOW_MULTIPLY_BASE_COMPENSATION_ID = UUID.fromString("f7b578bf-af8b-49b4-84b4-d4ad2694b524");
    private static final UUID EPIC_KNIGHTS_SLOW_MULTIPLY_TOTAL_COMPENSATION_ID = UUID.fromString("a765e2d0-7b32-4b07-8ff8-4cf41df21e6a");

    // Slow applied to players whose stamina is empty or broken.
    private static final UUID EMPTY_STAMINA_SPEED_MODIFIER_ID = UUID.fromString("4cb56b56-498b-4ee3-bdd2-93ce37699978");

    // Forge step-height addition for the one-block step up feature.
    private static final UUID ONE_BLOCK_STEP_MODIFIER_ID = UUID.fromString("5d82f697-c074-4ce9-a76b-b5e2767d44fd");

    /**
     * Fixed id, so later updates can find and clear this modifier.
     */
    private static final UUID BODY_LEG_SPEED_MODIFIER_ID = UUID.fromString("52118cc5-3b2f-4d52-8bca-f0528d16add5");

    /**
     * Fixed id, so later updates can find and clear this modifier.
     */
    private static final UUID BODY_ARM_ATTACK_SPEED_MODIFIER_ID = UUID.fromString("cc3a7423-2465-4cd2-82fb-588c6b11ad92");

    // Scales stamina cost by how far the actual attack speed is from the category's reference speed.
    private static double attackSpeedStaminaMultiplier(LivingEntity attacker, WeaponCategory category) {
        if (!ObviLinConfig.ENABLE_ATTACK_SPEED_STAMINA_CORRECTION.get() || category == WeaponCategory.BOW || category == WeaponCategory.CROSSBOW) return 1.0;
        ItemStack weapon = attacker.m_21205_();
        if (weapon.m_41619_()) return 1.0;
        Collection<AttributeModifier> modifiers = weapon.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_);
        // A main-hand item with no modifiers of its own for this attribute pays the unscaled cost.
        if (modifiers.isEmpty()) return 1.0;
        AttributeInstance attackSpeed = attacker.m_21051_(Attributes.f_22283_);
        if (attackSpeed == null) return 1.0;
        double actualAttackSpeed = attackSpeed.m_22135_();
        // A non-positive speed would divide by zero below, so it takes the maximum multiplier
        // directly.
        if (actualAttackSpeed <= 0.0) return ObviLinConfig.ATTACK_SPEED_STAMINA_MAX_MULTIPLIER.get();
        // The reference is floored at 0.1, so the ratio never starts from zero.
        double reference = Math.max(0.1, category.referenceAttackSpeed());
        // Slower than the reference costs more. A reference of 1.6, an actual speed of 0.8 and
        // exponent 1 give 2.0 before clamping.
        double raw = Math.pow(reference / actualAttackSpeed, ObviLinConfig.ATTACK_SPEED_STAMINA_EXPONENT.get());
        double min = ObviLinConfig.ATTACK_SPEED_STAMINA_MIN_MULTIPLIER.get();
        // If the configured max is below the min, the max is raised to the min so the clamp range
        // stays valid.
        double max = Math.max(min, ObviLinConfig.ATTACK_SPEED_STAMINA_MAX_MULTIPLIER.get());
        return Mth.m_14008_(raw, min, max);
    }

    private static void applyMovementStaminaTick(ServerPlayer player, IObviLinData data) {
        if (!ObviLinConfig.ENABLE_MOVEMENT_STAMINA_COSTS.get() || player.m_7500_() || player.m_5833_())
            return;
        if (data.isBroken() || data.getStamina() <= 0.0) {
            player.m_6858_(false);
            return;
        }
        if (player.m_20142_()) {
            // Per-second cost split across 20 ticks. With 4.0 per second and an armor multiplier
            // of 1.5, that is 0.3 per tick.
            double cost = ObviLinConfig.SPRINT_STAMINA_COST_PER_SECOND.get() * ArmorWeightResolver.sprintStaminaCostMultiplier(player) * (BodyDamageManager.isEligible(player) ? bodySprintStaminaCostMultiplier(data) : 1.0) / 20.0;
            // Initialized before stamina is compared with the tick cost.
            data.initializeIfNeeded(player);
            // If the stamina left cannot cover this tick, it is drained to zero with the flag set
            // and sprinting stops, rather than letting stamina go negative.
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

    private static boolean tryConsumeActionStamina(Player player, double baseCost, boolean resetRecoveryDelay) {
        if (player.m_7500_() || player.m_5833_()) return true;
        // Held in an array so the lambda can write it. It starts true, so a player without the
        // capability counts as having paid.
        boolean[] consumed = {true};
        ObviLinCapabilities.get(player).ifPresent(data -> _lambda$tryConsumeActionStamina$34(baseCost, player, consumed, resetRecoveryDelay, data));
        return consumed[0];
    }

    private static boolean tryConsumeActiveUseStamina(Player player, double baseCostPerTick) {
        if (player.m_7500_() || player.m_5833_()) return true;
        boolean[] consumed = {true};
        ObviLinCapabilities.get(player).ifPresent(data -> _lambda$tryConsumeActiveUseStamina$35(baseCostPerTick, player, consumed, data));
        return consumed[0];
    }

    private static void suppressActiveRecovery(IObviLinData data) {
        // Math.max keeps a longer delay already set instead of shortening it.
        data.setRecoveryDelayTicks(Math.max(data.getRecoveryDelayTicks(), secondsToTicks(ObviLinConfig.ACTIVE_STAMINA_RECOVERY_SUPPRESSION_SECONDS.get())));
    }

    // Vanilla-style damage estimate from attack damage, cooldown and enchantment bonus.
    private static float estimatePlayerAttackDamage(Player player, LivingEntity target) {
        float cooldown = player.m_36403_(0.5F);
        float base = (float) player.m_21133_(Attributes.f_22281_);
        float enchantment = EnchantmentHelper.m_44833_(player.m_21205_(), target.m_6336_());
        // At cooldown 0.5 the base is scaled by 0.2 + 0.25 * 0.8 = 0.4. With base 8 and
        // enchantment 2.5 that is 3.2 + 1.25 = 4.45.
        base *= 0.2F + cooldown * cooldown * 0.8F;
        enchantment *= cooldown;
        return Math.max(0.0F, base + enchantment);
    }

    private static void enforceExhaustedMovement(ServerPlayer player, IObviLinData data) {
        if (player.m_7500_() || player.m_5833_()) return;
        if (data.isBroken() || data.getStamina() <= 0.0) {
            player.m_6858_(false);
            Vec3 movement = player.m_20184_();
            // Only upward velocity is zeroed, so an exhausted player cannot rise. Horizontal
            // motion and falling are kept.
            if (movement.f_82480_ > 0.0) {
                player.m_20334_(movement.f_82479_, 0.0, movement.f_82481_);
                player.f_19812_ = true;
            }
        }
    }

    // Stops any shield, native weapon or Epic Fight guard the player is not eligible for.
    private static void enforceGuardEligibility(ServerPlayer player, IObviLinData data) {
        if (GuardEligibility.canGuard(player, data)) return;
        ItemStack using = player.m_21211_();
        // The guard is stopped before item use is released.
        if (!using.m_41619_() && (using.canPerformAction(ToolActions.SHIELD_BLOCK) || NativeWeaponGuard.isActive(using) || NativeWeaponGuard.isGuardEligibleWeapon(using) && using.m_41780_() == UseAnim.BLOCK)) {
            NativeWeaponGuard.stopGuard(using);
            player.m_5810_();
        }
        // The Epic Fight guard is checked even when no item is in use.
        ExternalStaminaCompat.stopForbiddenEpicFightGuard(player, data);
    }

    // Crossbow charge state comes from the vanilla "Charged" tag.
    private static boolean isCrossbowCharged(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged");
    }

    // Vanilla crossbow charge time, shortened by Quick Charge.
    private static int crossbowReloadTicks(ItemStack stack) {
        int quickCharge = EnchantmentHelper.m_44843_(Enchantments.f_44960_, stack);
        // Each Quick Charge level removes 5 ticks: level 3 gives 10. The result is floored at 1,
        // so level 5 or higher gives 1.
        return Math.max(1, 25 - quickCharge * 5);
    }

    // Movement modifiers are transient and recalculated, so stale ones are removed once their source is gone.
    private static void applyMovementAttributes(LivingEntity entity) {
        AttributeInstance movement = entity.m_21051_(Attributes.f_22279_);
        if (movement == null) return;
        boolean isPlayer = entity instanceof Player;
        AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
        // Non-players with no body data, no armor and none of these modifiers are skipped. Any id
        // set below must also be checked here, or a stale modifier on such an entity would never
        // be cleared.
        if (!isPlayer && !BodyDamageManager.isEligible(entity) && !hasEquippedArmor(entity) && movement.m_22111_(ARMOR_WEIGHT_SPEED_MODIFIER_ID) == null && movement.m_22111_(EPIC_KNIGHTS_SLOW_ADDITION_COMPENSATION_ID) == null && movement.m_22111_(EPIC_KNIGHTS_SLOW_MULTIPLY_BASE_COMPENSATION_ID) == null && movement.m_22111_(EPIC_KNIGHTS_SLOW_MULTIPLY_TOTAL_COMPENSATION_ID) == null && movement.m_22111_(BODY_LEG_SPEED_MODIFIER_ID) == null && (attackSpeed == null || attackSpeed.m_22111_(BODY_ARM_ATTACK_SPEED_MODIFIER_ID) == null))
            return;
        double armorWeightAmount = 0.0;
        if (ObviLinConfig.ENABLE_ARMOR_WEIGHT.get()) {
            double multiplier = ArmorWeightResolver.movementSpeedMultiplier(entity);
            // A speed multiplier of 0.85 becomes a -0.15 total multiply modifier.
            armorWeightAmount = multiplier - 1.0;
        }
        setTransientAttributeModifier(movement, ARMOR_WEIGHT_SPEED_MODIFIER_ID, "Iron and Blood armor weight", armorWeightAmount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // When armor weight is off, NONE is applied so any earlier compensation is cleared.
        EpicKnightsEquipmentCompat.MovementPenaltyCompensation epicKnightsCompensation = ObviLinConfig.ENABLE_ARMOR_WEIGHT.get()
                ? EpicKnightsEquipmentCompat.movementPenaltyCompensation(entity)
                : EpicKnightsEquipmentCompat.MovementPenaltyCompensation.NONE;
        setTransientAttributeModifier(movement, EPIC_KNIGHTS_SLOW_ADDITION_COMPENSATION_ID, "Iron and Blood Epic Knights slow movement addition compensation", epicKnightsCompensation.addition(), AttributeModifier.Operation.ADDITION);
        setTransientAttributeModifier(movement, EPIC_KNIGHTS_SLOW_MULTIPLY_BASE_COMPENSATION_ID, "Iron and Blood Epic Knights slow movement base compensation", epicKnightsCompensation.multiplyBase(), AttributeModifier.Operation.MULTIPLY_BASE);
        setTransientAttributeModifier(movement, EPIC_KNIGHTS_SLOW_MULTIPLY_TOTAL_COMPENSATION_ID, "Iron and Blood Epic Knights slow movement total compensation", epicKnightsCompensation.multiplyTotal(), AttributeModifier.Operation.MULTIPLY_TOTAL);
        double emptyStaminaAmount = 0.0;
        if (ObviLinConfig.ENABLE_STAMINA.get() && entity instanceof Player player && !player.m_7500_() && !player.m_5833_()) {
            IObviLinData data = ObviLinCapabilities.get(entity).orElse(null);
            if (data != null) {
                data.initializeIfNeeded(entity);
                // Initialized before stamina is read.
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
        // Creative and spectator players skip this, so any step modifier they already have is left
        // as is.
        if (isPlayer && entity instanceof Player stepPlayer && !stepPlayer.m_7500_() && !stepPlayer.m_5833_()) {
            AttributeInstance stepHeight = entity.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
            if (stepHeight != null)
                setTransientAttributeModifier(stepHeight, ONE_BLOCK_STEP_MODIFIER_ID, "Iron and Blood one block step up", ObviLinConfig.ENABLE_ONE_BLOCK_STEP_UP.get() ? ObviLinConfig.STEP_UP_HEIGHT_ADDITION.get() : 0.0, AttributeModifier.Operation.ADDITION);
        }
    }

    private static void enforceBodyMovement(ServerPlayer player, IObviLinData data) {
        if (!BodyDamageManager.isEligible(player) || !hasBodyImpairment(data)) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (BodyDamageManager.isSprintDisabledByLegInjury(data)) player.m_6858_(false);
    }

    private static double bodyMovementSpeedMultiplier(IObviLinData data) {
        double left = lowerLimbTrauma(data, true);
        double right = lowerLimbTrauma(data, false);
        // The worse leg counts fully and the other adds 30%, capped at 100. Legs at 60 and 20 give
        // 66.
        double burden = Math.min(100.0, Math.max(left, right) + Math.min(left, right) * 0.30);
        // Burden up to 15 has no effect. Burden 66 gives (66 - 15) / 85 = 0.6.
        double progress = clamp01((burden - 15.0) / 85.0);
        // Progress 0.6 gives 1 - 0.52 * 0.6^1.1, about 0.70. Full burden gives 0.48.
        double multiplier = 1.0 - 0.52 * Math.pow(progress, 1.10);
        if (hasTourniquet(bodyState(data, BodyPart.LEFT_LEG))) multiplier *= 0.94;
        if (hasTourniquet(bodyState(data, BodyPart.RIGHT_LEG))) multiplier *= 0.94;
        // Each tourniquet multiplies by 0.94. Two at full burden give about 0.424, and the result
        // never drops below 0.42.
        return Math.max(0.42, multiplier);
    }

    private static double bodyAttackSpeedMultiplier(LivingEntity entity, IObviLinData data) {
        BodyPart mainPart = entity.m_5737_() == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
        BodyPart offPart = mainPart == BodyPart.LEFT_ARM ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
        BodyPartState main = bodyState(data, mainPart);
        BodyPartState off = bodyState(data, offPart);
        // The main-hand arm counts fully and the other arm adds 25%, capped at 100.
        double burden = Math.min(100.0, bodyTrauma(main) + bodyTrauma(off) * 0.25);
        double progress = clamp01((burden - 15.0) / 85.0);
        // Full burden gives 0.58, or 0.522 with a tourniquet on the main arm.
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
        // A natural attack type overrides the weapon category. Both switches cover every enum
        // constant with no default, so a new constant must be added here before this compiles.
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
        // A null hit part leaves the contact value unscaled. A crushing blow to the torso gives
        // 1.45 * 1.10 = 1.595, and a dagger to the head gives 0.35 * 0.40 = 0.14.
        double partMultiplier = hitPart == null ? 1.0 : switch (hitPart.category()) {
            case TORSO -> 1.10;
            case ARM -> 0.65;
            case LEG -> 0.75;
            case HEAD -> 0.40;
        };
        return contactMultiplier * partMultiplier;
    }

    private static double bodyMiningSpeedMultiplier(Player player, IObviLinData data) {
        return 1.0;
    }

    private static double bodyMiningTraumaBurden(Player player, IObviLinData data) {
        BodyPart mainPart = player.m_5737_() == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
        BodyPart offPart = mainPart == BodyPart.LEFT_ARM ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
        // The main-hand arm counts fully and the other arm adds 35%, capped at 100.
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

    @Nullable
    private static BodyPartState bodyState(IObviLinData data, BodyPart bodyPart) {
        // Null data or a missing part gives null, which callers treat as no trauma and no
        // tourniquet.
        return data == null ? null : data.getBodyPartStates().get(bodyPart);
    }

    private static double bodyTrauma(@Nullable BodyPartState state) {
        return state == null ? 0.0 : state.getTrauma();
    }

    private static boolean hasTourniquet(@Nullable BodyPartState state) {
        return state != null && state.getDressing().getDressingType() == DressingType.TOURNIQUET;
    }

    private static boolean hasBodyImpairment(IObviLinData data) {
        // Any part that is not pristine counts as impaired. No data or an empty map counts as
        // unimpaired.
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
        // Within the 1e-6 tolerance the same modifier is kept, so per-tick updates do not remove
        // and re-add it.
        if (existing != null && existing.m_22217_() == operation && Math.abs(existing.m_22218_() - amount) <= 1.0e-6)
            return;
        // One id holds one modifier, so the old one is removed before the new one is added.
        if (existing != null) attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }
}
