// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.PlayerEventListener: only what Iron & Blood reaches.
package yesman.epicfight.world.entity.eventlistener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** A player's own event bus: consumers per event type, each with an owner id, run from the highest priority down. */
public class PlayerEventListener {
    private final Map<EventType, List<Entry>> listeners = new EnumMap<>(EventType.class);
    private final PlayerPatch<?> playerpatch;

    public PlayerEventListener(PlayerPatch<?> playerpatch) {
        this.playerpatch = playerpatch;
    }

    public void addEventListener(EventType eventType, UUID uuid, Consumer<? extends PlayerEvent<?>> function, int priority) {
        List<Entry> entries = listeners.computeIfAbsent(eventType, type -> new ArrayList<>());
        entries.add(new Entry(uuid, function, priority));
        entries.sort(Comparator.comparingInt(Entry::priority).reversed());
    }

    /** Drops every consumer of that owner for the event type. */
    public void removeListener(EventType eventType, UUID uuid) {
        listeners.getOrDefault(eventType, new ArrayList<>()).removeIf(entry -> entry.uuid().equals(uuid));
    }

    /** Runs the consumers of the type on the event; returns whether it ended cancelled. */
    @SuppressWarnings("unchecked")
    public <T extends PlayerEvent<?>> boolean triggerEvents(EventType eventType, T event) {
        for (Entry entry : List.copyOf(listeners.getOrDefault(eventType, List.of()))) {
            ((Consumer<T>) entry.function()).accept(event);
        }
        return event.isCanceled();
    }

    private record Entry(UUID uuid, Consumer<? extends PlayerEvent<?>> function, int priority) {
    }

    public enum EventType {
        SKILL_CONSUME_EVENT, BASIC_ATTACK_EVENT, TAKE_DAMAGE_EVENT_ATTACK, MODIFY_DAMAGE_EVENT
    }
}
