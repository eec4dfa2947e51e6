// Stand-in for the host's net.minecraftforge.fml.config.ModConfig: only the members that the mod calls.
package net.minecraftforge.fml.config;

public class ModConfig {
}
