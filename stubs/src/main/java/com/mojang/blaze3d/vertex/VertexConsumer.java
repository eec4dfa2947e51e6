// Stand-in for the host's com.mojang.blaze3d.vertex.VertexConsumer: only the members that the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** color */
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);

    /** uv2 (packed light) */
    VertexConsumer m_85969_(int packedLight);

    /** endVertex */
    void m_5752_();
}
