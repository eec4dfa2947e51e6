/*
 * Checks the mod's per-entity data across saving to NBT and both kinds of player respawn. It
 * covers the rolled size variant and how it scales hitbox, eye height, health, network sync and
 * rendering. It also covers the health curve applied to creatures whose class name marks them as
 * growing dragons, including its reapplication when their max health changes. Config changes go
 * through TestGame.set and are undone in finally.
 */
package com.obvilin.entity;

import static com.obvilin.TestGame.data;
import static com.obvilin.TestGame.set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obvilin.TestGame;
import com.obvilin.body.BodyPart;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.StartHemostasisPacket;
import com.obvilin.stamina.HemostasisManager;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Entity data through NBT and respawns, size variants and the creature health curve. */
class EntityDataTest {
    private static final EntityType<GrowingDragon> DRAGON = new EntityType<>(new ResourceLocation("tworld", "dragon"), new EntityDimensions(0.6F, 1.95F));
    /**
     * Registered under the creeper id with height 1.7, so the eye check can compare against a
     * box-following eye.
     */
    private static final EntityType<Mob> CREEPER = new EntityType<>(new ResourceLocation("minecraft", "creeper"), new EntityDimensions(0.6F, 1.7F));

    private final TestGame game = new TestGame();

    /** A creature whose class name marks it as a growing dragon. */
    private static final class GrowingDragon extends Mob {
        GrowingDragon(Level level) {
            super(DRAGON, level);
        }
    }

