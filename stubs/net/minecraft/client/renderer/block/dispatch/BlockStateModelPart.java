// Stand-in for a part of a block model: quads culled by each side (null for the unculled ones).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public record BlockStateModelPart(Map<Direction, List<BakedQuad>> quads) {

    public List<BakedQuad> getQuads(Direction side) {
        List<BakedQuad> found = quads.get(side);
        return found == null ? List.of() : found;
    }
}
