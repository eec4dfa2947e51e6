// Stand-in for the host's net.minecraft.core.Direction: only the members that the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
