// Stand-in for a game entity type; its id lives in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

public final class EntityType {
}
