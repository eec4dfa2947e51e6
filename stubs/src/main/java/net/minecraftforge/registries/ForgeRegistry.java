// Stand-in for the host's net.minecraftforge.registries.ForgeRegistry: only the members that the mod calls.
package net.minecraftforge.registries;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITagManager;

/** Host registry: id -> object, in registration order, and back. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    /** Every registry, in the order their registry events fire. */
    static final List<ForgeRegistry<?>> ALL = new ArrayList<>();

    private final String name;
    private final Object key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    ForgeRegistry(String name, Object key) {
        this.name = name;
        this.key = key;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** The registry that has this registry key, made on first use for keys Forge has no registry for. */
    static synchronized ForgeRegistry<?> forKey(Object key) {
        Objects.requireNonNull(ForgeRegistries.ITEMS);
        for (ForgeRegistry<?> registry : ALL)
            if (key.equals(registry.key)) return registry;
        return new ForgeRegistry<>(String.valueOf(key), key);
    }

    /** Host: adds an entry (vanilla objects, or a DeferredRegister's during its registry event). */
    public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    @Override
    public V getValue(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    /** The vanilla objects declared as public static fields of the holder class, then the registered ones. */
    @SuppressWarnings("unchecked")
    Collection<V> withVanilla(Class<?> holder, Class<?> type) {
        Set<V> all = new LinkedHashSet<>();
        for (Field field : holder.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && type.isInstance(field.get(null))) all.add((V) field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        all.addAll(byId.values());
        return Collections.unmodifiableCollection(all);
    }

    /**
     * For a registry with a registry key: the tags found as data/<ns>/tags/<folder>/<path>.json
     * in the classpath directories and jars.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ITagManager<V> tags() {
        // In Forge, a vanilla registry's tag manager holds the tags bound from the loaded data.
        // This stub gives null for a registry made without a ResourceKey, as the sound, mob effect
        // and particle registries are. Otherwise it names one tag per matching file path on the
        // classpath, sorted, without reading any file's contents, so an empty tag file still
        // yields its tag.
        if (!(key instanceof ResourceKey<?> registryKey)) return null;
        String kind = registryKey.m_135782_().m_135815_();
        String folder = switch (kind) {
            case "item", "block", "entity_type", "fluid", "game_event" -> kind + "s";
            default -> kind;
        };
        Pattern pattern = Pattern.compile("data/([^/]+)/tags/" + folder + "/(.+)\\.json");
        return () -> {
            TreeSet<String> found = new TreeSet<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path root = Path.of(entry);
                try {
                    if (Files.isDirectory(root)) {
                        try (Stream<Path> files = Files.walk(root)) {
                            files.forEach(f -> found.add(root.relativize(f).toString().replace('\\', '/')));
                        }
                    } else if (Files.isRegularFile(root)) {
                        try (ZipFile zip = new ZipFile(root.toFile())) {
                            zip.stream().forEach(e -> found.add(e.getName()));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            List<TagKey<V>> tags = new ArrayList<>();
            for (String name : found) {
                Matcher m = pattern.matcher(name);
                if (m.matches()) tags.add(TagKey.m_203882_((ResourceKey<? extends Registry<V>>) registryKey,
                        new ResourceLocation(m.group(1), m.group(2))));
            }
            return tags.stream();
        };
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + name + "]";
    }
}
