// Stand-in for ParCool's com.alrex.parcool.api.unstable.action.ParCoolActionEvent: only what Iron & Blood reaches.
package com.alrex.parcool.api.unstable.action;

import com.alrex.parcool.common.action.Action;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** The events of a player's action, posted on the Forge bus by ParCool's action flow. */
public abstract class ParCoolActionEvent extends Event {
    private final Player player;
    private final Action action;

    protected ParCoolActionEvent(Player player, Action action) {
        this.player = player;
        this.action = action;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    /** Before an action starts; cancelling refuses it. */
    public static class TryToStartEvent extends ParCoolActionEvent {
        public TryToStartEvent(Player player, Action action) {
            super(player, action);
        }
    }

    /** Each tick before a running action goes on; cancelling stops it. */
    public static class TryToContinueEvent extends ParCoolActionEvent {
        public TryToContinueEvent(Player player, Action action) {
            super(player, action);
        }
    }

    /** An action has started. */
    public static class StartEvent extends ParCoolActionEvent {
        public StartEvent(Player player, Action action) {
            super(player, action);
        }
    }

    public abstract static class Tick extends ParCoolActionEvent {
        protected Tick(Player player, Action action) {
            super(player, action);
        }

        /** Before a running action's tick; cancelling stops it. */
        public static class Pre extends Tick {
            public Pre(Player player, Action action) {
                super(player, action);
            }
        }
    }
}
