// Stand-in for the host's net.minecraft.tags.TagKey: only the members that the mod calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A tag id inside a registry; a value type. Its members are read lazily from
 * {@code data/<ns>/tags/<folder>/<path>.json} on the classpath (all copies merged,
 * {@code #tag} entries expanded, {@code "replace"} honoured).
 */
public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> BUILT_IN = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Returns a fresh key on each call, while the game interns its keys, so equality here
        // rests on equals and hashCode alone.
        return new TagKey<>(registry, location);
    }

    /** The vanilla contents of a game tag, used before the classpath copies are merged in. */
    static <T> TagKey<T> builtIn(TagKey<T> key, String... ids) {
        Set<ResourceLocation> set = new LinkedHashSet<>();
        for (String id : ids) set.add(new ResourceLocation(id));
        BUILT_IN.put(key, set);
        return key;
    }

    /** location */
    public ResourceLocation f_203868_() { return location; }

    /** Host side: whether the element with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        return id != null && members().contains(id);
    }

    /** The ids in the tag, read on first use. */
    private Set<ResourceLocation> members() {
        // Loads each key once per JVM, while the game rebinds tag contents on every data pack
        // reload.
        synchronized (MEMBERS) {
            Set<ResourceLocation> found = MEMBERS.get(this);
            if (found == null) {
                MEMBERS.put(this, Set.of());
                found = load();
                MEMBERS.put(this, found);
            }
            return found;
        }
    }

    private Set<ResourceLocation> load() {
        String kind = registry.m_135782_().m_135815_();
        String folder = switch (kind) {
            case "item", "block", "entity_type", "fluid", "game_event" -> kind + "s";
            default -> kind;
        };
        String path = "data/" + location.m_135827_() + "/tags/" + folder + "/" + location.m_135815_() + ".json";
        Set<ResourceLocation> ids = new LinkedHashSet<>(BUILT_IN.getOrDefault(this, Set.of()));
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) ids.clear();
                    for (JsonElement entry : json.getAsJsonArray("values")) {
                        // Ignores the optional-entry flag and keeps unknown ids, while the game
                        // drops missing optional entries and skips a tag with a missing required
                        // one.
                        String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                        if (id.startsWith("#")) {
                            ids.addAll(new TagKey<>(registry, new ResourceLocation(id.substring(1))).members());
                        } else {
                            ids.add(new ResourceLocation(id));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
        return new HashSet<>(ids);
    }

    @Override public boolean equals(Object o) {
        return o instanceof TagKey<?> t && registry.equals(t.registry) && location.equals(t.location);
    }

    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }

    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
