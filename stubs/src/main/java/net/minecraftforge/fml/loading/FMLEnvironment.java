// Stand-in for the host's net.minecraftforge.fml.loading.FMLEnvironment: only the members that the mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The host runs a single-player client. */
    public static final Dist dist = Dist.CLIENT;
}
