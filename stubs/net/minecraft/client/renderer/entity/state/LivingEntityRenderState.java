// Stand-in for a living entity's render state: the texture it is drawn with.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;

public class LivingEntityRenderState extends EntityRenderState {
    public Identifier texture;
}