    @Test
    void job3EntityDataSavedLoadedAndClonedOnRespawn() {
        ServerPlayer player = game.player(0.5, 64, 0.5);
        Zombie zombie = game.zombie(0.5, 64, 2.0, 180.0F);
        // After this call at least one body part must carry damage, which the save and clone
        // checks then compare.
        zombie.m_7327_(player);
        IObviLinData hurt = data(player);
        assertTrue(hurt.getBodyPartStates().values().stream().anyMatch(state -> state.getDamageHp() > 0), "a hit damages a body part");
        // 37 is set by hand so the copies below can be told apart from a fresh player's value.
        hurt.setStamina(37.0);
        hurt.applyBleeding(1);
        player.m_20260_(true);
        player.m_20334_(0.0, 0.0, 0.0);
        // Hemostasis must be channelling here, so the clone can later be shown to end it.
        ObviLinNetwork.CHANNEL.sendToServer(new StartHemostasisPacket(true));
        assertTrue(HemostasisManager.isChanneling(player), "holding pressure on the wound");

        // Saved with the entity and loaded into a new one, body parts included.
        CompoundTag saved = player.m_20240_(new CompoundTag());
        // A separate player built from the same profile, so the check reads only what was loaded
        // from the tag.
        ServerPlayer loaded = new ServerPlayer(game.level, player.m_36316_());
        loaded.m_20258_(saved);
        assertEquals(37.0, data(loaded).getStamina(), 1e-9);
        for (BodyPart part : BodyPart.values()) {
            assertEquals(hurt.getBodyPartState(part).getDamageHp(), data(loaded).getBodyPartState(part).getDamageHp(), 1e-9, part.name());
        }

        // Respawn after returning from the End copies the data; respawn after death starts fresh.
        player.invalidateCaps();
        ServerPlayer returned = new ServerPlayer(game.level, player.m_36316_());
        // The death flag is false, so the data is copied.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(returned, player, false));
        assertEquals(37.0, data(returned).getStamina(), 1e-9);
        assertEquals(hurt.getBodyPartState(BodyPart.TORSO).getDamageHp(), data(returned).getBodyPartState(BodyPart.TORSO).getDamageHp(), 1e-9);
        assertFalse(player.getCapability(ObviLinCapabilities.DATA).isPresent(), "the old player's data is invalidated again");
        assertFalse(HemostasisManager.isChanneling(player), "hemostasis ends with the old player");
        ServerPlayer reborn = new ServerPlayer(game.level, player.m_36316_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, player, true));
        // After a death clone, stamina is not the hand-set 37 and no body part carries damage.
        assertNotEquals(37.0, data(reborn).getStamina(), 1e-9);
        assertTrue(data(reborn).getBodyPartStates().values().stream().allMatch(state -> state.getDamageHp() == 0));
    }

    @Test
    void job43SizeTierRolledWithinConfigRanges() {
        // Every tier weight is zero except LARGE, so LARGE must be rolled; the minimum 1.40 lies
        // above the maximum 1.30, and the scale must still land between 1.30 and 1.40.
        List<Runnable> restore = List.of(set(ObviLinConfig.LITTLE_WEIGHT, 0.0), set(ObviLinConfig.SMALL_WEIGHT, 0.0),
                set(ObviLinConfig.NORMAL_WEIGHT, 0.0), set(ObviLinConfig.HUGE_WEIGHT, 0.0), set(ObviLinConfig.LARGE_WEIGHT, 1.0),
                set(ObviLinConfig.LARGE_MIN_SCALE, 1.40), set(ObviLinConfig.LARGE_MAX_SCALE, 1.30),
                set(ObviLinConfig.ENABLE_SIZE_VARIANTS, true));
        try {
            Zombie zombie = game.zombie(0.5, 64, 0.5, 0.0F);
            IObviLinData data = data(zombie);
            double scale = data.getSizeScale();
            assertEquals(3, data.getSizeTierOrdinal(), "LARGE, the only tier with weight");
            assertTrue(scale >= 1.30 && scale <= 1.40, "scale " + scale);
            // Each stat roll must stay between 0.90 and 1.10.
            for (double roll : new double[]{data.getConstitutionRoll(), data.getStrengthRoll(), data.getAgilityRoll()}) {
                assertTrue(roll >= 0.90 && roll <= 1.10, "roll " + roll);
            }
            // Width is 0.6 times the scale, for example 0.81 at 1.35.
            assertEquals(0.6 * scale, zombie.m_20205_(), 1e-4, "hitbox scaled");
            assertEquals(1.74 * scale, zombie.m_146892_().f_82480_ - zombie.m_20186_(), 1e-4, "a fixed eye scaled");
            Mob creeper = new Mob(CREEPER, game.level) { };
            game.level.m_7967_(creeper);
            // The creeper's eye is 0.85 of its already scaled height; scaling the eye again would
            // give 0.85 * 1.7 * scale^2.
            assertEquals(creeper.m_20206_() * 0.85, creeper.m_146892_().f_82480_ - creeper.m_20186_(), 1e-4, "an eye that follows the box scaled once");
            assertEquals(1.7 * data(creeper).getSizeScale(), creeper.m_20206_(), 1e-4);
            assertTrue(zombie.m_21233_() > 20.0F, "more health");
            assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT VariantSyncPacket"));
            // Cleared so the next check sees only the packet sent to the new watcher.
            SimpleChannel.DELIVERED.clear();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(game.player(0.5, 64, 5.0), zombie));
            assertEquals(List.of("TO_CLIENT VariantSyncPacket"), SimpleChannel.DELIVERED, "a new watcher is told the variant");
            PoseStack pose = new PoseStack();
            MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(zombie, pose));
            assertEquals(scale, pose.pose()[3], 1e-6, "rendered at its scale");

            // The roll is kept when the entity joins again.
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(zombie, game.level));
            // Exact equality: joining again keeps the stored roll instead of rolling a new one.
            assertEquals(scale, data(zombie).getSizeScale());

            // Variants off: no roll, vanilla size.
            ObviLinConfig.ENABLE_SIZE_VARIANTS.set(false);
            Zombie plain = game.zombie(0.5, 64, 3.0, 0.0F);
            assertFalse(data(plain).isVariantInitialized());
            assertEquals(0.6F, plain.m_20205_(), 1e-6);
        } finally {
            restore.forEach(Runnable::run);
        }
    }

    @Test
    void job44HealthCompressedAndRecurvedForGrowingDragons() {
        GrowingDragon dragon = new GrowingDragon(game.level);
        // Max health 100 gives 100 / 20 = 5, so the curve yields 20 * 5^0.65 ≈ 56.9.
        dragon.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        dragon.m_21153_(100.0F);
        game.level.m_7967_(dragon);
        // Default curve: threshold 20, exponent 0.65.
        assertEquals(20.0 * Math.pow(5.0, 0.65), dragon.m_21233_(), 1e-3);
        // Full health is carried onto the curved maximum.
        assertEquals(dragon.m_21233_(), dragon.m_21223_(), 1e-3);

        // It grows; the curve is reapplied on its 200-tick cycle and the health fraction kept.
        dragon.m_21051_(Attributes.f_22276_).m_22100_(200.0);
        // Half health before the growth, to check the fraction is kept.
        dragon.m_21153_(dragon.m_21233_() / 2.0F);
        game.tick(1);
        // 200 / 20 = 10 gives about 89.3; health must stay at half, about 44.7, within 0.05.
        assertEquals(20.0 * Math.pow(10.0, 0.65), dragon.m_21233_(), 1e-3);
        assertEquals(dragon.m_21233_() / 2.0, dragon.m_21223_(), 0.05);
    }
}
