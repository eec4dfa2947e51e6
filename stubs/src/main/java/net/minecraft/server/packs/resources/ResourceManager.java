// Stand-in for the host's net.minecraft.server.packs.resources.ResourceManager: only the members that the mod calls.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** The packs' resources; here, everything under data/ or assets/ on the classpath. */
public interface ResourceManager {
    /** The classpath as the only pack. */
    ResourceManager CLASSPATH = new ResourceManager() { };

    /**
     * Host side: every file {@code <type>/<ns>/<folder>/**<suffix>} on the classpath, keyed by
     * {@code ns:<folder>/<path><suffix>}; the first copy of an id wins.
     */
    default Map<ResourceLocation, URL> listResources(String type, String folder, String suffix) {
        Map<ResourceLocation, URL> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(type);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path base = new File(root.toURI()).toPath();
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            add(found, base.relativize(file).toString().replace(File.separatorChar, '/'), folder, suffix, file.toUri().toURL());
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (entry.getName().startsWith(type + "/")) {
                            add(found, entry.getName().substring(type.length() + 1), folder, suffix,
                                    new URL("jar:" + root.getPath().substring(0, root.getPath().indexOf("!/") + 2) + entry.getName()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list " + type + "/*/" + folder, e);
        }
        return found;
    }

    private static void add(Map<ResourceLocation, URL> found, String relative, String folder, String suffix, URL url) {
        int slash = relative.indexOf('/');
        if (slash < 0 || !relative.endsWith(suffix) || !relative.startsWith(folder + "/", slash + 1)) return;
        ResourceLocation id = ResourceLocation.m_135820_(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
        // Here an id that fails validation is dropped without any message, whereas the game's
        // packs log such a path as invalid before ignoring it.
        if (id != null) found.putIfAbsent(id, url);
    }
}
