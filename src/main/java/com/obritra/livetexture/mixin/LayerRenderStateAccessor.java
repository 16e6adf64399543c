/*
 * A Mixin accessor on LayerRenderState: casting a layer to this interface lets code read its quads
 * field through livetexture$getQuads.
 */
package com.obritra.livetexture.mixin;

import java.util.List;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the baked quads off an item render layer.
 */
@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface LayerRenderStateAccessor {

    @Accessor("quads")
    List<BakedQuad> livetexture$getQuads();
}
