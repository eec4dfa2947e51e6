// Stand-in for the host's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: only the members that the mod calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.LoggerFactory;

/** Reads every {@code data/<ns>/<folder>/**.json} into a map keyed by {@code ns:path} and hands it to apply. */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler);

    /** Host side: reads the JSON files (a broken file is logged and skipped) and applies them. */
    @Override public void reloadNow(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> objects = new HashMap<>();
        for (Map.Entry<ResourceLocation, URL> e : manager.listResources("data", directory, ".json").entrySet()) {
            String path = e.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(e.getKey().m_135827_(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = new InputStreamReader(e.getValue().openStream(), StandardCharsets.UTF_8)) {
                objects.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (Exception ex) {
                LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class)
                        .error("Couldn't parse data file {} from {}", id, e.getKey(), ex);
            }
        }
        apply(objects, manager, ProfilerFiller.f_18554_);
    }
}
