// Stand-in for the client's entity renderers: living entities get a living renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EntityRenderDispatcher {
    private final EntityRenderer plain = new EntityRenderer();
    private final LivingEntityRenderer living = new LivingEntityRenderer();

    public EntityRenderer getRenderer(Entity entity) {
        return entity instanceof LivingEntity ? living : plain;
    }
}
