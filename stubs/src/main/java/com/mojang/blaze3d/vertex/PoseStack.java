// Stand-in for the host's com.mojang.blaze3d.vertex.PoseStack: only the members that the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translate and scale states: {tx, ty, tz, sx, sy, sz}. */
public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[]{0, 0, 0, 1, 1, 1});
    }

    /** pushPose */
    public void m_85836_() {
        poses.push(poses.peek().clone());
    }

    /** popPose */
    public void m_85849_() {
        poses.pop();
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        float[] p = poses.peek();
        p[0] += x * p[3];
        p[1] += y * p[4];
        p[2] += z * p[5];
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        float[] p = poses.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    /** The current pose {tx, ty, tz, sx, sy, sz}, for the host. */
    public float[] pose() {
        return poses.peek().clone();
    }
}
