// Stand-in for a block state's model: one variant made of parts, and its particle sprite.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.RandomSource;

public record BlockStateModel(List<BlockStateModelPart> parts, BakedQuad.MaterialInfo particleMaterial) {

    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        // The random source is ignored here; the game uses it to choose among weighted variants.
        output.addAll(parts);
    }
}
