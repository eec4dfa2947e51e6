/*
 * Tests the client camera and screen effects. Each test sends CombatFeedbackPacket to the test
 * player, or sets client health or effects and ticks, then posts the ViewportEvent and
 * RenderLevelStageEvent a renderer would post. Shake is measured against the wall clock: peakUntil
 * keeps posting camera-angle events until a deadline and returns the largest offset, so the checks
 * use bounds rather than exact values. uniform reads a value from the newest PostChain whose
 * description names the shader. A LoggingOut event is posted before each test so effect state from
 * an earlier test does not carry over.
 */
package com.obvilin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.effect.ObviLinEffects;
import com.obvilin.network.CombatFeedbackPacket;
import com.obvilin.network.CombatFeedbackType;
import com.obvilin.network.ObviLinNetwork;
import java.util.List;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Camera shakes, sway, heartbeat and post effects on the client, driven by packets, ticks and frames. */
class CameraEffectsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own game and player.
     */
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @BeforeEach
    void leavePreviousWorld() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
    }

    /**
     * The last three packet arguments are fixed at 1.0; these tests vary only type and intensity.
     */
    void feedback(CombatFeedbackType type, float intensity) {
        ObviLinNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CombatFeedbackPacket(type, intensity, 1.0F, 1.0F, 1.0F));
    }

    /** The largest camera angle offset of any axis over the frames drawn until the given time. */
    static float peakUntil(long startNanos, long untilMillis) {
        float peak = 0.0F;
        do {
            // Angles start at zero, so whatever the handlers leave behind is the offset itself.
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0.0D, 0.0F, 0.0F, 0.0F);
            MinecraftForge.EVENT_BUS.post(angles);
            peak = Math.max(peak, Math.max(Math.abs(angles.getPitch()), Math.max(Math.abs(angles.getYaw()),
                    Math.abs(angles.getRoll()))));
            Thread.onSpinWait();
        } while (System.nanoTime() - startNanos < untilMillis * 1_000_000L);
        return peak;
    }

    /** The value the mod last gave this uniform on the newest post chain made for the shader. */
    static float uniform(String shader, String name) {
        // Chains are matched by their string form containing the shader name. The last one made is
        // the one read.
        List<PostChain> chains = PostChain.MADE.stream().filter(chain -> chain.toString().contains(shader)).toList();
        return chains.get(chains.size() - 1).passes().get(0).m_110074_().m_108960_(name).value();
    }

    @Test
    void combatFeedbackShakesTheCameraAndDecays() {
        long start = System.nanoTime();
        feedback(CombatFeedbackType.ATTACK, 10.0F);
        // Intensity 10: 0.5 s, 1.88 degrees raised by the 1.6 gain to 3.0; pitch leads at 0.8 of it.
        float early = peakUntil(start, 150);
        assertTrue(early > 0.5F && early <= 0.8F * 3.01F, "early " + early);
        peakUntil(start, 350);
        // This waits until 350 ms after the start, then samples for 100 ms. By then the shake must
        // have decayed below a quarter of its early peak.
        float late = peakUntil(System.nanoTime(), 100);
        assertTrue(late < 0.25F && late < early / 4, "late " + late);
        peakUntil(start, 520);
        // Frames run until 520 ms, past the 0.5 s length, and then a single sample must read
        // exactly zero.
        assertEquals(0.0F, peakUntil(System.nanoTime(), 0));

        start = System.nanoTime();
        feedback(CombatFeedbackType.GUARD, 16.0F);
        float guard = peakUntil(start, 150);
        // The upper bound is 0.75 * 0.92 * 1.6 = 1.104, plus 0.01 for float rounding.
        assertTrue(guard > 0.3F && guard <= 0.75F * 0.92F * 1.6F + 0.01F, "guard " + guard);
        // This waits out the guard shake so it cannot leak into the checks below.
        peakUntil(start, 650);
        // Zero intensity and a disabled attack shake leave the camera still.
        feedback(CombatFeedbackType.RECEIVED, 0.0F);
        ObviLinConfig.ENABLE_ATTACK_CAMERA_SHAKE.set(false);
        try {
            feedback(CombatFeedbackType.ATTACK, 10.0F);
            assertEquals(0.0F, peakUntil(System.nanoTime(), 60));
        } finally {
            // Restored in finally even when the assertion fails, because the config is shared with
            // later tests.
            ObviLinConfig.ENABLE_ATTACK_CAMERA_SHAKE.set(true);
        }
        // Bleeding feedback clears the vanilla hurt tilt and adds only a faint tingle.
        game.client.f_91074_.f_20916_ = 10;
        start = System.nanoTime();
        feedback(CombatFeedbackType.BLEEDING, 1.0F);
        assertEquals(0, game.client.f_91074_.f_20916_);
        float tingle = peakUntil(start, 400);
        assertTrue(tingle > 0.0F && tingle <= 0.056F, "tingle " + tingle);
    }

    @Test
    void lowHealthHeartbeatAndSway() {
        game.tick(5);
        assertEquals(0.0F, peakUntil(System.nanoTime(), 0));
        // Sounds are counted from here, so only those played after the health drop are compared.
        int played = game.client.m_91106_().played.size();
        game.client.f_91074_.m_21153_(2.0F);
        // 45 ticks at one beat every 20 ticks give beats at 0, 20 and 40, which is exactly three.
        game.tick(45);
        List<String> sounds = game.client.m_91106_().played.subList(played, game.client.m_91106_().played.size())
                .stream().map(sound -> sound.m_7904_().toString()).toList();
        // Ratio 0.1: speed 1.24, so a beat every 20 ticks.
        assertEquals(List.of("iron_and_blood:heartbeat", "iron_and_blood:heartbeat", "iron_and_blood:heartbeat"), sounds);
        assertTrue(peakUntil(System.nanoTime(), 0) > 0.0F);
        // A full-health player sways only while bleeding at level 3.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
        game.client.f_91074_.m_21153_(20.0F);
        game.tick(1);
        assertEquals(0.0F, peakUntil(System.nanoTime(), 0));
        // Amplifier 2 is bleeding level 3.
        game.client.f_91074_.m_7292_(new MobEffectInstance(ObviLinEffects.BLEEDING.get(), 400, 2, false, false, true));
        float sway = peakUntil(System.nanoTime(), 0);
        assertTrue(sway > 0.0F && sway <= 0.10F * 1.6F * 1.28F * 4.0F, "sway " + sway);
    }

    @Test
    void levelStageEffectsFollowStaminaHealthAndHits() {
        // Stamina 3 against the second value of 20 gives the 0.15 ratio used below.
        HudOverlaysTest.sync(player, 3, 20, 0, 0, 0, 0, false);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, 0.0F));
        // Ratio 0.15 of the 0.30 threshold: 0.85 * 0.5^1.5.
        assertEquals(0.3005F, uniform("low_stamina_desaturate", "desaturation"), 0.001F);

        game.client.f_91074_.m_21153_(2.0F);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, 0.0F));
        assertEquals(1.0F, uniform("low_health_vision", "desaturation"));
        assertTrue(uniform("low_health_vision", "blurRadius") > 0.0F);

        long start = System.nanoTime();
        feedback(CombatFeedbackType.RECEIVED, 5.0F);
        // 80 ms of frames let the received-hit feedback start before the level stage is drawn.
        peakUntil(start, 80);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, 0.0F));
        float focus = uniform("impact_focus", "intensity");
        assertTrue(focus > 0.0F && focus <= 0.5F, "focus " + focus);
    }
}
