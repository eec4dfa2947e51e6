// Stand-in for Epic Fight's yesman.epicfight.network.EpicFightNetworkManager: only what Iron & Blood reaches.
package yesman.epicfight.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.simple.SimpleChannel;
import yesman.epicfight.network.server.SPAddLearnedSkill;
import yesman.epicfight.network.server.SPChangeSkill;
import yesman.epicfight.network.server.SPPlayAnimation;
import yesman.epicfight.network.server.SPSetRemotePlayerSkill;

/**
 * Epic Fight's packets to clients, in one process: the one client is the local player's
 * (SimpleChannel.localServerPlayer), which receives its own packets and those of the entities it sees.
 */
public class EpicFightNetworkManager {
    /** Host: every packet sent, as "TO_PLAYER Name" / "TO_TRACKING Name", in order. */
    public static final List<String> SENT = new ArrayList<>();

    public static void sendToPlayer(Object message, ServerPlayer player, Object... extra) {
        SENT.add("TO_PLAYER " + message.getClass().getSimpleName());
        if (player == SimpleChannel.localServerPlayer) receive(message);
    }

    public static void sendToAllPlayerTrackingThisEntity(Object message, Entity entity, Object... extra) {
        SENT.add("TO_TRACKING " + message.getClass().getSimpleName());
        if (entity != SimpleChannel.localServerPlayer) receive(message);
    }

    /** The client's receivers. */
    private static void receive(Object message) {
        if (message instanceof SPAddLearnedSkill packet) packet.onArrive();
        else if (message instanceof SPChangeSkill packet) packet.onArrive();
        else if (message instanceof SPSetRemotePlayerSkill packet) packet.onArrive();
        else if (message instanceof SPPlayAnimation packet) packet.onArrive();
    }
}
