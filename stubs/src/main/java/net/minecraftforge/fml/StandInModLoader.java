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
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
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
 * Loads one @Mod class as FML does for a single-player client: construct it with the mod bus as
 * its loading context, register every @Mod.EventBusSubscriber class of its package on its bus
 * for the running dist, fire the registry events, capability registration, config loading,
 * common setup, client setup and the client registration events.
 */
public final class StandInModLoader {
    /** Host: the HUD overlays the mod registered at load, as the game's HUD keeps them. */
    public static RegisterGuiOverlaysEvent guiOverlays;

    private StandInModLoader() {
    }

    /** Loads the mod and returns its instance. */
    public static Object load(Class<?> modClass) throws ReflectiveOperationException {
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext context = ModLoadingContext.get();
        context.activeModId = modId;
        ModList.get().addLoaded(modId);
        Object mod = modClass.getDeclaredConstructor().newInstance();

        for (Class<?> type : classesUnder(modClass)) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)
                    || !sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }

        RegisterEvent.fireAll(modBus);
        modBus.post(new RegisterCapabilitiesEvent());
        for (ModConfig config : context.configs) {
            config.load();
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        // The client registration events (helper-owned client stand-in), as the game fires them at start.
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(guiOverlays = new RegisterGuiOverlaysEvent(modId));
        modBus.post(new RegisterParticleProvidersEvent(Minecraft.m_91087_().f_91061_));
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        reload.listeners.forEach(listener -> listener.reloadNow(ResourceManager.CLASSPATH));
        return mod;
    }

    /** Every class in the mod class's package and below, from its classpath directory or jar. */
    private static List<Class<?>> classesUnder(Class<?> modClass) throws ClassNotFoundException {
        String packagePath = modClass.getPackageName().replace('.', '/');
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
