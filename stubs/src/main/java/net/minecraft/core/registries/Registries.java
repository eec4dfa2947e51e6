// Stand-in for the host's net.minecraft.core.registries.Registries: only the members that the mod calls.
package net.minecraft.core.registries;

public class Registries {
}
