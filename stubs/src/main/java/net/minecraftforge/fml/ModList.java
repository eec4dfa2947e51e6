// Stand-in for the host's net.minecraftforge.fml.ModList: only the members that the mod calls.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Answers for the loaded mods only: the game, Forge and each mod the host loader constructed. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("forge");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host: marks a mod as loaded. */
    void addLoaded(String modId) {
        loaded.add(modId);
    }
}
