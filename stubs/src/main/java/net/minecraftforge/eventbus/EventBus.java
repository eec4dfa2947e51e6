// Stand-in for the host's net.minecraftforge.eventbus.EventBus: only the members that the mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Host event bus. Listeners are kept with their priority, event type and generic filter; post
 * calls the matching ones from HIGHEST to LOWEST (registration order within a priority).
 * A plain addListener(Consumer) cannot see its event type: it starts untyped and learns its type
 * from the bridge's ClassCastException the first time it is offered an event of another type.
 */
public class EventBus implements IEventBus {
    /**
     * Relies on the JVM's wording of a failed cast, which Forge's bus never inspects.
     */
    private static final Pattern CAST = Pattern.compile("^class (\\S+) cannot be cast to class (\\S+)");

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        Class<?> type;
        final Type genericFilter;
        final Consumer<Object> call;

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Type genericFilter, Consumer<Object> call) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.genericFilter = genericFilter;
            this.call = call;
        }
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    /** Like Forge, only public methods are seen (Class.getMethods). */
    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?> type = method.getParameterTypes().length == 1 ? method.getParameterTypes()[0] : null;
            if (type == null || !Event.class.isAssignableFrom(type))
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + method + " on " + name);
            method.setAccessible(true);
            Type filter = method.getGenericParameterTypes()[0] instanceof ParameterizedType p
                    && GenericEvent.class.isAssignableFrom(type) ? p.getActualTypeArguments()[0] : null;
            Object receiver = statics ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), type, filter, event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error err) throw err;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out the event type from the consumer when it is added and throws if it
        // cannot; this stub stores no type and leaves that to post.
        add(new Listener(EventPriority.NORMAL, false, null, null, (Consumer<Object>) (Consumer<?>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, null, (Consumer<Object>) (Consumer<?>) consumer));
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.genericFilter != null && !(event instanceof GenericEvent<?> g && l.genericFilter.equals(g.getGenericType()))) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            try {
                l.call.accept(event);
            } catch (ClassCastException e) {
                Matcher m = CAST.matcher(String.valueOf(e.getMessage()));
                if (l.type != null || !m.find() || !m.group(1).equals(event.getClass().getName())) throw e;
                try {
                    l.type = Class.forName(m.group(2), false, event.getClass().getClassLoader());
                } catch (ClassNotFoundException notFound) {
                    throw e;
                }
            }
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
