// Stand-in for the host's net.minecraftforge.common.util.INBTSerializable: only the members that the mod calls.
package net.minecraftforge.common.util;

public interface INBTSerializable<T> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
