// Stand-in for the host's net.minecraft.world.level.block.state.BlockState: only the members that the mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape CUBE = new VoxelShape(List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)));

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) { return block == other; }

    /** getCollisionShape: a full cube for solid blocks, nothing otherwise. */
    public VoxelShape m_60812_(Level level, BlockPos pos) { return block.isSolid() ? CUBE : EMPTY; }
}
