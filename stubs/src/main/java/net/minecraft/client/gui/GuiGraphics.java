// Stand-in for the host's net.minecraft.client.gui.GuiGraphics: only the members that the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draws nothing: each text, fill and blit is recorded in {@link #drawn}, placed by the current pose. */
public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private float alpha = 1.0F;

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** setColor: only the alpha is kept, as a note on later blits. */
    public void m_280246_(float red, float green, float blue, float alpha) {
        this.alpha = alpha;
    }

    /** fill */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format("fill %s-%s #%08X", at(minX, minY), at(maxX, maxY), color));
    }

    /** drawString(Font, String, x, y, color, shadow); returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text %s \"%s\" #%06X", at(x, y), text, color & 0xFFFFFF));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString(Font, String, centerX, y, color) */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(Font, Component, centerX, y, color) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        m_280411_(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add(String.format("blit %s %dx%d %s uv %.0f,%.0f%s", at(x, y), width, height, texture, u, v,
                alpha < 1.0F ? String.format(" alpha %.2f", alpha) : ""));
    }

    private String at(int x, int y) {
        float[] p = pose.pose();
        return Math.round(p[0] + x * p[3]) + "," + Math.round(p[1] + y * p[4]);
    }
}
