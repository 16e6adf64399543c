// Stand-in for the game's random source; the stand-in's models have a single variant.
package net.minecraft.util;

public final class RandomSource {
    public static RandomSource create() {
        return new RandomSource();
    }
}
