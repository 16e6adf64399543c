// Stand-in for the client's world: full-cube blocks at positions, and entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ClientLevel {
    private static final double EDGE = 1e-6;

    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public BlockState getBlockState(BlockPos pos) {
        // A position with no placed block gives null in this stub, while the game gives an air
        // state there.
        return blocks.get(pos);
    }

    /** The first block along the ray, and the face the ray enters it by. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        // A miss here has a null face and position, while the game's miss carries a face and the
        // block position at the ray's end.
        BlockHitResult nearest = new BlockHitResult(context.getTo(), null, null);
        double best = Double.MAX_VALUE;
        for (BlockPos pos : blocks.keySet()) {
            Optional<Vec3> hit = new AABB(pos.x(), pos.y(), pos.z(), pos.x() + 1, pos.y() + 1, pos.z() + 1)
                    .clip(from, context.getTo());
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                best = from.distanceToSqr(hit.get());
                nearest = new BlockHitResult(hit.get(), face(hit.get(), pos), pos);
            }
        }
        return nearest;
    }

    /** The face of the block at pos that the point lies on. */
    private static Direction face(Vec3 point, BlockPos pos) {
        double x = point.x() - pos.x();
        double y = point.y() - pos.y();
        double z = point.z() - pos.z();
        if (y < EDGE) return Direction.DOWN;
        if (y > 1 - EDGE) return Direction.UP;
        if (z < EDGE) return Direction.NORTH;
        if (z > 1 - EDGE) return Direction.SOUTH;
        return x < EDGE ? Direction.WEST : Direction.EAST;
    }
}
