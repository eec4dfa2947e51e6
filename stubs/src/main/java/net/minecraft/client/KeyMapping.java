// Stand-in for the host's net.minecraft.client.KeyMapping: only the members that the mod calls.
package net.minecraft.client;

/** A named key binding; the host presses and releases it. */
public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** matches */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key;
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public int key() {
        return key;
    }

    /** Host: the key goes down and counts one click. */
    public void press() {
        down = true;
        clickCount++;
    }

    /** Host: the key comes up. */
    public void release() {
        down = false;
    }
}
