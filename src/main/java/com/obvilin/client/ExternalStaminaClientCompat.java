/*
 * On the client, when ParCool is loaded, listens for ParCool's HUD render event, found by class
 * name, and cancels it while ExternalStaminaCompat.shouldHideExternalStaminaHud() is true.
 */
package com.obvilin.client;

import com.obvilin.ObviLinMod;
import com.obvilin.compat.CompatManager;
import com.obvilin.compat.ExternalStaminaCompat;

import java.util.function.Consumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

@OnlyIn(Dist.CLIENT)
public final class ExternalStaminaClientCompat {
    private ExternalStaminaClientCompat() {
    }

    /**
     * Nothing is registered unless ParCool is loaded, and the listener goes on the bus passed in.
     */
    public static void register(IEventBus forgeBus) {
        if (!CompatManager.isParCoolLoaded()) {
            return;
        }

        registerEvent(forgeBus,
                "com.alrex.parcool.api.client.gui.ParCoolHUDEvent$RenderEvent",
                ExternalStaminaClientCompat::onParCoolHudRender);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerEvent(IEventBus forgeBus, String className, Consumer<Event> handler) {
        try {
            Class eventClass = Class.forName(className);
            forgeBus.addListener(EventPriority.HIGHEST, false, eventClass, handler);
        } catch (ClassNotFoundException exception) {
            ObviLinMod.LOGGER.debug("Iron & Blood could not find optional client event class {}", className);
        } catch (LinkageError | RuntimeException exception) {
            ObviLinMod.LOGGER.warn("Iron & Blood failed to register optional client event listener for {}", className, exception);
        }
    }

    private static void onParCoolHudRender(Event event) {
        // Forge throws when setCanceled is called on an event that cannot be canceled, hence the
        // isCancelable check.
        if (ExternalStaminaCompat.shouldHideExternalStaminaHud() && event.isCancelable()) {
            event.setCanceled(true);
        }
    }
}
