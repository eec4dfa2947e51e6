// Stand-in for the host's net.minecraft.nbt.Tag: only the members that the mod calls.
package net.minecraft.nbt;

public interface Tag {
    /** copy */
    Tag m_6426_();
}
