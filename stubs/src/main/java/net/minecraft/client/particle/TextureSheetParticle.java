// Stand-in for the host's net.minecraft.client.particle.TextureSheetParticle: only the members that the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Only setSprite sets sprites here; Minecraft's class also picks them from a SpriteSet by chance
 * or age.
 */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** setSprite */
    protected void m_108337_(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    @Override
    protected float m_5970_() {
        return sprite.m_118409_();
    }

    @Override
    protected float m_5952_() {
        return sprite.m_118410_();
    }

    @Override
    protected float m_5950_() {
        return sprite.m_118411_();
    }

    @Override
    protected float m_5951_() {
        return sprite.m_118412_();
    }
}
