// Stand-in for a game block; its id lives in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

public final class Block {
}
