/*
 * When Epic Fight is loaded, registers a lowest-priority listener for its player render event,
 * looked up by class name. The listener tells the event not to render a player while
 * ClientBloodWipeAnimation is active for them. All access to Epic Fight goes through Method
 * handles found once in ensureRegistered and kept in static fields that onRenderEpicFightPlayer
 * reads.
 */
package com.obvilin.client;

import com.obvilin.ObviLinMod;
import com.obvilin.compat.CompatManager;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Optional bridge that stops Epic Fight's player renderer while a blood-wipe
 * animation is active for that player.
 */
public final class EpicFightBloodWipeRenderCompat {
    private static final String RENDER_EVENT =
            "yesman.epicfight.api.client.forgeevent.RenderEpicFightPlayerEvent";
    /**
     * Set before the lookup, so after one attempt, whether it worked or failed, later calls do
     * nothing.
     */
    private static boolean registrationAttempted;
    /**
     * All three handles are looked up before the listener is added, so the listener never runs
     * with any of them null.
     */
    private static Method getPlayerPatch;
    private static Method getOriginal;
    private static Method setShouldRender;

    private EpicFightBloodWipeRenderCompat() {
    }

    public static void ensureRegistered() {
        if (registrationAttempted || !CompatManager.isEpicFightLoaded()) {
            return;
        }
        registrationAttempted = true;
        try {
            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) Class.forName(RENDER_EVENT).asSubclass(Event.class);
            getPlayerPatch = eventType.getMethod("getPlayerPatch");
            setShouldRender = eventType.getMethod("setShouldRender", boolean.class);
            Class<?> entityPatchType = Class.forName("yesman.epicfight.world.capabilities.entitypatch.EntityPatch");
            getOriginal = entityPatchType.getMethod("getOriginal");
            Consumer<Event> listener = EpicFightBloodWipeRenderCompat::onRenderEpicFightPlayer;
            // LOWEST runs this after other listeners, and false means it is not called for events
            // that are already canceled.
            MinecraftForge.EVENT_BUS.addListener(
                    EventPriority.LOWEST, false, eventType, listener);
            ObviLinMod.LOGGER.info(
                    "Iron & Blood registered the Epic Fight face-wipe render bridge");
        } catch (ReflectiveOperationException | LinkageError exception) {
            // The bridge is optional, so a missing or changed event only logs a warning.
            ObviLinMod.LOGGER.warn(
                    "Iron & Blood could not register the optional Epic Fight face-wipe render bridge",
                    exception);
        }
    }

    /**
     * Follows the event to its player patch and then to the entity behind it, skipping a null
     * patch. Any reflective or runtime failure is logged at debug level so rendering goes on.
     */
    private static void onRenderEpicFightPlayer(Event event) {
        try {
            Object playerPatch = getPlayerPatch.invoke(event);
            Object original = playerPatch == null ? null : getOriginal.invoke(playerPatch);
            if (original instanceof Player player && ClientBloodWipeAnimation.isActive(player)) {
                setShouldRender.invoke(event, false);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ObviLinMod.LOGGER.debug(
                    "Iron & Blood could not switch the Epic Fight face-wipe renderer", exception);
        }
    }
}
