// Stand-in for the host's net.minecraft.world.entity.EquipmentSlot: only the members that the mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
}
