// Stand-in host: loads the mod as Forge does, starts the single-player server and plays one short example.
package net.minecraftforge.fml;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.obvilin.ObviLinMod;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The host's part of a run: load the mod, start the server (reload listeners, commands), then a
 * world with one player and one zombie, one hit each way, a hundred ticks and one command.
 */
public final class StandInHost {
    private static Game started;

    private StandInHost() {
    }

    /** The started server with its command dispatcher. */
    public record Game(MinecraftServer server, CommandDispatcher<CommandSourceStack> commands) {
    }

    /**
     * Loads the other mods installed beside this one (their ids in the system property
     * {@code standin.mods}, comma-separated) and then the mod, then starts the server: the reload
     * listeners run and the commands are registered. Once per process: later calls return the
     * running game.
     */
    public static synchronized Game start() throws ReflectiveOperationException {
        if (started != null) return started;
        List<Class<?>> mods = new ArrayList<>();
        for (String modId : System.getProperty("standin.mods", "").split(",")) {
            if (!modId.isBlank()) mods.add(StandInModLoader.modClass(modId.trim()));
        }
        mods.add(ObviLinMod.class);
        StandInModLoader.load(mods.toArray(Class<?>[]::new));
        MinecraftServer server = new MinecraftServer();
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        reload.getListeners().forEach(listener -> listener.reloadNow(ResourceManager.CLASSPATH));
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        started = new Game(server, commands);
        return started;
    }

    public static void main(String[] args) throws Exception {
        Game game = start();
        ServerLevel level = game.server().m_129783_();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Player");
        ServerPlayer player = new ServerPlayer(level, profile);
        SimpleChannel.localServerPlayer = player;
        player.m_6034_(0.5D, 64.0D, 0.5D);
        level.m_7967_(player);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91073_ = new ClientLevel();
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, profile);
        minecraft.f_91073_.m_7967_(minecraft.f_91074_);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        // Below vanilla's regeneration level (18): the stand-in applies no mixin to keep that heal off the parts.
        player.m_36324_().m_38705_(17);

        Zombie zombie = new Zombie(level);
        zombie.m_6034_(0.5D, 64.0D, 2.0D);
        zombie.m_146922_(180.0F);
        // Summoned, as /summon puts a mob in the level: no keep roll applies to it.
        zombie.spawn(MobSpawnType.COMMAND);
        zombie.m_6710_(player);

        zombie.m_7327_(player);
        boolean hitBack = false;
        for (int tick = 0; tick < 100; tick++) {
            if (!hitBack && player.m_36403_(0.5F) >= 1.0F) {
                player.m_5706_(zombie);
                hitBack = true;
            }
            tick(game.server(), minecraft.f_91073_);
        }

        report("Player", player);
        report("Zombie", zombie);
        CommandSourceStack source = new CommandSourceStack(player, level, 4);
        game.commands().execute("obvilin inspect body", source);
        System.out.println("/obvilin inspect body:");
        source.messages.forEach(message -> System.out.println("  " + message.text().getString()));
        Map<String, Integer> packets = new LinkedHashMap<>();
        for (String packet : SimpleChannel.DELIVERED) {
            if (packet.startsWith("TO_CLIENT ")) packets.merge(packet.substring(10), 1, Integer::sum);
        }
        System.out.println("Packets that reached the client: " + packets);
    }

    /** One game tick: the server's, then the client's. */
    public static void tick(MinecraftServer server, ClientLevel clientLevel) {
        server.tickServer();
        Minecraft.m_91087_().tickClient();
    }

    /** Prints what the mod keeps for an entity: health, stamina, bleeding and its body parts. */
    private static void report(String name, LivingEntity entity) {
        System.out.printf(Locale.ROOT, "%s: health %.2f/%.2f%s%n", name, entity.m_21223_(), entity.m_21233_(),
                entity.m_6084_() ? "" : " (dead)");
        IObviLinData data = ObviLinCapabilities.get(entity).resolve().orElse(null);
        if (data == null) {
            System.out.println("  no Iron & Blood data");
            return;
        }
        System.out.printf(Locale.ROOT, "  stamina %.2f/%.2f, bleeding level %d (pressure %d), wounded level %d%n",
                data.getStamina(), data.getMaxStamina(), data.getBleedingLevel(), data.getBleedingPressure(),
                data.getWoundedLevel());
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            System.out.printf(Locale.ROOT, "  %-9s %.2f/%.2f hp, trauma %.1f%%, bleeding %.3f%n", part,
                    state.getRemainingHealthHp(), state.getMaxHealthHp(), state.getTrauma(), state.getLocalBleeding());
        }
    }
}
