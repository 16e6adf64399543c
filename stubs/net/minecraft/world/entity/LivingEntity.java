// Stand-in for a living mob, which the stand-in draws with one texture file.
package net.minecraft.world.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    /** The texture file its renderer draws it with. */
    public final Identifier texture;

    public LivingEntity(EntityType type, ClientLevel level, Vec3 position, Identifier texture) {
        super(type, level, position, 0.6, 1.8);
        this.texture = texture;
    }
}
