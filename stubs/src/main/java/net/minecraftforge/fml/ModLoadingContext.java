// Stand-in for the host's net.minecraftforge.fml.ModLoadingContext: only the members that the mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the mod being loaded: it keeps the configs and extension points the mod registers. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** Host: the mod id the loader is constructing. */
    String activeModId = "minecraft";
    final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Host: the id of the mod being loaded (the last one, once loading is done). */
    public String getActiveNamespace() {
        return activeModId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** Host: the extension registered for a point (for example the config screen factory), or null. */
    public Supplier<?> getExtensionPoint(Class<?> point) {
        return extensionPoints.get(point);
    }
}
