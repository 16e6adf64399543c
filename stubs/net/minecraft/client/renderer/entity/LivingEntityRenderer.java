// Stand-in for a living entity's renderer: it draws the entity's texture file.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer extends EntityRenderer {
    @Override
    public LivingEntityRenderState createRenderState(Entity entity, float partialTick) {
        LivingEntityRenderState state = new LivingEntityRenderState();
        // Reads the entity's own texture field, while in the game each mob's renderer picks its
        // texture.
        state.texture = ((LivingEntity) entity).texture;
        return state;
    }

    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return state.texture;
    }
}
