// Stand-in for the host's com.mojang.brigadier.arguments.DoubleArgumentType: only the members that the mod calls.
package com.mojang.brigadier.arguments;

public class DoubleArgumentType {
}
