// Stand-in for the host's net.minecraft.network.chat.Component: only the members that the mod calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A chat text: its contents (literal text or a translation key with arguments) and siblings. */
public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings */
    List<Component> m_7360_();

    /** Renders the contents and then the siblings as plain text. */
    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) out.append(sibling.getString());
        return out.toString();
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }
}
