// Stand-in for the host's net.minecraftforge.fml.loading.FMLPaths: only the members that the mod calls.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
