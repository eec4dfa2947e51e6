package com.obvilin.client;

import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StartBloodWipePacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderHandEvent;

/**
 * The blood-wipe gesture: the WIPE_BLOOD key clears the screen splashes and raises the main arm to
 * the face for one second. Wipes are kept as entity id to the m_46467_ value at which they end,
 * for the local player and for the remote players the server reports, and are dropped on level
 * change.
 */
public final class ClientBloodWipeAnimation {
    private static final int WIPE_TICKS = 20;
    private static final Map<Integer, Long> ACTIVE_UNTIL = new HashMap<>();
    private static ClientLevel trackedLevel;

    private ClientBloodWipeAnimation() {
    }

    public static void reset() {
        ACTIVE_UNTIL.clear();
        trackedLevel = null;
    }

    /**
     * Expires finished wipes and reads the key. A press starts the local wipe, tells the server so
     * that other players see it, and clears the splashes; presses during a wipe are dropped.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            reset();
            return;
        }
        resetForLevel(level);
        long now = level.m_46467_();
        ACTIVE_UNTIL.values().removeIf(until -> until <= now);

        LocalPlayer player = minecraft.f_91074_;
        while (ObviLinKeyMappings.WIPE_BLOOD.m_90859_()) {
            if (player == null || !player.m_6084_() || player.m_5833_() || ACTIVE_UNTIL.containsKey(player.m_19879_())) {
                continue;
            }
            ACTIVE_UNTIL.put(player.m_19879_(), now + WIPE_TICKS);
            ObviLinNetwork.CHANNEL.sendToServer(new StartBloodWipePacket());
            ClientBloodSplashOverlay.clear();
        }
    }

    public static boolean isActive(Player player) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (player == null || level == null || trackedLevel != level) {
            return false;
        }
        Long until = ACTIVE_UNTIL.get(player.m_19879_());
        return until != null && until > level.m_46467_();
    }

    /**
     * While the local player wipes, the main arm is up at the face and out of the first-person
     * view, so its hand render is cancelled; the off hand renders as usual.
     */
    public static void renderFirstPersonHand(RenderHandEvent event) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (event.getHand() == InteractionHand.MAIN_HAND && isActive(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * A repeated start keeps the later end.
     */
    public static void startRemote(int entityId) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        resetForLevel(level);
        ACTIVE_UNTIL.merge(entityId, level.m_46467_() + WIPE_TICKS, Math::max);
    }

    // Entity ids are only valid within one level.
    private static void resetForLevel(ClientLevel level) {
        if (trackedLevel != level) {
            ACTIVE_UNTIL.clear();
            trackedLevel = level;
        }
    }
}
