// Stand-in for the host's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: only the members that the mod calls.
package net.minecraftforge.fml.javafmlmod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

/** The loading context of the Java mods: each mod owns its mod bus, that of the active mod is answered. */
public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final Map<String, IEventBus> modBuses = new ConcurrentHashMap<>();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        return modBuses.computeIfAbsent(ModLoadingContext.get().getActiveNamespace(), id -> new EventBus("mod:" + id));
    }
}
