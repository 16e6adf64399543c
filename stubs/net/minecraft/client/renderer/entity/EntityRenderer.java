// Stand-in for the renderer of an entity that is not living.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderer {
    public EntityRenderState createRenderState(Entity entity, float partialTick) {
        return new EntityRenderState();
    }
}
