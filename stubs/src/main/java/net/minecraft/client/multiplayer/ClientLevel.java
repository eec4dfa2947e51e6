// Stand-in for the host's net.minecraft.client.multiplayer.ClientLevel: only the members that the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

/** The client's copy of the level; its particles go to the client's particle engine. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        super.m_7106_(options, x, y, z, xd, yd, zd);
        Minecraft.m_91087_().f_91061_.createParticle(options, this, x, y, z, xd, yd, zd);
    }
}
