// Stand-in for an item's render state. It implements the mod's two accessor interfaces itself,
// standing in for the Mixin runtime, which adds them at load time.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.obritra.livetexture.mixin.ItemStackRenderStateAccessor;
import com.obritra.livetexture.mixin.LayerRenderStateAccessor;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public class ItemStackRenderState implements ItemStackRenderStateAccessor {
    private LayerRenderState[] layers = new LayerRenderState[0];
    private int activeLayerCount;

    public LayerRenderState newLayer() {
        // Grows by one slot and builds a new layer on every call, so the array length equals the
        // active count, while the game doubles the array and reuses layers.
        if (activeLayerCount == layers.length) layers = Arrays.copyOf(layers, activeLayerCount + 1);
        layers[activeLayerCount] = new LayerRenderState();
        return layers[activeLayerCount++];
    }

    @Override
    public LayerRenderState[] livetexture$getLayers() {
        return layers;
    }

    @Override
    public int livetexture$getActiveLayerCount() {
        return activeLayerCount;
    }

    public static class LayerRenderState implements LayerRenderStateAccessor {
        private final List<BakedQuad> quads = new ArrayList<>();

        public List<BakedQuad> prepareQuadList() {
            return quads;
        }

        @Override
        public List<BakedQuad> livetexture$getQuads() {
            return quads;
        }
    }
}
