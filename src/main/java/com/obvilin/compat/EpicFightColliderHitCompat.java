/*
 * Turns Epic Fight collider hits into localized body-damage impacts. A caller opens a pass with
 * beginCollisionPass, which stores the attacker in a per-thread slot. It then reports each touched
 * entity through recordCollidingEntity and closes the pass with endCollisionPass; reports outside
 * an open pass on the same thread are dropped. The contact point is read from the collider's
 * fields by reflection, clamped onto the target's box and handed to BodyDamageManager. Resolved
 * fields are cached per runtime class, and only the first reflection problem is logged.
 */
package com.obvilin.compat;

import com.obvilin.ObviLinMod;
import com.obvilin.body.BodyDamageManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Records where an Epic Fight collider touches a target, reading the collider
 * through reflection so no compile dependency on Epic Fight is needed.
 */
public final class EpicFightColliderHitCompat {
    /**
     * Per-thread slot, so passes running on different threads never see each other's attacker.
     */
    private static final ThreadLocal<LivingEntity> ACTIVE_ATTACKER = new ThreadLocal<>();
    /**
     * Each cache is keyed only by class, so it must be used with exactly one field name; an empty
     * Optional is cached too, so a missing field is looked up once per class.
     */
    private static final Map<Class<?>, Optional<Field>> ORIGINAL_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> WORLD_CENTER_FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> OUTER_AABB_FIELDS = new ConcurrentHashMap<>();
    /**
     * Shared across all three fields, so at most one reflection warning is logged per run.
     */
    private static boolean reflectionFailureLogged;

    private EpicFightColliderHitCompat() {
    }

    public static void beginCollisionPass(Object livingEntityPatch) {
        LivingEntity attacker = readLivingEntityField(livingEntityPatch, "original", ORIGINAL_FIELDS);
        // A missing attacker, or one whose m_9236_().f_46443_ flag is set, clears any stale
        // attacker rather than leaving the previous pass's value in place.
        if (attacker == null || attacker.m_9236_().f_46443_) {
            ACTIVE_ATTACKER.remove();
            return;
        }
        ACTIVE_ATTACKER.set(attacker);
    }

    /**
     * Must follow every beginCollisionPass on the same thread, otherwise later reports on that
     * thread would be credited to the old attacker.
     */
    public static void endCollisionPass() {
        ACTIVE_ATTACKER.remove();
    }

    public static void recordCollidingEntity(Object collider, Entity target) {
        LivingEntity attacker = ACTIVE_ATTACKER.get();
        if (attacker == null || target == null || collider == null || attacker.m_9236_().f_46443_) {
            return;
        }
        Vec3 contact = colliderContactPoint(collider, target.m_20191_());
        // A null contact means worldCenter could not be read, and the impact is skipped rather
        // than guessed.
        if (contact != null) {
            BodyDamageManager.recordEpicFightColliderImpact(attacker, target, contact);
        }
    }

    private static Vec3 colliderContactPoint(Object collider, AABB targetBox) {
        Vec3 worldCenter = readField(collider, "worldCenter", WORLD_CENTER_FIELDS, Vec3.class);
        AABB outerAabb = readField(collider, "outerAABB", OUTER_AABB_FIELDS, AABB.class);
        if (worldCenter == null) {
            return null;
        }
        // When an outer box exists, the box is shifted by the center's negated X and Z and its own
        // Y, and that box's center becomes the candidate point.
        if (outerAabb != null) {
            AABB worldHitbox = outerAabb.m_82386_(-worldCenter.f_82479_, worldCenter.f_82480_, -worldCenter.f_82481_);
            // Clamping keeps the returned point on or inside the target's bounds.
            return clampToBox(worldHitbox.m_82399_(), targetBox);
        }

        // Without an outer box, use whichever of the center and its X/Z mirror lies closer to the target.
        Vec3 mirrored = new Vec3(-worldCenter.f_82479_, worldCenter.f_82480_, -worldCenter.f_82481_);
        // Both candidates are clamped first, so the comparison measures each one's gap to the
        // target box.
        Vec3 directPoint = clampToBox(worldCenter, targetBox);
        Vec3 mirroredPoint = clampToBox(mirrored, targetBox);
        return worldCenter.m_82557_(directPoint) <= mirrored.m_82557_(mirroredPoint)
                ? directPoint
                : mirroredPoint;
    }

    /**
     * Pairs each coordinate with the box's matching min and max fields; a point already inside the
     * box is returned unchanged.
     */
    private static Vec3 clampToBox(Vec3 point, AABB box) {
        return new Vec3(
                clamp(point.f_82479_, box.f_82288_, box.f_82291_),
                clamp(point.f_82480_, box.f_82289_, box.f_82292_),
                clamp(point.f_82481_, box.f_82290_, box.f_82293_)
        );
    }

    /**
     * For example, clamp(5, 0, 2) gives 2 and clamp(-1, 0, 2) gives 0.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static LivingEntity readLivingEntityField(
            Object owner,
            String name,
            Map<Class<?>, Optional<Field>> cache
    ) {
        return readField(owner, name, cache, LivingEntity.class);
    }

    private static <T> T readField(
            Object owner,
            String name,
            Map<Class<?>, Optional<Field>> cache,
            Class<T> expectedType
    ) {
        // A null owner gives null without touching the cache or the log.
        if (owner == null) {
            return null;
        }
        // The lambda runs only on the first lookup for a class; later calls reuse the cached
        // result, including an empty one.
        Optional<Field> resolved = cache.computeIfAbsent(
                owner.getClass(),
                type -> findField(type, name)
        );
        if (resolved.isEmpty()) {
            // Passes no exception, which selects the "no accessible field" wording; the one-shot
            // flag silences repeats.
            logReflectionFailure(owner.getClass(), name, null);
            return null;
        }
        try {
            Object value = resolved.get().get(owner);
            // A null value or one of another type yields null rather than a ClassCastException.
            return expectedType.isInstance(value) ? expectedType.cast(value) : null;
        } catch (IllegalAccessException | RuntimeException exception) {
            logReflectionFailure(owner.getClass(), name, exception);
            return null;
        }
    }

    private static Optional<Field> findField(Class<?> type, String name) {
        // Walks up the hierarchy and stops before Object, so a field inherited from any Epic Fight
        // superclass is found.
        for (Class<?> cursor = type; cursor != null && cursor != Object.class; cursor = cursor.getSuperclass()) {
            try {
                Field field = cursor.getDeclaredField(name);
                field.setAccessible(true);
                return Optional.of(field);
            } catch (NoSuchFieldException ignored) {
                // The field may be declared on a superclass.
            } catch (RuntimeException exception) {
                // A runtime failure such as a rejected setAccessible ends the search with an empty
                // result, which the caller then caches.
                logReflectionFailure(type, name, exception);
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    private static void logReflectionFailure(Class<?> type, String field, Exception exception) {
        if (reflectionFailureLogged) {
            return;
        }
        // Set before logging, so even the first warning is never followed by another.
        reflectionFailureLogged = true;
        if (exception == null) {
            ObviLinMod.LOGGER.warn(
                    "Epic Fight collider {} has no accessible '{}' field; localized hits will use the normal fallback.",
                    type.getName(),
                    field
            );
        } else {
            ObviLinMod.LOGGER.warn(
                    "Could not read Epic Fight collider field '{}'; localized hits will use the normal fallback.",
                    field,
                    exception
            );
        }
    }
}
