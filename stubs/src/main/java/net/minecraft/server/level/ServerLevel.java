// Stand-in for the host's net.minecraft.server.level.ServerLevel: only the members that the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The server's level. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID uuid) {
        for (Entity entity : entities()) if (entity.m_20148_().equals(uuid)) return entity;
        return null;
    }

    /** players */
    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /** sendParticles: recorded as one burst; returns the number of players it would reach. */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
            double xd, double yd, double zd, double speed) {
        particles.add(new SpawnedParticle(options, x, y, z, count, xd, yd, zd, speed));
        return m_6907_().size();
    }
}
