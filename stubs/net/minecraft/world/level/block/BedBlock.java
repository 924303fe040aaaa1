// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.BedBlock: a two-part bed (facing, part).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BedBlock extends Block {
    /**
     * Unlike the game, has no occupied property or dye colour.
     */
    public BedBlock(Properties properties) {
        super(properties, BlockStateProperties.f_61374_, BlockStateProperties.f_61391_);
        registerDefaultState(m_49966_().setValue(BlockStateProperties.f_61374_, Direction.NORTH)
                .setValue(BlockStateProperties.f_61391_, BedPart.FOOT));
    }
}
