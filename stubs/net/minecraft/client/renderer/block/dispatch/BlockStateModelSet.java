// Stand-in for the baked models of the block states; the stand-in start puts one for each placed block.
package net.minecraft.client.renderer.block.dispatch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateModelSet {
    public final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModel get(BlockState state) {
        return models.get(state);
    }
}
