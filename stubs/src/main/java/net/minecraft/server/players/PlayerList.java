// Stand-in for the host's net.minecraft.server.players.PlayerList: only the members that the mod calls.
package net.minecraft.server.players;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers: the players in the server's level. */
    public List<ServerPlayer> m_11314_() { return server.m_129783_().m_6907_(); }
}
