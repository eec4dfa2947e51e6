// Stand-in for the host's net.minecraft.client.renderer.PostChain: only the members that the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A post-effect chain that loads nothing: it has one pass, whose uniforms can be set and read. */
public class PostChain implements AutoCloseable {
    /** Host: every chain made, in order, so a run can read the uniforms a mod sets. */
    public static final List<PostChain> MADE = new ArrayList<>();
    /** passes */
    private final List<PostPass> f_110009_ = new ArrayList<>();
    private final ResourceLocation name;
    public int width;
    public int height;
    public int processed;

    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget,
            ResourceLocation name) throws IOException {
        this.name = name;
        f_110009_.add(new PostPass(name.toString()));
        MADE.add(this);
    }

    /** Host: the chain's passes. */
    public List<PostPass> passes() {
        return f_110009_;
    }

    /** resize */
    public void m_110025_(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** process */
    public void m_110023_(float partialTick) {
        processed++;
    }

    @Override
    public void close() {
        f_110009_.clear();
    }

    @Override
    public String toString() {
        return "PostChain " + name;
    }
}
