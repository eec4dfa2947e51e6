// Stand-in for the host's net.minecraft.client.renderer.EffectInstance: only the members that the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import java.util.LinkedHashMap;
import java.util.Map;

/** A shader program; its uniforms are made on first use. */
public class EffectInstance {
    public final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final String name;

    public EffectInstance(String name) {
        this.name = name;
    }

    /** safeGetUniform */
    public Uniform m_108960_(String uniformName) {
        return uniforms.computeIfAbsent(uniformName, ignored -> new Uniform());
    }

    @Override
    public String toString() {
        return name;
    }
}
