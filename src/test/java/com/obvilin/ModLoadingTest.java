/*
 * Boots the game once through StandInHost and checks that the mod's registries, packets,
 * capability, config file, commands and client event subscribers are in place. Much of it works by
 * reflection: holder classes are scanned for RegistryObject fields, and compiled classes are
 * matched against the channel's private message map and the listeners captured on each bus. The
 * expected counts are fixed numbers, so adding or removing an item, effect, particle, sound or
 * packet class means updating them.
 */
package com.obvilin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.effect.ObviLinEffects;
import com.obvilin.item.ObviLinItems;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import com.obvilin.stamina.ObviLinCapabilities;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Starts the stand-in host with the mod and checks that everything the mod declares was loaded. */
class ModLoadingTest {
    /**
     * Resolved once, from the location ObviLinMod was loaded from, so modClasses scans the
     * directory the main classes came from.
     */
    private static final Path CLASSES = classesRoot();

    @Test
    void hostLoadsTheMod() throws Exception {
        StandInHost.Game game = StandInHost.start();

        // Items, effects, particles and sounds: every RegistryObject is filled and is its registry's entry.
        assertEquals(4, assertRegistered(ObviLinItems.class, Item.class, ForgeRegistries.ITEMS));
        assertEquals(2, assertRegistered(ObviLinEffects.class, MobEffect.class, ForgeRegistries.MOB_EFFECTS));
        assertEquals(6, assertRegistered(ObviLinParticles.class, ParticleType.class, ForgeRegistries.PARTICLE_TYPES));
        assertEquals(8, assertRegistered(ObviLinSounds.class, SoundEvent.class, ForgeRegistries.SOUND_EVENTS));
        // Every key in the shipped sounds.json must name a registered sound under the mod id. A
        // key with no registration fails with that key as the message.
        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(ModLoadingTest.class
                .getResourceAsStream("/assets/iron_and_blood/sounds.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String sound : sounds.keySet()) {
            assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation(ObviLinMod.MOD_ID, sound)), sound);
        }
        for (String particle : List.of("armor_deflect_spark", "armor_glancing_spark", "block_spark", "blood_mist",
                "blood_pool", "blood_spray")) {
            assertTrue(ForgeRegistries.PARTICLE_TYPES.containsKey(new ResourceLocation(ObviLinMod.MOD_ID, particle)), particle);
        }

        // Packets: every packet class of the network package is a registered message of the channel.
        Set<String> packets = new HashSet<>();
        // A class counts as a packet only by its package and a simple name ending in Packet.
        for (Class<?> type : modClasses()) {
            if (type.getPackageName().equals("com.obvilin.network") && type.getSimpleName().endsWith("Packet")) {
                packets.add(type.getSimpleName());
            }
        }
        Set<String> registered = new HashSet<>();
        // messages is a private SimpleChannel field read by reflection, and its keys are the
        // registered message classes.
        for (Class<?> type : ((Map<Class<?>, ?>) read(ObviLinNetwork.CHANNEL, SimpleChannel.class, "messages")).keySet()) {
            registered.add(type.getSimpleName());
        }
        // Both the count and set equality are checked: fourteen packet classes, none missing from
        // the channel and no registered message outside them.
        assertEquals(14, packets.size());
        assertEquals(packets, registered);

        // Capability: registered, and attached to a new living entity.
        assertTrue(ObviLinCapabilities.DATA.isRegistered());
        // A newly built Zombie must already carry the capability, which shows the attach handler
        // ran when it was constructed.
        assertTrue(ObviLinCapabilities.get(new Zombie(game.server().m_129783_())).isPresent());

        // Config: loaded into its file, config/iron_and_blood-common.toml.
        Path config = FMLPaths.CONFIGDIR.get().resolve(ObviLinMod.MOD_ID + "-common.toml");
        // The expected text is built from the last element of the option's path and its current
        // value. For example, a path ending in key with value true expects "key = true" in the
        // file.
        assertTrue(Files.readString(config).contains(ObviLinConfig.ENABLE_STAMINA.getPath()
                .get(ObviLinConfig.ENABLE_STAMINA.getPath().size() - 1) + " = " + ObviLinConfig.ENABLE_STAMINA.get()));

