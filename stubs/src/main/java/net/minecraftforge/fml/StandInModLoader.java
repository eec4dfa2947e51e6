// Stand-in for the host's mod loading (FML's part, no Forge class of this name): host side, never called by the mod.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the @Mod classes as FML does for a single-player client: mark every mod loaded, construct
 * each with its own mod bus as its loading context, register every @Mod.EventBusSubscriber class of
 * its package on its bus for the running dist, then fire each of the registry events, capability
 * registration, config loading, common setup, client setup and the client registration events once
 * for all mods, on each mod's bus in load order.
 */
public final class StandInModLoader {
    /** Host: the HUD overlays the mods registered at load (one event shared by all), as the game's HUD keeps them. */
    public static RegisterGuiOverlaysEvent guiOverlays;

    private StandInModLoader() {
    }

    /** Loads the mods, in this order, and returns their instances. */
    public static List<Object> load(Class<?>... modClasses) throws ReflectiveOperationException {
        ModLoadingContext context = ModLoadingContext.get();
        List<String> modIds = new ArrayList<>();
        for (Class<?> modClass : modClasses) {
            modIds.add(modClass.getAnnotation(Mod.class).value());
            ModList.get().addLoaded(modIds.get(modIds.size() - 1));
        }
        List<Object> mods = new ArrayList<>();
        List<IEventBus> modBuses = new ArrayList<>();
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            context.activeModId = modId;
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            modBuses.add(modBus);
            mods.add(modClass.getDeclaredConstructor().newInstance());
            for (Class<?> type : classesUnder(modClass, modClass.getPackageName().replace('.', '/'))) {
                Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)
                        || !sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }

        RegisterEvent.fireAll(modBuses);
        postEach(modIds, () -> new RegisterCapabilitiesEvent());
        for (ModConfig config : context.configs) {
            context.activeModId = config.getModId();
            config.load();
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
        }
        postEach(modIds, FMLCommonSetupEvent::new);
        postEach(modIds, FMLClientSetupEvent::new);
        // The client registration events (helper-owned client stand-in), as the game fires them at start.
        postEach(modIds, RegisterKeyMappingsEvent::new);
        guiOverlays = new RegisterGuiOverlaysEvent();
        postEach(modIds, () -> {
            guiOverlays.namespace = context.activeModId;
            return guiOverlays;
        });
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent(Minecraft.m_91087_().f_91061_);
        postEach(modIds, () -> particles);
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        postEach(modIds, () -> reload);
        reload.listeners.forEach(listener -> listener.reloadNow(ResourceManager.CLASSPATH));
        return mods;
    }

    /** Posts the event on each mod's bus in load order, with that mod active; the last one stays active. */
    private static void postEach(List<String> modIds, Supplier<? extends Event> event) {
        for (String modId : modIds) {
            ModLoadingContext.get().activeModId = modId;
            FMLJavaModLoadingContext.get().getModEventBus().post(event.get());
        }
    }

    /** Host: the @Mod class with this id among the classes beside the host's, as FML finds a mod in its jar. */
    public static Class<?> modClass(String modId) throws ClassNotFoundException {
        for (Class<?> type : classesUnder(StandInModLoader.class, "")) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return type;
        }
        throw new ClassNotFoundException("no @Mod(\"" + modId + "\")");
    }

    /** Every class in the package path and below, from the given class's classpath directory or jar. */
    private static List<Class<?>> classesUnder(Class<?> modClass, String packagePath) throws ClassNotFoundException {
        URL location = modClass.getProtectionDomain().getCodeSource().getLocation();
        List<Class<?>> classes = new ArrayList<>();
        try {
            Path root = Path.of(location.toURI());
            FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root, Map.of());
            Path base = jar == null ? root : jar.getPath("/");
            try (Stream<Path> files = Files.walk(base.resolve(packagePath))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = base.relativize(file).toString().replace('\\', '/');
                    name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                    try {
                        classes.add(Class.forName(name, false, modClass.getClassLoader()));
                    } catch (LinkageError skipped) {
                        // A class that cannot be loaded here (for example one tied to an absent mod) is not a subscriber.
                    }
                }
            } finally {
                if (jar != null) jar.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }
}
