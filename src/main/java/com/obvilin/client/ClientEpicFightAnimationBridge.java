/*
 * Stops any attack animations that Epic Fight is playing on an entity's client animator, reaching
 * that mod only through reflection so nothing here links to its classes directly. initialize
 * resolves the needed classes and members on first use and caches whether it succeeded.
 * stopCurrentAttack then walks the animator's layers, collects the real animations whose asset is
 * an AttackAnimation, and calls stopPlaying on each. Failures during a stop are logged once at
 * debug level and otherwise ignored.
 */
package com.obvilin.client;

import com.obvilin.ObviLinMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

final class ClientEpicFightAnimationBridge {
	/**
	 * Set before the lookup starts, so a failed lookup is never retried; available becomes true
	 * only after every member resolves.
	 */
	private static boolean initialized;
	private static boolean available;
	/**
	 * Limits stop failures to a single debug log entry.
	 */
	private static boolean failureLogged;

	private static Class<?> livingEntityPatchClass;
	private static Class<?> attackAnimationClass;
	private static Method getEntityPatch;
	private static Method getClientAnimator;
	private static Method getAllLayers;
	private static Field layerAnimationPlayer;
	private static Method getRealAnimation;
	private static Method getAsset;
	private static Method stopPlaying;

	private ClientEpicFightAnimationBridge() {
	}

	static void stopCurrentAttack(LivingEntity entity) {
		if (entity == null || !initialize()) {
			return;
		}

		try {
			// getEntityPatch is static, hence the null receiver; a null patch means the entity has
			// nothing to stop.
			Object patch = getEntityPatch.invoke(null, entity, livingEntityPatchClass);
			if (patch == null) {
				return;
			}

			Object animator = getClientAnimator.invoke(patch);
			Object layersValue = getAllLayers.invoke(animator);
			// A layers value that is not Iterable is treated as having no layers.
			if (!(layersValue instanceof Iterable<?> layers)) {
				return;
			}

			// Collected first so stopping does not modify the layers while iterating them
			List<Object> playingAttacks = new ArrayList<>();
			for (Object layer : layers) {
				Object animationPlayer = layerAnimationPlayer.get(layer);
				Object realAccessor = getRealAnimation.invoke(animationPlayer);
				// Layers with no real animation, or whose asset is not an attack animation, are
				// skipped.
				if (realAccessor == null || !attackAnimationClass.isInstance(getAsset.invoke(realAccessor))) {
					continue;
				}
				playingAttacks.add(realAccessor);
			}
			for (Object playingAttack : playingAttacks) {
				stopPlaying.invoke(animator, playingAttack);
			}
		} catch (ReflectiveOperationException | RuntimeException exception) {
			if (!failureLogged) {
				failureLogged = true;
				ObviLinMod.LOGGER.debug("Iron & Blood could not stop the local Epic Fight attack animation", exception);
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls resolve members only once. When the epicfight mod is
	 * not loaded, this returns false on every call without trying any lookup.
	 */
	private static synchronized boolean initialize() {
		if (initialized) {
			return available;
		}
		initialized = true;

		if (!ModList.get().isLoaded("epicfight")) {
			return false;
		}

		try {
			Class<?> capabilitiesClass = Class.forName("yesman.epicfight.world.capabilities.EpicFightCapabilities");
			livingEntityPatchClass = Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch");
			Class<?> clientAnimatorClass = Class.forName("yesman.epicfight.api.client.animation.ClientAnimator");
			Class<?> layerClass = Class.forName("yesman.epicfight.api.client.animation.Layer");
			Class<?> animationPlayerClass = Class.forName("yesman.epicfight.api.animation.AnimationPlayer");
			Class<?> assetAccessorClass = Class.forName("yesman.epicfight.api.asset.AssetAccessor");
			attackAnimationClass = Class.forName("yesman.epicfight.api.animation.types.AttackAnimation");
			getEntityPatch = capabilitiesClass.getMethod("getEntityPatch", Entity.class, Class.class);
			getClientAnimator = livingEntityPatchClass.getMethod("getClientAnimator");
			getAllLayers = clientAnimatorClass.getMethod("getAllLayers");
			layerAnimationPlayer = layerClass.getField("animationPlayer");
			getRealAnimation = animationPlayerClass.getMethod("getRealAnimation");
			getAsset = assetAccessorClass.getMethod("get");
			stopPlaying = clientAnimatorClass.getMethod("stopPlaying", assetAccessorClass);
			// Reached only if every lookup above succeeded; any missing class or member leaves
			// available false and logs a single warning.
			available = true;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			ObviLinMod.LOGGER.warn("Iron & Blood could not initialize the Epic Fight client attack lock", exception);
		}
		return available;
	}
}
