// Stand-in for the host's com.mojang.blaze3d.pipeline.RenderTarget: only the members that the mod calls.
package com.mojang.blaze3d.pipeline;

/** A frame buffer; it draws nothing and only counts binds. */
public class RenderTarget {
    public int binds;

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
        binds++;
    }
}
