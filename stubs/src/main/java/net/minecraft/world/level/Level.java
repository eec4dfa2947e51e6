// Stand-in for the host's net.minecraft.world.level.Level: only the members that the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level: side, game and day time, random, the entities in it and the blocks set by the host
 * (air elsewhere). Sounds and particles asked of it are recorded in {@link #sounds} and
 * {@link #particles}, not played.
 */
public class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    /** isClientSide */
    public final boolean f_46443_;
    /** random: seeded alike for every level, so that a run repeats exactly */
    public final RandomSource f_46441_ = RandomSource.m_216335_(0L);
    /** Host side: every sound asked of the level, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Host side: every particle asked of the level, in order. */
    public final List<SpawnedParticle> particles = new ArrayList<>();

    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;
    private long dayTime;

    public Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    /** A sound played at a position (player is the one who does not hear it, or null). */
    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** A particle (or a burst of count particles) asked for at a position. */
    public record SpawnedParticle(ParticleOptions options, double x, double y, double z, int count,
            double xd, double yd, double zd, double speed) {
    }

    /** Host side: advances game and day time by one tick. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    /** getGameTime */
    public long m_46467_() { return gameTime; }

    /** setDayTime */
    public void m_8615_(long time) { this.dayTime = time; }

    /** isDay */
    public boolean m_46461_() { return Math.floorMod(dayTime, 24000L) < 12000L; }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return f_46428_; }

    /** registryAccess */
    public RegistryAccess m_9598_() { return RegistryAccess.SHARED; }

    /** getServer: null on the client. */
    public MinecraftServer m_7654_() { return null; }

    /**
     * addFreshEntity: posts EntityJoinLevelEvent and adds the entity unless a listener cancels it.
     */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** getEntity(id): null when absent or removed. */
    public Entity m_6815_(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** Host side: the entities in the level that are not removed. */
    public List<Entity> entities() {
        entities.values().removeIf(Entity::m_213877_);
        return new ArrayList<>(entities.values());
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos.m_7949_(), state);
        return true;
    }

    /** playSound at a block */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** playSound at a point; PlayLevelSoundEvent.AtPosition first, cancelling it silences the sound */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (MinecraftForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), Holder.m_205709_(sound), source))) return;
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    /** addParticle */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        particles.add(new SpawnedParticle(options, x, y, z, 1, xd, yd, zd, 0.0D));
    }
}
