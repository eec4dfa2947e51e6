// Stand-in for the host's net.minecraft.client.renderer.PostPass: only the members that the mod calls.
package net.minecraft.client.renderer;

public class PostPass {
    private final EffectInstance effect;

    public PostPass(String name) {
        this.effect = new EffectInstance(name);
    }

    /** getEffect */
    public EffectInstance m_110074_() {
        return effect;
    }
}
