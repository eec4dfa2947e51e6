/*
 * Implements a medical item whose treatment is picked on a separate screen and then carried out
 * while the item is held in use. m_7203_ (for the holder) and m_6880_ (for another LivingEntity)
 * validate the stack and target and send an OpenBodyTreatmentScreenPacket. beginSelectedTreatment
 * takes the chosen part, writes the target UUID and part into the stack's tag and starts use with
 * m_6672_. For HEALER_KIT, m_5929_ stabilizes and then heals in pulses as use ticks pass; other
 * types apply one treatment in m_5922_ and consume the item. The abort paths share the tag keys
 * and clear them through clearPendingTreatment.
 */
package com.obvilin.item;

import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.body.MedicalTreatmentType;
import com.obvilin.client.MedicalItemClientExtensions;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.OpenBodyTreatmentScreenPacket;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.network.PacketDistributor;

public class MedicalItem extends Item {
	/**
	 * All four keys are removed together by clearPendingTreatment, so a new treatment never
	 * inherits a stabilized flag or pulse count from an earlier one.
	 */
	private static final String PENDING_TARGET_TAG = "ObviLinPendingMedicalTarget";
	private static final String PENDING_BODY_PART_TAG = "ObviLinPendingMedicalBodyPart";
	private static final String FORMAL_TREATMENT_STABILIZED_TAG = "ObviLinFormalTreatmentStabilized";
	private static final String FORMAL_TREATMENT_PULSES_TAG = "ObviLinFormalTreatmentPulses";
	/**
	 * Squared limit for the distance check in isValidAssistedTarget, so 25.0 allows a separation
	 * of 5.0.
	 */
	private static final double MAX_ASSISTED_TREATMENT_DISTANCE_SQR = 25.0D;
	/**
	 * With these values, stabilization happens at 50 elapsed use ticks and heal pulses fire at 50,
	 * 56, 62 and so on. Stabilization spends one durability, and pulses 11, 21, 31 and so on each
	 * spend one more.
	 */
	private static final int FORMAL_STABILIZATION_TICKS = 50;
	private static final int FORMAL_HEAL_INTERVAL_TICKS = 6;
	private static final int FORMAL_HEAL_PULSES_PER_DURABILITY = 10;

	private final int useDurationTicks;
	private final MedicalTreatmentType treatmentType;

	public MedicalItem(Properties properties, int useDurationTicks, MedicalTreatmentType treatmentType) {
		super(properties);
		// Clamped so m_8105_ never returns zero or less; a value of 0 becomes 1.
		this.useDurationTicks = Math.max(1, useDurationTicks);
		this.treatmentType = treatmentType;
	}

	/**
	 * When m_6144_ holds, the item removes the worst dressing from the holder's own body instead
	 * of treating. Otherwise a non-depleted stack opens the selection screen with the holder as
	 * target. Pending state is cleared first in every branch, so a stale target from an earlier
	 * use cannot carry into the next. When f_46443_ is set the method returns m_19090_ without
	 * doing work; removal, messages and packets happen only on the other side.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (player.m_6144_()) {
			clearPendingTreatment(stack);
			if (level.f_46443_) {
				return InteractionResultHolder.m_19090_(stack);
			}

			IObviLinData data = ObviLinCapabilities.get(player).orElse(null);
			// Missing capability data is treated the same as having nothing to remove, so one
			// failure message covers both.
			Optional<BodyDamageManager.RemovalResult> result = data == null ? Optional.empty() : BodyDamageManager.removeWorstDressing(player, data);
			if (result.isEmpty()) {
				showFailure(player, Component.m_237115_("message.iron_and_blood.medical.no_removable_dressing"));
				return InteractionResultHolder.m_19100_(stack);
			}

			BodyPart bodyPart = result.get().bodyPart();
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12639_, SoundSource.PLAYERS, 0.8F, 1.1F);
			player.m_5661_(
				Component.m_237110_("message.iron_and_blood.medical.removed_dressing", bodyPartName(bodyPart)),
				true);
			return InteractionResultHolder.m_19096_(stack);
		}

		if (isDepleted(stack)) {
			clearPendingTreatment(stack);
			if (!level.f_46443_) {
				showFailure(player, Component.m_237115_("message.iron_and_blood.medical.worn_out"));
			}
			return InteractionResultHolder.m_19100_(stack);
		}

		clearPendingTreatment(stack);
		if (level.f_46443_) {
			return InteractionResultHolder.m_19090_(stack);
		}

		// Only a ServerPlayer can receive the screen packet; passing player as the target makes
		// the screen offer self-treatment.
		if (player instanceof ServerPlayer serverPlayer && openSelectionScreen(serverPlayer, player, hand, stack)) {
			return InteractionResultHolder.m_19096_(stack);
		}
		return InteractionResultHolder.m_19100_(stack);
	}

	/**
	 * Runs when use completes: it ends the external stamina mode, reads the pending target and
	 * part, then clears them before any check so a failed attempt leaves no state behind.
	 * HEALER_KIT stops there, because its work happens in m_5929_. Other types resolve the target
	 * and re-check reach and eligibility, since the target may have moved during the use time.
	 * Then one treatment is applied, both sides are notified, and one item or one durability is
	 * consumed.
	 */
	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
		if (!level.f_46443_ && livingEntity instanceof ServerPlayer) {
			ExternalStaminaCompat.endMedicalTreatmentMode((ServerPlayer) livingEntity);
		}
		// Read before clearing, since clearPendingTreatment removes these keys.
		Optional<UUID> targetId = getPendingTarget(stack);
		Optional<BodyPart> bodyPart = getPendingBodyPart(stack);
		if (treatmentType == MedicalTreatmentType.HEALER_KIT) {
			// The healer's kit does its work while in use, so finishing applies nothing.
			clearPendingTreatment(stack);
			return stack;
		}

