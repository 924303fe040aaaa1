// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.DoorBlock: a two-block-high door (facing, half).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class DoorBlock extends Block {
    public DoorBlock(Properties properties) {
        // Only facing and half here; Minecraft's door also has open, hinge, powered.
        super(properties, BlockStateProperties.f_61374_, BlockStateProperties.f_61401_);
        registerDefaultState(m_49966_().setValue(BlockStateProperties.f_61374_, Direction.NORTH)
                .setValue(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
    }
}
