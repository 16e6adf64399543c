// Stand-in for a game item; its id lives in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public final class Item {
}