        // Command tree: each branch runs for an operator player.
        ServerPlayer player = new ServerPlayer(game.server().m_129783_(), new GameProfile(UUID.randomUUID(), "Tester"));
        SimpleChannel.localServerPlayer = player;
        game.server().m_129783_().m_7967_(player);
        for (String command : List.of("inspect", "inspect hand", "inspect armor", "inspect stamina", "inspect body",
                "inspect body @s", "inspect entity @s", "debug screen_blood", "debug size @s 1.5")) {
            // Each command gets a fresh source with permission level 4, so its replies are checked
            // on their own. An empty reply list fails with the command text.
            CommandSourceStack source = new CommandSourceStack(player, game.server().m_129783_(), 4);
            game.commands().execute("obvilin " + command, source);
            assertFalse(source.messages.isEmpty(), command);
        }

        // Every @Mod.EventBusSubscriber class for the client is subscribed on its bus.
        Set<Method> forgeBus = subscribedMethods(MinecraftForge.EVENT_BUS);
        Set<Method> modBus = subscribedMethods(FMLJavaModLoadingContext.get().getModEventBus());
        int subscribers = 0;
        for (Class<?> type : modClasses()) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Only classes whose EventBusSubscriber lists Dist.CLIENT are checked. Each is then
            // matched against the bus its annotation names.
            if (subscriber == null || !List.of(subscriber.value()).contains(Dist.CLIENT)) continue;
            subscribers++;
            Set<Method> bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : forgeBus;
            for (Method method : type.getMethods()) {
                // Only public static @SubscribeEvent methods are checked, since getMethods returns
                // public ones and class-level registration subscribes static ones.
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    assertTrue(bus.contains(method), method.toString());
                }
            }
        }
        // Fails if the scan found no client subscriber at all, which would otherwise let the loop
        // pass without checking anything.
        assertTrue(subscribers > 0);
    }

    /** Checks the RegistryObject fields of the holder whose type is the registry's; returns their count. */
    private static <V> int assertRegistered(Class<?> holder, Class<?> type, IForgeRegistry<V> registry) throws Exception {
        int count = 0;
        for (Field field : holder.getFields()) {
            // A field counts only if it is a parameterized RegistryObject whose type argument is
            // assignable to type. An argument such as ParticleType<X> is first reduced to
            // ParticleType by rawClass.
            if (field.getGenericType() instanceof ParameterizedType p && p.getRawType() == RegistryObject.class
                    && type.isAssignableFrom(rawClass(p.getActualTypeArguments()[0]))) {
                RegistryObject<?> object = (RegistryObject<?>) field.get(null);
                // field.get(null) reads a static field, and the registry entry for the object's id
                // must be the identical instance, not just an equal one.
                assertSame(object.get(), registry.getValue(object.getId()), object.getId().toString());
                count++;
            }
        }
        return count;
    }

    private static Class<?> rawClass(Type type) {
        return type instanceof ParameterizedType p ? (Class<?>) p.getRawType() : (Class<?>) type;
    }

    /** The listener methods on a stand-in bus: each listener's call captures the method it invokes. */
    private static Set<Method> subscribedMethods(IEventBus bus) throws Exception {
        Set<Method> methods = new HashSet<>();
        // The listener list is read from EventBus's private field. Each listener's call object
        // holds the Method it invokes among its own fields.
        for (Object listener : (List<?>) read(bus, EventBus.class, "listeners")) {
            Object call = read(listener, listener.getClass(), "call");
            for (Field captured : call.getClass().getDeclaredFields()) {
                captured.setAccessible(true);
                if (captured.get(call) instanceof Method method) methods.add(method);
            }
        }
        return methods;
    }

    private static Object read(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // The field is looked up on type rather than on the owner's runtime class, so an inherited
        // field is found only when type names the declaring class.
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Every loadable class of the mod, from the directory its classes were compiled to. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(CLASSES.resolve("com/obvilin"))) {
            // File paths are relativized to the class root and turned into dotted names. The
            // six-character .class suffix is then cut, so com/obvilin/ObviLinMod.class becomes
            // com.obvilin.ObviLinMod.
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = CLASSES.relativize(file).toString().replace('\\', '/').replace('/', '.');
                try {
                    // Loading with initialize set to false keeps static blocks from running during
                    // the scan.
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoadingTest.class.getClassLoader()));
                } catch (LinkageError skipped) {
                    // A class tied to an absent mod is not a subscriber.
                }
            }
        }
        return classes;
    }

    private static Path classesRoot() {
        try {
            return Path.of(ObviLinMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
