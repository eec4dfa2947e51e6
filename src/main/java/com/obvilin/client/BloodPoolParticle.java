/*
 * Client-side blood pool that gathers nearby drops into one flat decal and lays it over the blocks
 * beneath it. deposit and the Provider both look up the current level's list in ACTIVE_POOLS. They
 * give a new drop to the closest live pool within 0.30 blocks horizontally and 1.25 vertically,
 * and only create a particle when none is in range. Each deposit raises the count that picks one
 * of nine sprites and zeroes f_107224_, which restarts the darkening tint and the 12000-tick
 * limit. Every eight ticks, phased per pool, a pool also absorbs neighbours in the same range.
 * Rendering splits the quad into a 6 by 6 grid and draws each cell at the surface height found
 * under its centre, cached and rebuilt on size change or every 40 ticks.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;
import com.obvilin.particle.ObviLinParticles;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BloodPoolParticle extends TextureSheetParticle {

    /**
     * Compared squared: 0.30 gives 0.09, so dx 0.2 and dz 0.2 (0.08) merge while dx 0.25 and dz
     * 0.2 (0.1025) do not.
     */
    private static final double MERGE_RADIUS = 0.30D;
    /**
     * Vertical gap allowed between a drop and a pool, checked separately from the horizontal
     * radius.
     */
    private static final double MERGE_HEIGHT_TOLERANCE = 1.25D;
    private static final float SIZE_MULTIPLIER = 6.0F;
    private static final float BASE_QUAD_SIZE = 2.76F;
    /**
     * Deposits per sprite step: 1 to 5 deposits show level 1, 6 to 10 level 2, and 41 or more stay
     * at level 9.
     */
    private static final int DEPOSITS_PER_VISUAL_LEVEL = 5;
    private static final int SPRITE_COUNT = 9;
    /**
     * Ticks of f_107224_ over which the tint moves from the fresh to the dark colour; the counter
     * restarts on every deposit.
     */
    private static final int FRESH_TO_DARK_TICKS = 600;
    private static final float FRESH_RED_R = 0.62F;
    private static final float FRESH_RED_G = 0.03F;
    private static final float FRESH_RED_B = 0.018F;
    private static final float DARK_RED_R = 0.30F;
    private static final float DARK_RED_G = 0.00F;
    private static final float DARK_RED_B = 0.00F;
    private static final float BLOOD_ALPHA = 0.86F;
    /**
     * Cells per side of the projected grid, giving 36 cached surface heights.
     */
    private static final int PROJECTION_GRID = 6;
    /**
     * A pool looks for neighbours once in this many ticks, phased by mergeTickOffset.
     */
    private static final int MERGE_INTERVAL_TICKS = 8;
    /**
     * Cached heights are re-sampled after this many ticks even when size is unchanged, so blocks
     * placed or removed under the pool are picked up.
     */
    private static final int PROJECTION_REFRESH_TICKS = 40;
    /**
     * Scan window around the pool's y, from 0.75 above down to 1.35 below.
     */
    private static final double PROJECTION_UP = 0.75D;
    private static final double PROJECTION_DOWN = 1.35D;
    /**
     * Lift above the found surface; each pool adds up to 0.002 more so overlapping pools sit at
     * slightly different heights.
     */
    private static final double SURFACE_OFFSET = 0.014D;
    private static final double SURFACE_OFFSET_JITTER = 0.002D;

    /**
     * Live pools per level. Lists of other levels are dropped on the next request. Entries failing
     * m_107276_ are pruned lazily in deposit, the provider and mergeNearbyPools.
     */
    private static final Map<ClientLevel, List<BloodPoolParticle>> ACTIVE_POOLS = new WeakHashMap<>();

    private final SpriteSet sprites;
    private final float rotation;
    private final double fixedX;
    private final double fixedY;
    private final double fixedZ;
    private final double surfaceOffset;
    private final int mergeTickOffset;
    /**
     * Surface y per grid cell at index ix * PROJECTION_GRID + iz; NaN marks a cell with no
     * surface, which is not drawn.
     */
    private final double[] projectedSurfaceCache = new double[PROJECTION_GRID * PROJECTION_GRID];
    /**
     * Reused by projectedSurfaceY for every block lookup instead of a new position per query.
     */
    private final BlockPos.MutableBlockPos projectionPos = new BlockPos.MutableBlockPos();

    /**
     * Total deposits held, including those taken over from merged pools.
     */
    private int deposits;
    /**
     * Sprite level 1 to 9; it starts at 0 so the first deposit always differs and sets a sprite.
     */
    private int poolLevel;
    /**
     * Makes the first render build the cache.
     */
    private boolean projectionDirty = true;
    /**
     * -1 never matches a real size, which also forces a first rebuild.
     */
    private float cachedProjectionSize = -1.0F;
    /**
     * Counter value of the last rebuild; addDeposits shifts it whenever it zeroes the counter.
     */
    private int lastProjectionRefreshAge = -PROJECTION_REFRESH_TICKS;

    protected BloodPoolParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;
        // Multiplies m_188503_(4) by a quarter turn, so the sprite is turned in 90 degree steps.
        this.rotation = this.f_107223_.m_188503_(4) * ((float) Math.PI / 2.0F);
        this.fixedX = x;
        this.fixedY = y;
        this.fixedZ = z;
        this.surfaceOffset = SURFACE_OFFSET + this.f_107223_.m_188500_() * SURFACE_OFFSET_JITTER;
        // Random phase so pools created on the same tick run mergeNearbyPools on different ticks.
        this.mergeTickOffset = this.f_107223_.m_188503_(MERGE_INTERVAL_TICKS);
        // Tick limit that m_5989_ compares f_107224_ against; since deposits zero the counter, a
        // pool that keeps receiving drops keeps living.
        this.f_107225_ = 12000;
        this.f_107663_ = BASE_QUAD_SIZE;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;
        this.f_107219_ = false;
        this.m_172260_(0.0D, 0.0D, 0.0D);
        this.updateBloodTint(0.0F);
        // The first deposit sets deposits to 1, poolLevel to 1 and the first sprite; only then is
        // the pool registered so deposit and other pools can find it.
        this.addDeposit();
        ACTIVE_POOLS.computeIfAbsent(level, ignored -> new ArrayList<>()).add(this);
    }

    /**
     * Entry point for a landed drop: feeds an existing pool, or asks the level for a BLOOD_POOL
     * particle, whose Provider repeats the same lookup.
     */
    public static void deposit(ClientLevel level, double x, double y, double z) {
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            return;
        }

        // Keeps only the current level's list, so pools from a previous level are no longer found
        // or merged into.
        ACTIVE_POOLS.keySet().removeIf(key -> key != level);
        List<BloodPoolParticle> pools = ACTIVE_POOLS.computeIfAbsent(level, ignored -> new ArrayList<>());
        pools.removeIf(pool -> !pool.m_107276_());
        BloodPoolParticle nearest = findNearest(pools, x, y, z);
        if (nearest != null) {
            nearest.addDeposit();
            return;
        }

        level.m_7106_((ParticleOptions) ObviLinParticles.BLOOD_POOL.get(), x, y, z, 0.0D, 0.0D, 0.0D);
    }

    @Nullable
    private static BloodPoolParticle findNearest(List<BloodPoolParticle> pools, double x, double y, double z) {
        BloodPoolParticle nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (BloodPoolParticle pool : pools) {
            if (!pool.m_107276_()) {
                continue;
            }
            double dx = pool.f_107212_ - x;
            double dz = pool.f_107214_ - z;
            double horizontalDistance = dx * dx + dz * dz;
            // Height only filters; among pools in range the smallest squared horizontal distance
            // wins.
            if (horizontalDistance <= MERGE_RADIUS * MERGE_RADIUS
                    && Math.abs(pool.f_107213_ - y) <= MERGE_HEIGHT_TOLERANCE
                    && horizontalDistance < nearestDistance) {
                nearest = pool;
                nearestDistance = horizontalDistance;
            }
        }
        return nearest;
    }

    private void addDeposit() {
        this.addDeposits(1);
    }

    private void addDeposits(int amount) {
        int added = Math.max(0, amount);
        if (added <= 0) {
            return;
        }

        this.deposits += added;
        // Example: 12 deposits give 1 + 11 / 5 = 3; the clamp keeps the level between 1 and 9.
        int nextLevel = Mth.m_14045_(1 + ((this.deposits - 1) / DEPOSITS_PER_VISUAL_LEVEL), 1, SPRITE_COUNT);
        if (nextLevel != this.poolLevel) {
            this.poolLevel = nextLevel;
            // The sprite changes only when the level changes, chosen as index poolLevel - 1 out of
            // a maximum of 8.
            this.m_108337_(this.sprites.m_5819_(this.poolLevel - 1, SPRITE_COUNT - 1));
        }
        // Shifting the mark by the old counter before zeroing it keeps their difference: rebuilt
        // at 30 and now at 50, the mark becomes -20, so the next timed rebuild still comes at
        // counter 20, 20 ticks later.
        this.lastProjectionRefreshAge -= this.f_107224_;
        this.f_107224_ = 0;
        // Zeroing the counter makes the pool fresh red again at once, not only at the next frame.
        this.updateBloodTint(0.0F);
    }

    @Override
    public void m_5989_() {
        // Pools already alive call m_107274_ on their next tick once the option is off, not only
        // new ones being refused.
        if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
            this.m_107274_();
            return;
        }

        if (!this.m_107276_()) {
            return;
        }

        // Both position sets and the velocity are rewritten to the spawn point and zero each tick,
        // so the pool never drifts.
        this.f_107209_ = this.fixedX;
        this.f_107210_ = this.fixedY;
        this.f_107211_ = this.fixedZ;
        this.f_107212_ = this.fixedX;
        this.f_107213_ = this.fixedY;
        this.f_107214_ = this.fixedZ;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;

        // Example: with offset 3, merges run when f_107224_ is 5, 13, 21 and so on; a deposit
        // zeroes the counter and so shifts this phase.
        if ((this.f_107224_ + this.mergeTickOffset) % MERGE_INTERVAL_TICKS == 0) {
            this.mergeNearbyPools();
        }

        // The increment comes after the merge check, so a counter zeroed by an absorbed pool this
        // tick still advances to 1.
        if (++this.f_107224_ >= this.f_107225_) {
            this.m_107274_();
        }
    }

    private void mergeNearbyPools() {
        List<BloodPoolParticle> pools = ACTIVE_POOLS.get(this.f_107208_);
        if (pools == null) {
            return;
        }

        // Walks backward so removing index i does not skip the next entry.
        for (int i = pools.size() - 1; i >= 0; i--) {
            BloodPoolParticle other = pools.get(i);
            if (other == this) {
                continue;
            }
            if (!other.m_107276_()) {
                pools.remove(i);
                continue;
            }

            double dx = other.f_107212_ - this.f_107212_;
            double dz = other.f_107214_ - this.f_107214_;
            if (dx * dx + dz * dz <= MERGE_RADIUS * MERGE_RADIUS
                    && Math.abs(other.f_107213_ - this.f_107213_) <= MERGE_HEIGHT_TOLERANCE) {
                // Takes the neighbour's whole count, which can jump several sprite levels and
                // restarts this pool's counter.
                this.addDeposits(other.deposits);
                // The neighbour calls m_107274_ and leaves the list, so no other pool absorbs its
                // deposits a second time.
                other.m_107274_();
                pools.remove(i);
            }
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        // Tint is recomputed per frame with partialTick so darkening moves smoothly between ticks.
        this.updateBloodTint(partialTick);

        float size = this.m_5902_(partialTick);
        float sin = Mth.m_14031_(this.rotation);
        float cos = Mth.m_14089_(this.rotation);
        int light = this.m_6355_(partialTick);
        Vec3 cameraPosition = camera.m_90583_();
        // The quad spans -size to +size on both local axes, so each of the 6 cells is size / 3
        // wide.
        float cellSize = size * 2.0F / PROJECTION_GRID;

        // Rebuild on first draw, when size differs by more than 0.0001, or 40 ticks after the last
        // rebuild.
        if (this.projectionDirty || Math.abs(this.cachedProjectionSize - size) > 0.0001F
                || this.f_107224_ - this.lastProjectionRefreshAge >= PROJECTION_REFRESH_TICKS) {
            this.rebuildProjectionCache(size, sin, cos);
        }

        for (int ix = 0; ix < PROJECTION_GRID; ix++) {
            float localMinX = -size + ix * cellSize;
            float localMaxX = localMinX + cellSize;

            for (int iz = 0; iz < PROJECTION_GRID; iz++) {
                float localMinZ = -size + iz * cellSize;
                float localMaxZ = localMinZ + cellSize;

                double surfaceY = this.projectedSurfaceCache[ix * PROJECTION_GRID + iz];
                // No surface under this cell's centre, so the cell is left out and the pool is
                // trimmed where the ground ends.
                if (Double.isNaN(surfaceY)) {
                    continue;
                }

                // Each cell takes the slice ix / 6 to (ix + 1) / 6 of the range between m_5970_
                // and m_5952_, so the 36 cells together cover the sprite once.
                float u0 = Mth.m_14179_(ix / (float) PROJECTION_GRID, this.m_5970_(), this.m_5952_());
                float u1 = Mth.m_14179_((ix + 1) / (float) PROJECTION_GRID, this.m_5970_(), this.m_5952_());
                // v runs opposite to z here: v1 comes from iz and v0 from iz + 1.
                float v1 = Mth.m_14179_(iz / (float) PROJECTION_GRID, this.m_5950_(), this.m_5951_());
                float v0 = Mth.m_14179_((iz + 1) / (float) PROJECTION_GRID, this.m_5950_(), this.m_5951_());

                // Each cell is one flat quad at its own cached height, so the pool steps down with
                // the blocks instead of tilting.
                vertexProjected(consumer, cameraPosition, localMinX, localMinZ, surfaceY, sin, cos, u0, v1, light);
                vertexProjected(consumer, cameraPosition, localMinX, localMaxZ, surfaceY, sin, cos, u0, v0, light);
                vertexProjected(consumer, cameraPosition, localMaxX, localMaxZ, surfaceY, sin, cos, u1, v0, light);
                vertexProjected(consumer, cameraPosition, localMaxX, localMinZ, surfaceY, sin, cos, u1, v1, light);
            }
        }
    }

    private void updateBloodTint(float partialTick) {
        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / FRESH_TO_DARK_TICKS, 0.0F, 1.0F);
        // Ease-out: at 300 ticks progress is 0.5 and dryProgress 0.75, so most darkening happens
        // early; from 600 ticks on it stays 1.
        float dryProgress = 1.0F - (1.0F - progress) * (1.0F - progress);
        this.f_107227_ = Mth.m_14179_(dryProgress, FRESH_RED_R, DARK_RED_R);
        this.f_107228_ = Mth.m_14179_(dryProgress, FRESH_RED_G, DARK_RED_G);
        this.f_107229_ = Mth.m_14179_(dryProgress, FRESH_RED_B, DARK_RED_B);
        this.f_107230_ = BLOOD_ALPHA;
    }

    private void rebuildProjectionCache(float size, float sin, float cos) {
        float cellSize = size * 2.0F / PROJECTION_GRID;

        for (int ix = 0; ix < PROJECTION_GRID; ix++) {
            float localMinX = -size + ix * cellSize;
            float localMaxX = localMinX + cellSize;
            for (int iz = 0; iz < PROJECTION_GRID; iz++) {
                float localMinZ = -size + iz * cellSize;
                float localMaxZ = localMinZ + cellSize;
                // Heights are sampled at each cell's centre after the same rotation the vertices
                // use, so the sample lies under the drawn cell.
                float localX = (localMinX + localMaxX) * 0.5F;
                float localZ = (localMinZ + localMaxZ) * 0.5F;
                double rotatedX = localX * cos - localZ * sin;
                double rotatedZ = localX * sin + localZ * cos;
                this.projectedSurfaceCache[ix * PROJECTION_GRID + iz] =
                        this.projectedSurfaceY(this.f_107212_ + rotatedX, this.f_107214_ + rotatedZ);
            }
        }

        this.cachedProjectionSize = size;
        this.projectionDirty = false;
        this.lastProjectionRefreshAge = this.f_107224_;
    }

    // Scans downward from slightly above the pool for the highest collision box top under the given column.
    private double projectedSurfaceY(double worldX, double worldZ) {
        // Example: a pool at y 64.2 scans block rows 64, 63 and 62.
        int startY = Mth.m_14107_(this.f_107213_ + PROJECTION_UP);
        int endY = Mth.m_14107_(this.f_107213_ - PROJECTION_DOWN);

        for (int yScan = startY; yScan >= endY; yScan--) {
            this.projectionPos.m_122178_(Mth.m_14107_(worldX), yScan, Mth.m_14107_(worldZ));
            VoxelShape shape = this.f_107208_.m_8055_(this.projectionPos).m_60812_(this.f_107208_, this.projectionPos);
            if (shape.m_83281_()) {
                continue;
            }

            // Column position inside the block, compared with each box's bounds in block-local
            // coordinates.
            double localX = worldX - this.projectionPos.m_123341_();
            double localZ = worldZ - this.projectionPos.m_123343_();
            double bestY = Double.NaN;
            for (AABB box : shape.m_83299_()) {
                if (localX >= box.f_82288_ && localX <= box.f_82291_ && localZ >= box.f_82290_ && localZ <= box.f_82293_) {
                    // Within a block the highest box top covering the column wins; rows go top
                    // down, so the first row with a hit is returned.
                    bestY = Math.max(Double.isNaN(bestY) ? -Double.MAX_VALUE : bestY,
                            this.projectionPos.m_123342_() + box.f_82292_);
                }
            }

            if (!Double.isNaN(bestY)) {
                return bestY + this.surfaceOffset;
            }
        }

        // No collision box under this column inside the scan window.
        return Double.NaN;
    }

    private void vertexProjected(
            VertexConsumer consumer,
            Vec3 cameraPosition,
            float localX,
            float localZ,
            double surfaceY,
            float sin,
            float cos,
            float u,
            float v,
            int light) {
        double rotatedX = localX * cos - localZ * sin;
        double rotatedZ = localX * sin + localZ * cos;
        // Vertices are made camera-relative, and all four corners of a cell share one surfaceY.
        float vertexX = (float) (this.f_107212_ + rotatedX - cameraPosition.f_82479_);
        float vertexY = (float) (surfaceY - cameraPosition.f_82480_);
        float vertexZ = (float) (this.f_107214_ + rotatedZ - cameraPosition.f_82481_);

        consumer.m_5483_(vertexX, vertexY, vertexZ)
                .m_7421_(u, v)
                .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_)
                .m_85969_(light)
                .m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Builds pools from spawned particles, refusing when pools are off or when a nearby pool takes
     * the drop instead.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            if (!ObviLinConfig.ENABLE_GROUND_BLOOD_POOLS.get()) {
                return null;
            }

            // Same level cleanup and lookup as deposit, so spawning this particle directly also
            // merges.
            BloodPoolParticle.ACTIVE_POOLS.keySet().removeIf(key -> key != level);
            List<BloodPoolParticle> pools = BloodPoolParticle.ACTIVE_POOLS.computeIfAbsent(level,
                    ignored -> new ArrayList<>());
            pools.removeIf(pool -> !pool.m_107276_());
            BloodPoolParticle existing = BloodPoolParticle.findNearest(pools, x, y, z);
            if (existing != null) {
                existing.addDeposit();
                // Null means no new particle; the existing pool already counted the drop.
                return null;
            }

            return new BloodPoolParticle(level, x, y, z, this.sprites);
        }
    }
}
