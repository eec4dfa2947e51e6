// Stand-in for the host's net.minecraft.client.particle.SingleQuadParticle: only the members that the mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/** A particle drawn as one square of side 2 * quadSize around its position. */
public abstract class SingleQuadParticle extends Particle {
    /** quadSize */
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float size = m_5902_(partialTick);
        int light = m_6355_(partialTick);
        float[][] corners = {{-1, -1, m_5952_(), m_5951_()}, {-1, 1, m_5952_(), m_5950_()},
                {1, 1, m_5970_(), m_5950_()}, {1, -1, m_5970_(), m_5951_()}};
        for (float[] c : corners) {
            // The square lies flat in the world's x-y plane at the current position; the real
            // particle turns it to face the camera, applies roll and interpolates position by
            // partialTick.
            consumer.m_5483_(f_107212_ - cam.f_82479_ + c[0] * size, f_107213_ - cam.f_82480_ + c[1] * size,
                    f_107214_ - cam.f_82481_).m_7421_(c[2], c[3])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }

    /** getQuadSize */
    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    /** getU0 */
    protected abstract float m_5970_();

    /** getU1 */
    protected abstract float m_5952_();

    /** getV0 */
    protected abstract float m_5950_();

    /** getV1 */
    protected abstract float m_5951_();
}
