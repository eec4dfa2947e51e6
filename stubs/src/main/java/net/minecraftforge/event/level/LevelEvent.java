// Stand-in for the host's net.minecraftforge.event.level.LevelEvent: only the members that the mod calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** An event about a level; the stand-in host never unloads one, so nothing posts it. */
public class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Fired when a level is unloaded. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) {
            super(level);
        }
    }
}
