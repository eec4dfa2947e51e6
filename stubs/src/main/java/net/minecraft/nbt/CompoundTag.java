// Stand-in for the host's net.minecraft.nbt.CompoundTag: only the members that the mod calls.
package net.minecraft.nbt;

public class CompoundTag {
}