		clearPendingTreatment(stack);

		if (!(livingEntity instanceof Player healer) || level.f_46443_) {
			return stack;
		}

		// Without a stored UUID the healer treats themself.
		LivingEntity target = healer;
		if (targetId.isPresent()) {
			if (!(level instanceof ServerLevel serverLevel)) {
				showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.target_unavailable"));
				return stack;
			}
			Entity targetEntity = serverLevel.m_8791_(targetId.get());
			if (!(targetEntity instanceof LivingEntity resolvedTarget) || !isValidAssistedTarget(healer, resolvedTarget)) {
				showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.target_unavailable"));
				return stack;
			}
			target = resolvedTarget;
		}

		if (!BodyDamageManager.isEligible(target)) {
			showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.target_ineligible"));
			return stack;
		}
		IObviLinData data = ObviLinCapabilities.get(target).orElse(null);
		if (data == null) {
			showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.target_ineligible"));
			return stack;
		}

		if (bodyPart.isEmpty()) {
			showFailure(healer, failureMessage());
			return stack;
		}
		// An empty result reports the same type-specific failure as a missing part.
		Optional<BodyDamageManager.TreatmentResult> result = BodyDamageManager.applyTreatment(target, data, bodyPart.get(), treatmentType);
		if (result.isEmpty()) {
			showFailure(healer, failureMessage());
			return stack;
		}

