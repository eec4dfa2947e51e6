// Stand-in for Paraglider's tictim.paraglider.api.stamina.Stamina: only what Iron & Blood reaches.
package tictim.paraglider.api.stamina;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

/** A player's Paraglider stamina: plain, full at first. */
public class Stamina {
    private static final Map<UUID, Stamina> ALL = new ConcurrentHashMap<>();
    private int stamina = 1000;

    /** The player's stamina, one per player (by id, so the client's copy of the player sees the same). */
    public static Stamina get(Player player) {
        return ALL.computeIfAbsent(player.m_20148_(), id -> new Stamina());
    }

    public int stamina() {
        return stamina;
    }

    public int maxStamina() {
        return 1000;
    }

    public void setStamina(int stamina) {
        this.stamina = stamina;
    }

    /** Host: Paraglider's own spending (gliding, dashing) as its movement takes it; never below zero. */
    public void spend(int amount) {
        stamina = Math.max(0, stamina - amount);
    }
}
