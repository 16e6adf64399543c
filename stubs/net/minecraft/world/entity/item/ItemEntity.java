// Stand-in for a dropped item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(ClientLevel level, Vec3 position, ItemStack item) {
        super(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("item")), level, position, 0.25, 0.25);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