		BodyPart appliedPart = result.get().bodyPart();
		playApplySound(level, target);
		// Passing null when no UUID was stored selects the self message in showApplied.
		showApplied(healer, stack, appliedPart, targetId.isPresent() ? target : null);
		if (target instanceof Player targetPlayer && targetPlayer != healer) {
			targetPlayer.m_5661_(
				Component.m_237110_("message.iron_and_blood.medical.treated_by", healer.m_7755_(), bodyPartName(appliedPart)),
				true);
		}
		consumeTreatmentItem(stack, healer, healer.m_7655_());
		return stack;
	}

	/**
	 * Acts only for HEALER_KIT and only when f_46443_ is false. Each call re-resolves the pending
	 * target and stops use through m_5810_ if the target, the part or its data is gone. With
	 * useDurationTicks 72000, a remaining value of 71950 gives elapsed 50: that call stabilizes
	 * the part, spends one durability and fires the first pulse. A remaining value of 71944 gives
	 * elapsed 56 and the second pulse.
	 */
	@Override
	public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
		super.m_5929_(level, livingEntity, stack, remainingUseDuration);
		if (treatmentType != MedicalTreatmentType.HEALER_KIT || level.f_46443_
			|| !(livingEntity instanceof Player healer)) {
			return;
		}
		Optional<BodyPart> bodyPart = getPendingBodyPart(stack);
		LivingEntity target = resolvePendingTreatmentTarget(level, healer, stack);
		if (bodyPart.isEmpty() || target == null) {
			healer.m_5810_();
			clearPendingTreatment(stack);
			return;
		}
		IObviLinData data = ObviLinCapabilities.get(target).orElse(null);
		if (data == null) {
			healer.m_5810_();
			clearPendingTreatment(stack);
			return;
		}

		// Progress is derived from the use duration and the remaining ticks.
		int elapsedUseTicks = Math.max(0, this.m_8105_(stack) - remainingUseDuration);
		CompoundTag tag = stack.m_41784_();
		// The flag lives in the tag so it persists between ticks. Stabilization runs once, on the
		// first tick whose elapsed count is at least 50.
		boolean stabilized = tag.m_128471_(FORMAL_TREATMENT_STABILIZED_TAG);
		if (!stabilized && elapsedUseTicks >= FORMAL_STABILIZATION_TICKS) {
			if (!BodyDamageManager.stabilizeFormalTreatment(target, data, bodyPart.get())) {
				healer.m_5810_();
				clearPendingTreatment(stack);
				return;
			}
			tag.m_128379_(FORMAL_TREATMENT_STABILIZED_TAG, true);
			// Stabilizing spends one durability.
			if (!consumeFormalTreatmentDurability(stack, healer)) {
				healer.m_5810_();
				return;
			}
			stabilized = true;
		}
		// Pulses fire only on elapsed ticks 50, 56, 62 and so on; every other tick returns here.
		if (!stabilized || elapsedUseTicks < FORMAL_STABILIZATION_TICKS
			|| (elapsedUseTicks - FORMAL_STABILIZATION_TICKS) % FORMAL_HEAL_INTERVAL_TICKS != 0) {
			return;
		}

		// An empty result stops use and clears all pending state, ending the treatment.
		Optional<BodyPart> healedPart = BodyDamageManager.applyFormalTreatmentPulse(target, data, bodyPart.get());
		if (healedPart.isEmpty()) {
			healer.m_5810_();
			clearPendingTreatment(stack);
			return;
		}
		// The pulse count persists in the tag alongside the stabilized flag, so the first stored
		// value is 1.
		int pulses = tag.m_128451_(FORMAL_TREATMENT_PULSES_TAG) + 1;
		tag.m_128405_(FORMAL_TREATMENT_PULSES_TAG, pulses);
		// Stabilization already paid for pulses 1 through 10. Pulse 11 spends the next point, then
		// 21, 31 and so on, and a broken stack stops use.
		if (pulses > FORMAL_HEAL_PULSES_PER_DURABILITY && (pulses - 1) % FORMAL_HEAL_PULSES_PER_DURABILITY == 0 && !consumeFormalTreatmentDurability(stack, healer)) {
			healer.m_5810_();
		}
	}

	/**
	 * Entry point for treating another LivingEntity. It returns PASS when m_6144_ holds and FAIL
	 * on a depleted stack. Otherwise it requires isValidAssistedTarget before sending the
	 * selection screen. When f_46443_ is set it returns SUCCESS without any validation.
	 */
	@Override
	public InteractionResult m_6880_(ItemStack stack, Player healer, LivingEntity target, InteractionHand hand) {
		if (healer.m_6144_()) {
			return InteractionResult.PASS;
		}

		if (isDepleted(stack)) {
			clearPendingTreatment(stack);
			if (!healer.m_9236_().f_46443_) {
				showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.worn_out"));
			}
			return InteractionResult.FAIL;
		}

		clearPendingTreatment(stack);
		if (healer.m_9236_().f_46443_) {
			return InteractionResult.SUCCESS;
		}
		if (!(healer instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.FAIL;
		}
		return isValidAssistedTarget(healer, target) && openSelectionScreen(serverPlayer, target, hand, stack) ? InteractionResult.CONSUME : InteractionResult.FAIL;
	}

	/**
	 * Cancelling use clears pending state before delegating, and ends the stamina mode for a
	 * ServerPlayer, as m_5922_ does.
	 */
	@Override
	public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
		clearPendingTreatment(stack);
		if (!level.f_46443_ && livingEntity instanceof ServerPlayer) {
			ExternalStaminaCompat.endMedicalTreatmentMode((ServerPlayer) livingEntity);
		}
		super.m_5551_(stack, level, livingEntity, timeLeft);
	}

	/**
	 * Inventory tick check: if pending tags remain while the holder is not using this exact stack
	 * (compared by reference against m_21211_), the state is cleared and the stamina mode ended.
	 */
	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
		super.m_6883_(stack, level, entity, slotId, selected);
		if (hasPendingTreatment(stack) && entity instanceof LivingEntity livingEntity) {
			if (!livingEntity.m_6117_() || livingEntity.m_21211_() != stack) {
				clearPendingTreatment(stack);
				if (!level.f_46443_ && livingEntity instanceof ServerPlayer) {
					ExternalStaminaCompat.endMedicalTreatmentMode((ServerPlayer) livingEntity);
				}
			}
		}
	}

	/**
	 * Second half of the selection flow, taking the hand, entity id and part that were chosen. The
	 * stack in that hand must still be this item and not depleted. The target is validated again
	 * and canTreatPart is checked, because the choice arrives after the screen opened. Only then
	 * are the UUID and part stored and use started.
	 */
	public void beginSelectedTreatment(ServerPlayer healer, InteractionHand hand, int targetEntityId, BodyPart bodyPart) {
		ItemStack stack = healer.m_21120_(hand);
		clearPendingTreatment(stack);
		// A null part aborts without any message.
		if (stack.m_41720_() != this || isDepleted(stack) || bodyPart == null) {
			return;
		}
		// The lookup is by numeric entity id in the healer's level, while the stack stores the
		// UUID.
		Entity targetEntity = healer.m_284548_().m_6815_(targetEntityId);
		if (!(targetEntity instanceof LivingEntity target) || !isValidAssistedTarget(healer, target) || !BodyDamageManager.isEligible(target)) {
			showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.target_unavailable"));
			return;
		}
		IObviLinData data = ObviLinCapabilities.get(target).orElse(null);
		if (data == null || !BodyDamageManager.canTreatPart(data, bodyPart, treatmentType)) {
			showFailure(healer, failureMessage());
			return;
		}

		// Only store the pending treatment once the target and body part have been validated.
		setPendingTarget(stack, target.m_20148_());
		setPendingBodyPart(stack, bodyPart);
		ExternalStaminaCompat.beginMedicalTreatmentMode(healer);
		// Use starts last, so m_5929_ and m_5922_ find the tags already written.
		healer.m_6672_(hand);
	}

	@Override
	public int m_8105_(ItemStack stack) {
		return this.useDurationTicks;
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.BOW;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(MedicalItemClientExtensions.create());
	}

	/**
	 * When f_35937_ is set on the healer's abilities, nothing is consumed. Damageable stacks lose
	 * one durability, and the break callback is told the hand; other stacks shrink by one.
	 */
	private void consumeTreatmentItem(ItemStack stack, Player healer, InteractionHand hand) {
		if (healer.m_150110_().f_35937_) {
			return;
		}
		if (stack.m_41763_()) {
			stack.m_41622_(1, healer, broken -> broken.m_21190_(hand));
		} else {
			stack.m_41774_(1);
		}
	}

	/**
	 * Returns whether the stack survives one point of damage, so callers stop use once it is
	 * m_41619_.
	 */
	private boolean consumeFormalTreatmentDurability(ItemStack stack, Player healer) {
		// Creative players don't spend durability.
		if (healer.m_150110_().f_35937_) {
			return true;
		}
		InteractionHand hand = healer.m_7655_();
		stack.m_41622_(1, healer, broken -> broken.m_21190_(hand));
		return !stack.m_41619_();
	}

	/**
	 * Same resolution as m_5922_, but it returns null instead of messaging because it runs every
	 * tick; null makes m_5929_ stop use.
	 */
	private LivingEntity resolvePendingTreatmentTarget(Level level, Player healer, ItemStack stack) {
		Optional<UUID> targetId = getPendingTarget(stack);
		if (targetId.isEmpty()) {
			return healer;
		}
		if (!(level instanceof ServerLevel serverLevel)) {
			return null;
		}
		Entity targetEntity = serverLevel.m_8791_(targetId.get());
		return targetEntity instanceof LivingEntity target && isValidAssistedTarget(healer, target) ? target : null;
	}

	/**
	 * TOURNIQUET gets its own message; every other type reports no injured part.
	 */
	private Component failureMessage() {
		return treatmentType == MedicalTreatmentType.TOURNIQUET
			? Component.m_237115_("message.iron_and_blood.medical.no_tourniquet_target")
			: Component.m_237115_("message.iron_and_blood.medical.no_injured_part");
	}

	/**
	 * Checks eligibility and capability data, then builds the packet and sends it only if
	 * hasUsefulPart, so the screen never opens with nothing to pick. Returns true only when the
	 * packet was sent.
	 */
	private boolean openSelectionScreen(ServerPlayer healer, LivingEntity target, InteractionHand hand, ItemStack stack) {
		if (!BodyDamageManager.isEligible(target)) {
			showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.target_ineligible"));
			return false;
		}
		IObviLinData data = ObviLinCapabilities.get(target).orElse(null);
		if (data == null) {
			showFailure(healer, Component.m_237115_("message.iron_and_blood.medical.target_ineligible"));
			return false;
		}

		OpenBodyTreatmentScreenPacket packet = OpenBodyTreatmentScreenPacket.create(hand, target, stack, treatmentType, data);
		if (!packet.hasUsefulPart()) {
			showFailure(healer, failureMessage());
			return false;
		}
		ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> healer), packet);
		return true;
	}

	private static void playApplySound(Level level, LivingEntity target) {
		level.m_5594_(null, target.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.8F, 1.15F);
	}

	private static void showApplied(Player healer, ItemStack stack, BodyPart bodyPart, LivingEntity target) {
		Component message = target != null && target != healer
			? Component.m_237110_("message.iron_and_blood.medical.applied_other", stack.m_41786_(), target.m_7755_(), bodyPartName(bodyPart))
			: Component.m_237110_("message.iron_and_blood.medical.applied_self", stack.m_41786_(), bodyPartName(bodyPart));
		healer.m_5661_(message, true);
	}

	private static void showFailure(Player healer, Component message) {
		healer.m_5661_(message, true);
	}

	/**
	 * Builds the translation key from the enum name lowercased with Locale.ROOT, so a constant X_Y
	 * gives body_part.iron_and_blood.x_y.
	 */
	private static Component bodyPartName(BodyPart bodyPart) {
		return Component.m_237115_("body_part.iron_and_blood." + bodyPart.name().toLowerCase(Locale.ROOT));
	}

	/**
	 * The healer is always valid for themself. Because && binds tighter than ||, the remaining
	 * checks apply only to someone else: same level, the m_6084_, m_21224_ and m_213877_ state
	 * checks, squared distance at most 25.0, and m_142582_.
	 */
	private static boolean isValidAssistedTarget(Player healer, LivingEntity target) {
		return target == healer
			|| target.m_9236_() == healer.m_9236_()
			&& target.m_6084_()
			&& !target.m_21224_()
			&& !target.m_213877_()
			&& healer.m_20280_(target) <= MAX_ASSISTED_TREATMENT_DISTANCE_SQR
			&& healer.m_142582_(target);
	}

	private static void setPendingTarget(ItemStack stack, UUID targetId) {
		stack.m_41784_().m_128362_(PENDING_TARGET_TAG, targetId);
	}

	/**
	 * An absent tag or key gives empty.
	 */
	private static Optional<UUID> getPendingTarget(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128403_(PENDING_TARGET_TAG)) {
			return Optional.empty();
		}
		return Optional.of(tag.m_128342_(PENDING_TARGET_TAG));
	}

	private static boolean hasPendingTarget(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128403_(PENDING_TARGET_TAG);
	}

	private static void setPendingBodyPart(ItemStack stack, BodyPart bodyPart) {
		stack.m_41784_().m_128359_(PENDING_BODY_PART_TAG, bodyPart.name());
	}

	/**
	 * A stored name that matches no BodyPart constant gives empty instead of throwing, and callers
	 * treat that like a missing part.
	 */
	private static Optional<BodyPart> getPendingBodyPart(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128441_(PENDING_BODY_PART_TAG)) {
			return Optional.empty();
		}
		try {
			return Optional.of(BodyPart.valueOf(tag.m_128461_(PENDING_BODY_PART_TAG)));
		} catch (IllegalArgumentException ignored) {
			return Optional.empty();
		}
	}

	private static boolean hasPendingTreatment(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && (tag.m_128403_(PENDING_TARGET_TAG) || tag.m_128441_(PENDING_BODY_PART_TAG));
	}

	/**
	 * Public way to reset all pending state from outside this class.
	 */
	public static void clearPendingTreatmentTarget(ItemStack stack) {
		clearPendingTreatment(stack);
	}

	/**
	 * Removes all four keys, and drops the tag when nothing else remains, so a finished stack
	 * carries no empty leftover tag.
	 */
	private static void clearPendingTreatment(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		if (tag == null) {
			return;
		}
		tag.m_128473_(PENDING_TARGET_TAG);
		tag.m_128473_(PENDING_BODY_PART_TAG);
		tag.m_128473_(FORMAL_TREATMENT_STABILIZED_TAG);
		tag.m_128473_(FORMAL_TREATMENT_PULSES_TAG);
		if (tag.m_128456_()) {
			stack.m_41751_(null);
		}
	}

	private static void clearPendingTarget(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128441_(PENDING_TARGET_TAG)) {
			return;
		}
		tag.m_128473_(PENDING_TARGET_TAG);
		if (tag.m_128456_()) {
			stack.m_41751_(null);
		}
	}

	/**
	 * True only for damageable stacks whose damage has reached the maximum; a kit with a maximum
	 * of 50 is depleted at damage 50. Items without durability never deplete.
	 */
	private static boolean isDepleted(ItemStack stack) {
		return stack.m_41763_() && stack.m_41773_() >= stack.m_41776_();
	}
}
