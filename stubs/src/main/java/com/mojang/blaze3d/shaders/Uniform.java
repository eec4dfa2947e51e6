// Stand-in for the host's com.mojang.blaze3d.shaders.Uniform: only the members that the mod calls.
package com.mojang.blaze3d.shaders;

/** A shader uniform that keeps the last value set. */
public class Uniform {
    private float value;

    /** set */
    public void m_5985_(float value) {
        this.value = value;
    }

    public float value() {
        return value;
    }
}
