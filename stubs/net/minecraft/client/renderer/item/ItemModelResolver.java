// Stand-in for the client's item models: each item is drawn with one layer a quad.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ItemModelResolver {
    public final Map<Item, List<BakedQuad>> models = new HashMap<>();

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity holder) {
        // Ignores the context and holder and never clears earlier layers, which the game's
        // resolver does first.
        for (BakedQuad quad : models.getOrDefault(stack.getItem(), List.of())) {
            state.newLayer().prepareQuadList().add(quad);
        }
    }
}
