package com.obvilin;

import com.mojang.authlib.GameProfile;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Test fixture: the mod is loaded once per test run in the stand-in host (as the game loads it);
 * each test builds its own small single-player world on a fresh server and client level.
 */
public final class TestGame {
    public final StandInHost.Game game;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.m_129783_();
    public final Minecraft client = Minecraft.m_91087_();

    public TestGame() {
        try {
            game = StandInHost.start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        client.f_91073_ = new ClientLevel();
        client.f_91074_ = null;
        client.f_91077_ = null;
        SimpleChannel.DELIVERED.clear();
    }

    /** A server player joined at the position; the client gets its local player. */
    public ServerPlayer player(double x, double y, double z) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Player");
        ServerPlayer player = new ServerPlayer(level, profile);
        player.m_6034_(x, y, z);
        level.m_7967_(player);
        SimpleChannel.localServerPlayer = player;
        client.f_91074_ = new LocalPlayer(client.f_91073_, profile);
        client.f_91073_.m_7967_(client.f_91074_);
        return player;
    }

    /** A zombie added to the level at the position, facing the given yaw. */
    public Zombie zombie(double x, double y, double z, float yaw) {
        Zombie zombie = new Zombie(level);
        zombie.m_6034_(x, y, z);
        zombie.m_146922_(yaw);
        level.m_7967_(zombie);
        return zombie;
    }

    /** Runs game ticks: the server with its level and entities, then the client. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            StandInHost.tick(server, client.f_91073_);
        }
    }

    /** Runs a command as the entity with operator rights and returns the reply lines. */
    public List<String> command(Entity source, String command) {
        CommandSourceStack stack = new CommandSourceStack(source, level, 4);
        try {
            game.commands().execute(command, stack);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return stack.messages.stream().map(message -> message.text().getString()).toList();
    }

    /** What the host's HUD pass draws on a 427x240 screen. */
    public static List<String> hud() {
        GuiGraphics graphics = new GuiGraphics();
        new ForgeGui().render(graphics, 0.0F, 427, 240);
        return graphics.drawn;
    }

    /** The mod's data on an entity (its capability). */
    public static IObviLinData data(LivingEntity entity) {
        return ObviLinCapabilities.get(entity).orElse(null);
    }

    /** Sets a config value and returns what puts the previous one back. */
    public static <T> Runnable set(ForgeConfigSpec.ConfigValue<T> value, T newValue) {
        T old = value.get();
        value.set(newValue);
        return () -> value.set(old);
    }
}
