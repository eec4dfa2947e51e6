// Stand-in for the host's net.minecraft.world.level.block.Block: only the members that the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** A block type with its id and its one state. */
public class Block {
    private final ResourceLocation id;
    private final boolean solid;
    private final BlockState defaultState = new BlockState(this);

    public Block(ResourceLocation id, boolean solid) {
        this.id = id;
        this.solid = solid;
    }

    /** Host side: whether the block fills its cube (air does not). */
    public boolean isSolid() { return solid; }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
