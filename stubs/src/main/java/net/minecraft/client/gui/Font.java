// Stand-in for the host's net.minecraft.client.gui.Font: only the members that the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Every character is 6 pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }
}
