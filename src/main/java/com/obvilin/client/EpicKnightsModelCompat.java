/*
 * Keeps the held blocking model of weapon items from the magistuarmory MedievalWeaponItem
 * hierarchy steady while Epic Fight drives the player's animation on the client. ensureRegistered,
 * reached through tick, scans the item registry once and attaches a "blocking" item property that
 * ExternalStaminaCompat can force to 0. onGuardFeedback opens a 12-tick window while the local
 * player guards with a zweihander; during it, shouldForceBaseModel makes override resolution
 * return the base model. When tick counts the window down to zero, restoreZweihanderGuardPose
 * calls into Epic Fight by reflection to stop a guard-hit animation and refresh the motion. The
 * counter, flags and reflection handles are shared static state without synchronization.
 */
package com.obvilin.client;

import com.obvilin.ObviLinMod;
import com.obvilin.compat.CompatManager;
import com.obvilin.compat.ExternalStaminaCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class EpicKnightsModelCompat {
    private static final ResourceLocation BLOCKING = new ResourceLocation(
        "blocking"
    );
    /**
     * Length of the post-hit window in client ticks, which is 0.6 seconds at the normal 20 ticks
     * per second.
     */
    private static final int GUARD_HIT_RECOVERY_TICKS = 12;
    /**
     * Set only after a full registration pass, so the registry scan runs at most once; it stays
     * false while either mod is absent, and the check then repeats on every call.
     */
    private static boolean registered;
    /**
     * Remaining ticks of the post-hit window; a positive value lets shouldForceBaseModel force the
     * base model, and reaching 0 inside tick triggers pose restoration.
     */
    private static int guardHitRecoveryTicks;
    private static boolean reflectionInitialized;
    private static Method epicFightGetPlayerPatch;
    private static Method epicFightGetClientAnimator;
    private static Method epicFightClientAnimatorStopPlaying;
    private static Method epicFightClientAnimatorResetCompositeMotion;
    private static Method epicFightUpdateMotion;
    /**
     * Public static fields of Epic Fight's Animations whose names contain both GUARD and HIT,
     * tried in order when stopping the guard-hit animation.
     */
    private static final List<Field> epicFightGuardHitAnimations =
        new ArrayList<>();

    private EpicKnightsModelCompat() {
    }

    /**
     * Restoration runs only on the 1-to-0 step, so after onGuardFeedback sets 12 it fires on the
     * twelfth call; a counter already at 0 does nothing beyond the registration check.
     */
    public static void tick() {
        ensureRegistered();
        if (guardHitRecoveryTicks <= 0) {
            return;
        }
        guardHitRecoveryTicks--;
        if (guardHitRecoveryTicks == 0) {
            restoreZweihanderGuardPose();
        }
    }

    /**
     * Each qualifying feedback restarts the window at the full 12 rather than adding to it;
     * without a local player or an active zweihander guard the counter is left unchanged.
     */
    public static void onGuardFeedback() {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player != null && isLocalZweihanderGuardActive(player)) {
            guardHitRecoveryTicks = GUARD_HIT_RECOVERY_TICKS;
        }
    }

    /**
     * Compares items rather than stacks, so during the window any stack of the main-hand
     * zweihander's item is forced, whatever entity is passed in.
     */
    public static boolean shouldForceBaseModel(
        ItemStack stack,
        @Nullable LivingEntity entity
    ) {
        if (stack.m_41619_() ||
            !isEpicKnightsMedievalWeapon(stack.m_41720_())) {
            return false;
        }
        // Runs before the local-player lookup, so suppression wins even with no local player and
        // outside the window.
        if (ExternalStaminaCompat.shouldSuppressEpicKnightsBlockingModel(
                entity)) {
            return true;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        Player localPlayer = minecraft.f_91074_;
        if (localPlayer == null || guardHitRecoveryTicks <= 0) {
            return false;
        }
        Item heldItem = localPlayer.m_21205_().m_41720_();
        return heldItem == stack.m_41720_() &&
            isEpicKnightsZweihander(localPlayer.m_21205_());
    }

    public static void ensureRegistered() {
        // If either mod is missing, this returns without setting registered, so every later call
        // rechecks.
        if (registered ||
            !CompatManager.isEpicKnightsLoaded() ||
            !CompatManager.isEpicFightLoaded()) {
            return;
        }

        int count = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (!isEpicKnightsMedievalWeapon(item)) {
                continue;
            }
            ItemProperties.register(
                item,
                BLOCKING,
                (stack, level, entity, seed) -> {
                    if (ExternalStaminaCompat
                            .shouldSuppressEpicKnightsBlockingModel(entity)) {
                        return 0.0F;
                    }
                    return entity != null && entity.m_6117_() &&
                        entity.m_21211_() == stack ?
                        1.0F : 0.0F;
                }
            );
            count++;
        }

        // If a registration throws midway, this line is not reached and the next call repeats the
        // whole scan.
        registered = true;
        ObviLinMod.LOGGER.info(
            "Iron & Blood stabilized the Epic Fight blocking model property for {} Epic Knights weapons",
            count
        );
    }

    /**
     * Walks the superclass chain comparing class names as strings, so subclasses match without the
     * weapon class being on the classpath; a null item returns false.
     */
    private static boolean isEpicKnightsMedievalWeapon(Item item) {
        Class<?> type = item == null ? null : item.getClass();
        while (type != null && type != Object.class) {
            if ("com.magistuarmory.item.MedievalWeaponItem"
                    .equals(type.getName())) {
                return true;
            }
            type = type.getSuperclass();
        }
        return false;
    }

    /**
     * Needs a zweihander in the main hand plus any one of: Epic Fight reports guarding, the player
     * is using the same item it holds, or no screen is open (f_91080_ is null) and the key mapping
     * f_92095_ passes m_90857_. Because && binds tighter than ||, each pair groups as laid out.
     */
    private static boolean isLocalZweihanderGuardActive(Player player) {
        ItemStack weapon = player.m_21205_();
        if (!isEpicKnightsZweihander(weapon)) {
            return false;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        return ExternalStaminaCompat.isEpicFightWeaponGuarding(player) ||
            player.m_6117_() &&
                player.m_21211_().m_41720_() == weapon.m_41720_() ||
            minecraft.f_91080_ == null &&
                minecraft.f_91066_.f_92095_.m_90857_();
    }

    /**
     * The namespace must equal magistuarmory exactly, while "zweihander" may appear anywhere in
     * the path; an item with no registry key fails.
     */
    private static boolean isEpicKnightsZweihander(ItemStack stack) {
        if (stack.m_41619_() ||
            !isEpicKnightsMedievalWeapon(stack.m_41720_())) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && "magistuarmory".equals(id.m_135827_()) &&
            id.m_135815_().contains("zweihander");
    }

    private static void restoreZweihanderGuardPose() {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        // Guard state is rechecked at expiry, so if the player stopped guarding during the window
        // nothing is restored.
        if (player == null || !isLocalZweihanderGuardActive(player)) {
            return;
        }

        initializeReflection();
        // Any missing handle, or no matching animation field, silently disables restoration.
        if (epicFightGetPlayerPatch == null ||
            epicFightGetClientAnimator == null ||
            epicFightClientAnimatorStopPlaying == null ||
            epicFightClientAnimatorResetCompositeMotion == null ||
            epicFightUpdateMotion == null ||
            epicFightGuardHitAnimations.isEmpty()) {
            return;
        }

        try {
            Object patch = epicFightGetPlayerPatch.invoke(null, player);
            if (patch == null) {
                return;
            }
            Object animator = epicFightGetClientAnimator.invoke(patch);
            if (animator != null) {
                // Stops at the first field for which stopPlaying returns Boolean.TRUE; null field
                // values are skipped and any other result counts as not stopped.
                for (Field guardHitField : epicFightGuardHitAnimations) {
                    Object guardHit = guardHitField.get(null);
                    if (guardHit != null &&
                        Boolean.TRUE.equals(epicFightClientAnimatorStopPlaying
                            .invoke(animator, guardHit))) {
                        break;
                    }
                }
                // The composite motion is reset whether or not any animation was stopped.
                epicFightClientAnimatorResetCompositeMotion.invoke(animator);
            }
            // Runs even when the animator is null.
            epicFightUpdateMotion.invoke(patch, false);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug(
                "Iron & Blood could not restore the Epic Fight Zweihander guard pose",
                exception
            );
        }
    }

    /**
     * Only public members are looked up (getMethod, getFields), so a non-public or absent member
     * throws and lands in the catch.
     */
    private static void initializeReflection() {
        if (reflectionInitialized) {
            return;
        }
        // Set before the loaded check and before any lookup, so reflection is attempted at most
        // once even when it fails.
        reflectionInitialized = true;
        if (!CompatManager.isEpicFightLoaded()) {
            return;
        }
        try {
            Class<?> capabilitiesClass = Class.forName(
                "yesman.epicfight.world.capabilities.EpicFightCapabilities");
            Class<?> livingPatchClass = Class.forName(
                "yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch");
            Class<?> clientPlayerPatchClass = Class.forName(
                "yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch");
            Class<?> clientAnimatorClass = Class.forName(
                "yesman.epicfight.api.client.animation.ClientAnimator");
            Class<?> assetAccessorClass = Class.forName(
                "yesman.epicfight.api.asset.AssetAccessor");
            Class<?> animationsClass = Class.forName(
                "yesman.epicfight.gameasset.Animations");

            epicFightGetPlayerPatch = capabilitiesClass.getMethod(
                "getPlayerPatch", Player.class);
            epicFightGetClientAnimator = livingPatchClass.getMethod(
                "getClientAnimator");
            epicFightClientAnimatorStopPlaying = clientAnimatorClass.getMethod(
                "stopPlaying", assetAccessorClass);
            epicFightClientAnimatorResetCompositeMotion = clientAnimatorClass
                .getMethod("resetCompositeMotion");
            epicFightUpdateMotion = clientPlayerPatchClass.getMethod(
                "updateMotion", boolean.class);

            epicFightGuardHitAnimations.clear();
            for (Field field : animationsClass.getFields()) {
                String name = field.getName();
                // The name test is a substring test, so GUARD and HIT may appear in either order.
                // The type test keeps only values that can be passed to stopPlaying.
                if (name.contains("GUARD") && name.contains("HIT") &&
                        assetAccessorClass.isAssignableFrom(field.getType())) {
                    epicFightGuardHitAnimations.add(field);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Every handle is cleared together, so a lookup that fails partway leaves nothing half
            // set, and the null checks in restoreZweihanderGuardPose then disable restoration.
            epicFightGetPlayerPatch = null;
            epicFightGetClientAnimator = null;
            epicFightClientAnimatorStopPlaying = null;
            epicFightClientAnimatorResetCompositeMotion = null;
            epicFightUpdateMotion = null;
            epicFightGuardHitAnimations.clear();
            ObviLinMod.LOGGER.debug(
                "Iron & Blood could not initialize the Epic Fight Zweihander pose bridge",
                exception
            );
        }
    }
}
