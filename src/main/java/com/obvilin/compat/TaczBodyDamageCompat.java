/*
 * Forwards TACZ gun hits to BodyDamageManager as confirmed projectile impacts. register is called
 * once with the Forge bus. It loads TACZ's pre-hurt event class by name, resolves three accessors
 * on it, and subscribes onGunHurtPre. Each event is then read through those cached accessors. If
 * the API does not match, nothing is registered and a warning is logged.
 */
package com.obvilin.compat;

import com.obvilin.ObviLinMod;
import com.obvilin.body.BodyDamageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Confirms body parts from Timeless and Classics Zero's actual bullet entity. */
public final class TaczBodyDamageCompat {
    private static final String PRE_EVENT_CLASS =
            "com.tacz.guns.api.event.common.EntityHurtByGunEvent$Pre";

    /**
     * Cached by register and used by every event.
     */
    private static boolean registered;
    private static Method getBullet;
    private static Method getHurtEntity;
    private static Method isHeadShot;

    private TaczBodyDamageCompat() {
    }

    /**
     * Synchronized and guarded by registered, so repeated calls add only one listener; registered
     * is set only after success, so a failed attempt can be tried again.
     */
    public static synchronized void register(IEventBus forgeBus) {
        if (registered || forgeBus == null || !CompatManager.isTaczLoaded()) {
            return;
        }
        try {
            // The false argument loads the class without initializing it, using this class's own
            // loader.
            Class<?> rawEventClass = Class.forName(
                    PRE_EVENT_CLASS,
                    false,
                    TaczBodyDamageCompat.class.getClassLoader()
            );
            if (!Event.class.isAssignableFrom(rawEventClass)) {
                ObviLinMod.LOGGER.warn(
                        "TACZ gun hurt event is not a Forge Event; body-hit bridge was not registered."
                );
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Event> eventClass = (Class<? extends Event>) rawEventClass;
            getBullet = rawEventClass.getMethod("getBullet");
            getHurtEntity = rawEventClass.getMethod("getHurtEntity");
            isHeadShot = rawEventClass.getMethod("isHeadShot");
            // Lowest priority with cancelled events received, so the listener sees the hit after
            // other handlers and even when one of them cancelled it.
            forgeBus.addListener(EventPriority.LOWEST, true, eventClass, TaczBodyDamageCompat::onGunHurtPre);
            registered = true;
            ObviLinMod.LOGGER.info("TACZ exact projectile body-hit bridge registered.");
        } catch (ClassNotFoundException | NoSuchMethodException exception) {
            ObviLinMod.LOGGER.warn(
                    "TACZ was detected but its gun hurt API did not match the supported 1.20.1 layout; "
                            + "the generic projectile body-hit path remains active.",
                    exception
            );
        }
    }

    private static void onGunHurtPre(Event event) {
        try {
            Object bulletValue = getBullet.invoke(event);
            Object targetValue = getHurtEntity.invoke(event);
            Object headShotValue = isHeadShot.invoke(event);
            // If any value has an unexpected type, the hit is skipped silently, and the generic
            // path handles it.
            if (bulletValue instanceof Projectile projectile
                    && targetValue instanceof LivingEntity target
                    && headShotValue instanceof Boolean headShot) {
                // The hurt entity, the bullet and the head-shot flag are passed through unchanged,
                // with the constant 2.
                BodyDamageManager.confirmCompositeProjectileImpact(projectile, target, headShot, 2);
            }
        } catch (IllegalAccessException | InvocationTargetException exception) {
            // Unlike the collider compat, this warning is logged for every failed hit.
            ObviLinMod.LOGGER.warn(
                    "Failed to read one TACZ gun hit; using the generic projectile result.",
                    exception
            );
        }
    }
}
