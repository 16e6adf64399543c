// Stand-in for the game's render pipeline: the stand-in draws every pipeline the same way.
package com.mojang.blaze3d.pipeline;

/**
 * Empty, unlike the game's pipeline, which holds shaders and draw state.
 */
public final class RenderPipeline {
}
