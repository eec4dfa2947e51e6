/*
 * Adds short-lived camera angle offsets on the client: one-shot impacts (attack, received hit,
 * guard, heartbeat), a brief fast bleeding tingle, and a continuous low-health sway. Trigger
 * methods turn their inputs into a duration and magnitude and hand them to startImpact, which
 * keeps a single active impact in static fields. On each ComputeCameraAngles event, apply measures
 * that impact against System.nanoTime and adds pitch, yaw and roll, using CameraShakeMotion or
 * local sine sums. While a bleeding suppression window is open, tick and apply also zero the
 * player's vanilla hurt counters. reset clears the timing state.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;
import com.obvilin.effect.ObviLinEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ViewportEvent;

public final class ClientCameraShake {
	/**
	 * Reference guard strength: an impactStrength of 16 gives an impactRatio of 1 in triggerGuard.
	 */
	private static final float IRON_SWORD_GUARD_STRENGTH = 16.0f;
	/**
	 * Applied in startImpact to every mode except HEARTBEAT, before the 4.8 degree cap.
	 */
	private static final float NON_HEARTBEAT_SHAKE_GAIN = 1.6f;
	private static final float MAX_IMPACT_MAGNITUDE_DEGREES = 4.8f;
	private static final float IMPACT_INTENSITY_PER_AMPLITUDE = 5.0f;
	/**
	 * Nanosecond durations: the tingle runs 1 s and the vanilla hurt suppression window 0.3 s.
	 */
	private static final long BLEEDING_TINGLE_DURATION_NANOS = 1_000_000_000L;
	private static final long BLEEDING_VANILLA_HURT_SUPPRESSION_NANOS = 300_000_000L;
	private static final float BLEEDING_TINGLE_STRENGTH_DEGREES = 0.035f;
	private static final float HEARTBEAT_STRENGTH_DEGREES = 1.25f;
	private static final float PHYSIOLOGICAL_SWAY_LIGHT_DEGREES = 0.10f;
	private static final float PHYSIOLOGICAL_SWAY_MEDIUM_DEGREES = 0.28f;
	private static final float PHYSIOLOGICAL_SWAY_HEAVY_DEGREES = 0.55f;
	private static final float PHYSIOLOGICAL_SWAY_BLEEDING_3_BONUS = 0.10f;
	private static final float PHYSIOLOGICAL_SWAY_WOUNDED_3_BONUS = 0.12f;
	private static final float PHYSIOLOGICAL_SWAY_HEAD_TRAUMA_MAX_BONUS = 0.32f;
	private static final float PHYSIOLOGICAL_SWAY_MAX_DEGREES = 0.78f;

	/**
	 * Only one impact runs at a time; a new one replaces it instead of stacking, carrying over at
	 * most 28% of what remains.
	 */
	private static ImpactMode impactMode = ImpactMode.NONE;
	/**
	 * Long.MIN_VALUE marks "no impact running", here and in the two bleeding timestamps below.
	 */
	private static long impactStartNanos = Long.MIN_VALUE;
	private static long impactDurationNanos = 0L;
	private static float impactMagnitudeDegrees = 0.0f;
	private static float impactTempo = 1.0f;
	private static float impactPhase = 0.0f;
	private static int pitchDirection = 1;
	private static int lateralDirection = 1;
	/**
	 * NaN means the sway phase has not been chosen yet; it is picked on the first sway frame and
	 * cleared again by reset.
	 */
	private static float physiologicalPhase = Float.NaN;
	private static long bleedingTingleStartNanos = Long.MIN_VALUE;
	private static long bleedingVanillaHurtSuppressionUntilNanos = Long.MIN_VALUE;
	private static float bleedingTinglePhase = 0.0f;

	private ClientCameraShake() {
	}

	public static void triggerAttack(float intensity, float durationScale, float strengthScale, float tempo) {
		if (!ObviLinConfig.ENABLE_ATTACK_CAMERA_SHAKE.get()) {
			return;
		}

		// Worked example with intensity 10, durationScale 1, strengthScale 1, tempo 1: duration
		// (0.32 + 0.18) = 0.5 s and magnitude 0.08 + 1.8 = 1.88, which startImpact raises to 3.008
		// degrees.
		float resolvedIntensity = Mth.m_14036_(intensity, 0.0f, 18.0f);
		float resolvedTempo = sanitizeTempo(tempo);
		// Duration grows with the square root of durationScale (never below that of 0.2) and
		// shrinks with the square root of tempo, so a faster tempo gives a shorter shake.
		float durationSeconds = (0.32f + resolvedIntensity * 0.018f) * (float) Math.sqrt(Math.max(0.2f, durationScale))
			/ (float) Math.sqrt(resolvedTempo);
		float magnitude = (0.08f + resolvedIntensity * 0.18f) * Math.max(0.0f, strengthScale);
		startImpact(ImpactMode.ATTACK, Mth.m_14036_(durationSeconds, 0.34f, 0.95f),
			Mth.m_14036_(magnitude, 0.04f, 2.4f), resolvedTempo);
	}

	/**
	 * Unlike triggerAttack, the config flag gates only the shake; the focus effect below is
	 * triggered either way.
	 */
	public static void triggerReceived(float intensity, float durationScale, float strengthScale, float tempo) {
		float resolvedIntensity = Mth.m_14036_(intensity, 0.0f, 10.0f);
		float resolvedTempo = sanitizeTempo(tempo);
		// With intensity 5, durationScale 1 and tempo 1: duration 0.42 + 0.16 = 0.58 s and
		// magnitude 0.12 + 2.3 = 2.42 degrees before the 1.6 gain.
		float durationSeconds = (0.42f + resolvedIntensity * 0.032f) * (float) Math.sqrt(Math.max(0.2f, durationScale))
			/ (float) Math.sqrt(resolvedTempo);
		float magnitude = (0.12f + resolvedIntensity * 0.46f) * Math.max(0.0f, strengthScale);
		if (ObviLinConfig.ENABLE_RECEIVED_HIT_CAMERA_SHAKE.get()) {
			startImpact(ImpactMode.RECEIVED, Mth.m_14036_(durationSeconds, 0.42f, 1.05f),
				Mth.m_14036_(magnitude, 0.10f, 2.8f), resolvedTempo);
		}
		// The focus effect gets the intensity scaled by strengthScale, so a strengthScale of 0
		// produces no focus strength either.
		ClientImpactFocusEffect.trigger(resolvedIntensity * Math.max(0.0f, strengthScale), resolvedTempo);
	}

	/**
	 * Built-in shake for a CameraShakePacket. A radial blur marks a received hit, otherwise the
	 * shake is attack feedback; both run at the neutral tempo 1. One amplitude unit is 5 intensity
	 * points, so amplitude 1.0 gives a received hit of intensity 5.
	 */
	public static void triggerImpact(float amplitudeMultiplier, boolean radialBlur, float durationScale, float strengthScale) {
		float intensity = Math.max(0.0f, amplitudeMultiplier) * IMPACT_INTENSITY_PER_AMPLITUDE;
		if (radialBlur) {
			triggerReceived(intensity, durationScale, strengthScale, 1.0f);
		} else {
			triggerAttack(intensity, durationScale, strengthScale, 1.0f);
		}
	}

	public static void triggerGuard(float impactStrength, float tempo) {
		if (!ObviLinConfig.ENABLE_GUARD_CAMERA_SHAKE.get()) {
			return;
		}

		float resolvedTempo = sanitizeTempo(tempo);
		// An impactStrength of 24 gives a ratio of 1.5, so duration 0.48 + 0.18 = 0.66 s at tempo
		// 1 and magnitude 0.92 * 1.5^0.82 ≈ 1.28 degrees.
		float impactRatio = Mth.m_14036_(impactStrength / IRON_SWORD_GUARD_STRENGTH, 0.55f, 2.0f);
		float durationSeconds = (0.48f + impactRatio * 0.12f) / (float) Math.sqrt(resolvedTempo);
		float magnitude = 0.92f * (float) Math.pow(impactRatio, 0.82f);
		startImpact(
			ImpactMode.GUARD,
			Mth.m_14036_(durationSeconds, 0.48f, 0.82f),
			Mth.m_14036_(magnitude, 0.50f, 1.85f),
			resolvedTempo
		);
	}

	public static void triggerHeartbeat(float strength) {
		if (strength <= 0.0f || !ObviLinConfig.ENABLE_HEARTBEAT_CAMERA_PULSE.get()) {
			return;
		}

		// A fixed 0.42 s pulse at neutral tempo, with magnitude strength * 1.25 and no 1.6 gain,
		// so strength 0.8 gives exactly 1 degree.
		startImpact(ImpactMode.HEARTBEAT, 0.42f, strength * HEARTBEAT_STRENGTH_DEGREES, 1.0f);
	}

	public static void triggerBleedingTingle() {
		Minecraft minecraft = Minecraft.m_91087_();
		Player player = minecraft.f_91074_;
		if (player == null) {
			return;
		}

		long now = System.nanoTime();
		// The tingle starts only when its config flag is on, but the 300 ms hurt suppression
		// window opens regardless.
		bleedingTingleStartNanos = ObviLinConfig.ENABLE_BLEEDING_CAMERA_TINGLE.get() ? now : Long.MIN_VALUE;
		bleedingVanillaHurtSuppressionUntilNanos = now + BLEEDING_VANILLA_HURT_SUPPRESSION_NANOS;
		// Cleared immediately as well as on later ticks and frames, so the hurt state set by the
		// bleeding damage is dropped at once.
		clearVanillaHurtState(player);
		bleedingTinglePhase = player.m_217043_().m_188501_() * (float) (Math.PI * 2.0d);
	}

	public static void tick() {
		Minecraft minecraft = Minecraft.m_91087_();
		Player player = minecraft.f_91074_;
		if (player == null) {
			// With no player there is nothing to suppress, so any open window is discarded.
			bleedingVanillaHurtSuppressionUntilNanos = Long.MIN_VALUE;
			return;
		}
		// Counters are zeroed on every tick while the window is open; once it expires, the
		// deadline is reset to the "none" marker.
		if (shouldSuppressVanillaBleedingHurt()) {
			clearVanillaHurtState(player);
		} else {
			bleedingVanillaHurtSuppressionUntilNanos = Long.MIN_VALUE;
		}
	}

	/**
	 * Long.MIN_VALUE means no window; otherwise suppression lasts until nanoTime reaches the
	 * stored deadline.
	 */
	public static boolean shouldSuppressVanillaBleedingHurt() {
		return bleedingVanillaHurtSuppressionUntilNanos != Long.MIN_VALUE
			&& System.nanoTime() < bleedingVanillaHurtSuppressionUntilNanos;
	}

	/**
	 * Offsets are applied in a fixed order (tingle, impact, sway) and each one adds to the angles
	 * already in the event.
	 */
	public static void apply(ViewportEvent.ComputeCameraAngles event) {
		Minecraft minecraft = Minecraft.m_91087_();
		Player player = minecraft.f_91074_;
		if (player == null) {
			return;
		}
		if (shouldSuppressVanillaBleedingHurt()) {
			clearVanillaHurtState(player);
		}

		if (ObviLinConfig.ENABLE_BLEEDING_CAMERA_TINGLE.get()) {
			applyBleedingTingle(event);
		}

		// Turning off low-health effects or the heartbeat pulse drops a running heartbeat before
		// applyImpact, so it stops mid-pulse instead of playing out.
		if (!ObviLinConfig.ENABLE_LOW_HEALTH_EFFECTS.get() || !ObviLinConfig.ENABLE_HEARTBEAT_CAMERA_PULSE.get()) {
			if (impactMode == ImpactMode.HEARTBEAT) {
				impactMode = ImpactMode.NONE;
			}
		}
		applyImpact(event);
		if (ObviLinConfig.ENABLE_LOW_HEALTH_EFFECTS.get()
			&& ObviLinConfig.ENABLE_PHYSIOLOGICAL_CAMERA_SWAY.get()) {
			applyPhysiologicalSway(event, player, (float) event.getPartialTick());
		}
	}

	public static void reset() {
		impactMode = ImpactMode.NONE;
		impactStartNanos = Long.MIN_VALUE;
		impactDurationNanos = 0L;
		impactMagnitudeDegrees = 0.0f;
		impactTempo = 1.0f;
		physiologicalPhase = Float.NaN;
		bleedingTingleStartNanos = Long.MIN_VALUE;
		bleedingVanillaHurtSuppressionUntilNanos = Long.MIN_VALUE;
	}

	private static void startImpact(ImpactMode mode, float durationSeconds, float magnitude, float tempo) {
		// Non-positive magnitude or duration starts nothing and leaves any running impact
		// untouched.
		if (magnitude <= 0.0f || durationSeconds <= 0.0f) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		Player player = minecraft.f_91074_;
		if (player == null) {
			return;
		}

		long now = System.nanoTime();
		float resolvedMagnitude = mode == ImpactMode.HEARTBEAT
			? magnitude
			: magnitude * NON_HEARTBEAT_SHAKE_GAIN;
		// Remaining magnitude falls linearly with progress, and is read before the current impact
		// is overwritten.
		float retainedMagnitude = currentRemainingMagnitude(now);
		// A weaker shake does not interrupt a stronger one until it is mostly played out
		if (mode.priority < impactMode.priority && currentProgress(now) < 0.65f) {
			return;
		}
		if (mode != ImpactMode.GUARD && mode != ImpactMode.HEARTBEAT) {
			// Attack and received shakes inherit 28% of the remaining magnitude, e.g. 2.0 degrees
			// left adds 0.56.
			resolvedMagnitude += retainedMagnitude * 0.28f;
		}
		impactMode = mode;
		impactStartNanos = now;
		// Kept at least 1 ns so applyImpact never sees a zero duration for a started impact.
		impactDurationNanos = Math.max(1L, (long) (durationSeconds * 1_000_000_000.0f));
		impactMagnitudeDegrees = Math.min(MAX_IMPACT_MAGNITUDE_DEGREES, resolvedMagnitude);
		impactTempo = sanitizeTempo(tempo);
		// A new random phase and random pitch and lateral signs on every start make back-to-back
		// shakes differ.
		impactPhase = player.m_217043_().m_188501_() * (float) (Math.PI * 2.0d);
		pitchDirection = player.m_217043_().m_188499_() ? 1 : -1;
		lateralDirection = player.m_217043_().m_188499_() ? 1 : -1;
	}

	private static void applyImpact(ViewportEvent.ComputeCameraAngles event) {
		if (impactMode == ImpactMode.NONE || impactStartNanos == Long.MIN_VALUE || impactDurationNanos <= 0L) {
			return;
		}

		long elapsedNanos = System.nanoTime() - impactStartNanos;
		// Once the duration has elapsed, or if elapsed time is negative, the impact is cleared so
		// later triggers see mode NONE.
		if (elapsedNanos < 0L || elapsedNanos >= impactDurationNanos) {
			impactMode = ImpactMode.NONE;
			impactStartNanos = Long.MIN_VALUE;
			impactMagnitudeDegrees = 0.0f;
			return;
		}

		float progress = Mth.m_14036_((float) elapsedNanos / impactDurationNanos, 0.0f, 1.0f);
		float seconds = elapsedNanos / 1_000_000_000.0f;
		switch (impactMode) {
			case ATTACK -> applyAttackImpulse(event, progress, seconds);
			case RECEIVED -> applyReceivedImpulse(event, progress, seconds);
			case GUARD -> applyGuardImpulse(event, progress, seconds);
			case HEARTBEAT -> applyHeartbeatImpulse(event, progress, seconds);
			case NONE -> {
			}
		}
	}

	private static void applyAttackImpulse(ViewportEvent.ComputeCameraAngles event, float progress, float seconds) {
		CameraShakeMotion.Angles angles = CameraShakeMotion.attack(
			progress,
			seconds,
			impactMagnitudeDegrees,
			impactTempo,
			impactPhase,
			pitchDirection,
			lateralDirection
		);
		addAngles(event, angles.pitch(), angles.yaw(), angles.roll());
	}

	private static void applyReceivedImpulse(ViewportEvent.ComputeCameraAngles event, float progress, float seconds) {
		CameraShakeMotion.Angles angles = CameraShakeMotion.received(
			progress,
			seconds,
			impactMagnitudeDegrees,
			impactTempo,
			impactPhase,
			pitchDirection,
			lateralDirection
		);
		addAngles(event, angles.pitch(), angles.yaw(), angles.roll());
	}

	private static void applyGuardImpulse(ViewportEvent.ComputeCameraAngles event, float progress, float seconds) {
		CameraShakeMotion.Angles angles = CameraShakeMotion.guard(
			progress,
			seconds,
			impactMagnitudeDegrees,
			impactTempo,
			impactPhase,
			pitchDirection,
			lateralDirection
		);
		addAngles(event, angles.pitch(), angles.yaw(), angles.roll());
	}

	private static void applyHeartbeatImpulse(ViewportEvent.ComputeCameraAngles event, float progress, float seconds) {
		// Heartbeat motion takes no tempo; it always runs at the fixed rate set in
		// triggerHeartbeat.
		CameraShakeMotion.Angles angles = CameraShakeMotion.heartbeat(
			progress,
			seconds,
			impactMagnitudeDegrees,
			impactPhase,
			pitchDirection,
			lateralDirection
		);
		addAngles(event, angles.pitch(), angles.yaw(), angles.roll());
	}

	private static void applyBleedingTingle(ViewportEvent.ComputeCameraAngles event) {
		if (bleedingTingleStartNanos == Long.MIN_VALUE) {
			return;
		}

		long elapsedNanos = System.nanoTime() - bleedingTingleStartNanos;
		if (elapsedNanos < 0L || elapsedNanos >= BLEEDING_TINGLE_DURATION_NANOS) {
			bleedingTingleStartNanos = Long.MIN_VALUE;
			return;
		}

		float progress = Mth.m_14036_(elapsedNanos / (float) BLEEDING_TINGLE_DURATION_NANOS, 0.0f, 1.0f);
		// The envelope eases in over the first 18% of the second and out over the last 22%, with a
		// 0.056 degree peak; at progress 0.09, attack is smoothStep(0.5) = 0.5, giving amplitude
		// 0.028.
		float attack = smoothStep(Mth.m_14036_(progress / 0.18f, 0.0f, 1.0f));
		float release = smoothStep(Mth.m_14036_((1.0f - progress) / 0.22f, 0.0f, 1.0f));
		float amplitude = 0.056f * attack * release;
		float seconds = elapsedNanos / 1_000_000_000.0f;

		// Several sine terms at different rates, each with a differently scaled phase, keep the
		// axes from moving in step.
		float pitch = amplitude * (0.58f * Mth.m_14031_(seconds * 82.0f + bleedingTinglePhase)
			+ 0.24f * Mth.m_14031_(seconds * 119.0f + bleedingTinglePhase * 0.61f));
		float yaw = amplitude * (0.48f * Mth.m_14031_(seconds * 97.0f + bleedingTinglePhase * 1.37f)
			+ 0.18f * Mth.m_14031_(seconds * 137.0f + bleedingTinglePhase * 0.83f));
		float roll = amplitude * 0.36f * Mth.m_14031_(seconds * 111.0f + bleedingTinglePhase * 1.73f);
		addAngles(event, pitch, yaw, roll);
	}

	private static void applyPhysiologicalSway(
		ViewportEvent.ComputeCameraAngles event,
		Player player,
		float partialTick
	) {
		if (player.m_7500_() || player.m_5833_()) {
			return;
		}

		// Sway strength is computed each frame from current health, effects and head trauma, so it
		// follows the player's state without stored intensity.
		float strength = physiologicalSwayStrength(player);
		if (strength <= 0.0f) {
			return;
		}

		if (Float.isNaN(physiologicalPhase)) {
			physiologicalPhase = player.m_217043_().m_188501_() * (float) (Math.PI * 2.0d);
		}

		// Time comes from the player's f_19797_ counter plus partialTick divided by 20, not from
		// nanoTime as impacts do.
		float seconds = (player.f_19797_ + partialTick) / 20.0f;
		float healthRatio = healthRatio(player);
		// Desperation is 0 at a health ratio of 0.30 or above and rises to 1 at 0; ratio 0.15
		// gives 0.5, raising the roll factor from 0.22 to 0.32.
		float desperation = Mth.m_14036_((0.30f - healthRatio) / 0.30f, 0.0f, 1.0f);
		float irregular = 1.0f + 0.18f * Mth.m_14031_(seconds * 2.1f + physiologicalPhase * 0.37f)
			+ 0.10f * Mth.m_14031_(seconds * 3.7f + physiologicalPhase * 1.61f);
		// The irregular factor is kept between 0.72 and 1.28 so the sway breathes unevenly but
		// stays bounded.
		float amplitude = strength * 1.6f * Mth.m_14036_(irregular, 0.72f, 1.28f);

		// Yaw gets the largest factor (4.0), so sway reads mostly as side-to-side drift.
		float yaw = amplitude * 4.0f * Mth.m_14031_(seconds * 1.05f + physiologicalPhase);
		float pitch = amplitude * 0.48f * Mth.m_14031_(seconds * 0.82f + physiologicalPhase * 1.43f);
		float roll = amplitude * (0.22f + 0.20f * desperation) * Mth.m_14031_(seconds * 0.63f + physiologicalPhase * 0.79f);
		addAngles(event, pitch, yaw, roll);
	}

	private static float physiologicalSwayStrength(Player player) {
		float healthRatio = healthRatio(player);
		float strength = 0.0f;
		// Three health bands below 0.30 build the base strength; for a health ratio of 0.25,
		// progress is 0.5 and strength is 0.10 * 0.5 = 0.05 degrees.
		if (healthRatio < 0.10f) {
			float progress = Mth.m_14036_((0.10f - healthRatio) / 0.10f, 0.0f, 1.0f);
			strength = Mth.m_14179_(progress, PHYSIOLOGICAL_SWAY_MEDIUM_DEGREES, PHYSIOLOGICAL_SWAY_HEAVY_DEGREES);
		} else if (healthRatio < 0.20f) {
			float progress = Mth.m_14036_((0.20f - healthRatio) / 0.10f, 0.0f, 1.0f);
			strength = Mth.m_14179_(progress, PHYSIOLOGICAL_SWAY_LIGHT_DEGREES, PHYSIOLOGICAL_SWAY_MEDIUM_DEGREES);
		} else if (healthRatio < 0.30f) {
			float progress = Mth.m_14036_((0.30f - healthRatio) / 0.10f, 0.0f, 1.0f);
			strength = PHYSIOLOGICAL_SWAY_LIGHT_DEGREES * progress;
		}

		// An effect level of 3 or more earns the bonus; effectLevel adds 1 to the instance value.
		if (effectLevel(player.m_21124_((MobEffect) ObviLinEffects.BLEEDING.get())) >= 3) {
			strength += PHYSIOLOGICAL_SWAY_BLEEDING_3_BONUS;
		}
		if (effectLevel(player.m_21124_((MobEffect) ObviLinEffects.WOUNDED.get())) >= 3) {
			strength += PHYSIOLOGICAL_SWAY_WOUNDED_3_BONUS;
		}
		// Head trauma of 10 or below adds nothing and 100 adds the full 0.32; at 55, progress 0.5
		// gives 0.32 * 0.5^1.25 ≈ 0.13.
		float headTraumaProgress = Mth.m_14036_(((float) ClientStaminaHudState.headTrauma() - 10.0f) / 90.0f, 0.0f, 1.0f);
		strength += PHYSIOLOGICAL_SWAY_HEAD_TRAUMA_MAX_BONUS * (float) Math.pow(headTraumaProgress, 1.25d);

		// All contributions together never exceed 0.78 degrees.
		return Math.min(PHYSIOLOGICAL_SWAY_MAX_DEGREES, strength);
	}

	private static float smoothStep(float value) {
		// Cubic ease 3v² − 2v³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with flat ends.
		return value * value * (3.0f - 2.0f * value);
	}

	private static void addAngles(ViewportEvent.ComputeCameraAngles event, float pitch, float yaw, float roll) {
		event.setPitch(event.getPitch() + pitch);
		event.setYaw(event.getYaw() + yaw);
		event.setRoll(event.getRoll() + roll);
	}

	private static float currentProgress(long now) {
		// Without a running impact this reports 1, so the priority check in startImpact never
		// blocks a new shake.
		if (impactStartNanos == Long.MIN_VALUE || impactDurationNanos <= 0L) {
			return 1.0f;
		}
		return Mth.m_14036_((float) (now - impactStartNanos) / impactDurationNanos, 0.0f, 1.0f);
	}

	private static float currentRemainingMagnitude(long now) {
		float progress = currentProgress(now);
		return impactMode == ImpactMode.NONE ? 0.0f : impactMagnitudeDegrees * (1.0f - progress);
	}

	private static float sanitizeTempo(float tempo) {
		// Non-finite tempo falls back to 1 before the 0.75 to 1.35 bounds are applied.
		return Mth.m_14036_(Float.isFinite(tempo) ? tempo : 1.0f, 0.75f, 1.35f);
	}

	private static int effectLevel(MobEffectInstance effect) {
		// A missing effect counts as level 0.
		return effect == null ? 0 : effect.m_19564_() + 1;
	}

	private static float healthRatio(Player player) {
		// The divisor is at least 1, so a zero maximum health cannot cause division by zero.
		return Mth.m_14036_(player.m_21223_() / Math.max(1.0f, player.m_21233_()), 0.0f, 1.0f);
	}

	// Resets the vanilla hurt tilt so bleeding damage does not jolt the camera
	private static void clearVanillaHurtState(Player player) {
		player.f_20916_ = 0;
		player.f_20917_ = 0;
	}

	/**
	 * Priority decides interruption in startImpact; ATTACK and HEARTBEAT share priority 1, so
	 * either replaces the other at any time.
	 */
	private enum ImpactMode {
		NONE(0),
		ATTACK(1),
		HEARTBEAT(1),
		GUARD(2),
		RECEIVED(3);

		private final int priority;

		ImpactMode(int priority) {
			this.priority = priority;
		}
	}
}
