// Stand-in for the host's net.minecraft.network.chat.MutableComponent: only the members that the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override public ComponentContents m_214077_() { return contents; }

    @Override public List<Component> m_7360_() { return siblings; }

    /** withStyle: the stand-in renders plain text, so the style is not kept. */
    public MutableComponent m_130940_(ChatFormatting format) { return this; }

    @Override public String toString() { return getString(); }
}
