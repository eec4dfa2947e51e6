// Stand-in for the host's net.minecraft.world.level.block.Blocks: only the members that the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private Blocks() {
    }

    /** AIR */
    public static final Block f_50016_ = new Block(new ResourceLocation("air"), false);
    /** GRINDSTONE */
    public static final Block f_50623_ = new Block(new ResourceLocation("grindstone"), true);
}
