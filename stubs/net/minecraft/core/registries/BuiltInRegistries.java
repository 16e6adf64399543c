// Stand-in for the game's built-in registries: the three that the mod reads ids from.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Block::new);
    public static final Registry<Item> ITEM = new Registry<>(Item::new);
    public static final Registry<EntityType> ENTITY_TYPE = new Registry<>(EntityType::new);

    private BuiltInRegistries() {}
}
