// Stand-in for ParCool's action flow of a player (no ParCool class of this name): starts, ticks and stops its actions.
package com.alrex.parcool.common.action;

import com.alrex.parcool.api.unstable.action.ParCoolActionEvent;
import com.alrex.parcool.common.capability.IStamina;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import tictim.paraglider.api.stamina.Stamina;

/**
 * The actions of one player. Starting one posts TryToStartEvent (cancelled: refused) and then
 * StartEvent; each tick a running one posts TryToContinueEvent and Tick.Pre, and stops when either is
 * cancelled or its time is up. Actions are paid from Paraglider's stamina when Paraglider is
 * installed, else from ParCool's own.
 */
public final class PlayerActions {
    private static final Map<Player, PlayerActions> ALL = new WeakHashMap<>();
    private final Player player;
    private final Map<Class<? extends Action>, Action> actions = new LinkedHashMap<>();

    private PlayerActions(Player player) {
        this.player = player;
        actions.put(FastRun.class, new FastRun());
        actions.put(Roll.class, new Roll());
    }

    public static synchronized PlayerActions of(Player player) {
        return ALL.computeIfAbsent(player, PlayerActions::new);
    }

    /** Host: the player's action of this type. */
    public Action get(Class<? extends Action> type) {
        return actions.get(type);
    }

    /** Host: starts the action as its key would; returns whether it started. */
    public boolean start(Class<? extends Action> type) {
        Action action = actions.get(type);
        if (action.doing || MinecraftForge.EVENT_BUS.post(new ParCoolActionEvent.TryToStartEvent(player, action))) return false;
        action.doing = true;
        action.doingTicks = 0;
        pay(action.startCost());
        MinecraftForge.EVENT_BUS.post(new ParCoolActionEvent.StartEvent(player, action));
        return true;
    }

    /** One tick of the running actions. */
    public void tick() {
        for (Action action : actions.values()) {
            if (action.doing && (MinecraftForge.EVENT_BUS.post(new ParCoolActionEvent.TryToContinueEvent(player, action))
                    || MinecraftForge.EVENT_BUS.post(new ParCoolActionEvent.Tick.Pre(player, action))
                    || ++action.doingTicks >= action.lasts())) {
                action.doing = false;
            } else if (action.doing) {
                pay(action.tickCost());
            }
        }
    }

    private void pay(int cost) {
        if (ModList.get().isLoaded("paraglider")) {
            Stamina.get(player).spend(cost);
        } else {
            IStamina stamina = IStamina.get(player);
            stamina.set(Math.max(0, stamina.get() - cost));
        }
    }
}
