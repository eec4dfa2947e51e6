// Stand-in for the host's net.minecraftforge.registries.ForgeRegistries: only the members that the mod calls.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
