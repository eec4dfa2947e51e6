package com.obvilin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Remembers recent weapon swing sounds with the m_46467_ value at which they started, so that a
 * swing that makes contact can be cut off and the impact sound heard alone.
 */
public final class ClientAttackSoundController {
    /**
     * A sound id whose path contains one of these words counts as a swing. Vanilla swings are
     * silent; Epic Fight's and other combat mods' swing sounds use these words.
     */
    private static final String[] SWING_WORDS = {"whoosh", "swoosh", "swing"};
    private static final int MAX_AGE_TICKS = 20;
    /**
     * Client and server clocks may differ by a tick or two; sounds that start later than this after
     * the contact belong to a new swing.
     */
    private static final int CLOCK_TOLERANCE_TICKS = 2;
    private static final double MAX_DISTANCE_SQR = 3.0D * 3.0D;
    private static final List<TrackedSound> TRACKED = new ArrayList<>();

    private ClientAttackSoundController() {
    }

    public static void track(SoundInstance sound) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        ResourceLocation id = sound.m_7904_();
        if (level == null || id == null || !isSwing(id)) {
            return;
        }
        TRACKED.add(new TrackedSound(sound, level.m_46467_()));
    }

    /**
     * Forgets sounds older than a second. Without a level everything is forgotten.
     */
    public static void tick() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            TRACKED.clear();
            return;
        }
        long now = level.m_46467_();
        TRACKED.removeIf(tracked -> now - tracked.startTime() > MAX_AGE_TICKS);
    }

    /**
     * Stops the swing sounds within 3 blocks of the attacker that started in the second before the
     * contact at gameTime. An attacker this client does not know stops nothing.
     */
    public static void stop(int attackerId, long gameTime) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Entity attacker = level == null ? null : level.m_6815_(attackerId);
        if (attacker == null) {
            return;
        }
        TRACKED.removeIf(tracked -> {
            long startTime = tracked.startTime();
            if (startTime < gameTime - MAX_AGE_TICKS || startTime > gameTime + CLOCK_TOLERANCE_TICKS) {
                return false;
            }
            SoundInstance sound = tracked.sound();
            double dx = sound.m_7772_() - attacker.m_20185_();
            double dy = sound.m_7780_() - attacker.m_20186_();
            double dz = sound.m_7778_() - attacker.m_20189_();
            if (dx * dx + dy * dy + dz * dz > MAX_DISTANCE_SQR) {
                return false;
            }
            Minecraft.m_91087_().m_91106_().m_120399_(sound);
            return true;
        });
    }

    private static boolean isSwing(ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        for (String word : SWING_WORDS) {
            if (path.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private record TrackedSound(SoundInstance sound, long startTime) {
    }
}
