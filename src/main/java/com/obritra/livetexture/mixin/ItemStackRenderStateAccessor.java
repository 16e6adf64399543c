package com.obritra.livetexture.mixin;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the layers of an {@link ItemStackRenderState} and how many of them
 * are active.
 */
@Mixin(ItemStackRenderState.class)
public interface ItemStackRenderStateAccessor {

    /**
     * Raw array; only the first activeLayerCount entries are in use.
     */
    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] livetexture$getLayers();

    /**
     * How many leading entries of the layers array are valid.
     */
    @Accessor("activeLayerCount")
    int livetexture$getActiveLayerCount();
}
