// Stand-in for a game entity: a box standing at a position in a level, looking along a direction.
package net.minecraft.world.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType type;
    private final ClientLevel level;
    private final Vec3 position;
    private final double width;
    private final double height;
    /** Where the entity looks, a unit vector; the stand-in start turns it. */
    public Vec3 view = new Vec3(0, 0, 1);

    public Entity(EntityType type, ClientLevel level, Vec3 position, double width, double height) {
        this.type = type;
        this.level = level;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public EntityType getType() {
        return type;
    }

    public ClientLevel level() {
        return level;
    }

    /** Eyes at nine tenths of the height: 1.62 for a player's 1.8. */
    public Vec3 getEyePosition(float partialTick) {
        // partialTick is ignored; the game interpolates.
        return position.add(new Vec3(0, height * 0.9, 0));
    }

    public Vec3 getViewVector(float partialTick) {
        return view;
    }

    public AABB getBoundingBox() {
        double half = width / 2;
        return new AABB(position.x() - half, position.y(), position.z() - half,
                position.x() + half, position.y() + height, position.z() + half);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        // The game's base Entity returns false here.
        return true;
    }
}
