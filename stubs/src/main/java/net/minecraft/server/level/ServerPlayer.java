// Stand-in for the host's net.minecraft.server.level.ServerPlayer: only the members that the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

/** A player on the server side. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerLevel serverLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.serverLevel = level;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return serverLevel; }
}
