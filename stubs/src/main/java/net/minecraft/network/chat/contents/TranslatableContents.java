// Stand-in for the host's net.minecraft.network.chat.contents.TranslatableContents: only the members that the mod calls.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with arguments. It renders through the {@code assets/<ns>/lang/en_us.json}
 * files on the classpath; a key with no entry renders as the key followed by its arguments.
 */
public class TranslatableContents implements ComponentContents {
    private static final Map<String, Map<String, String>> LANG = new HashMap<>();

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() { return key; }

    @Override public String text() {
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        String pattern = lang(key).get(key);
        if (pattern != null) {
            try {
                return String.format(pattern, shown);
            } catch (RuntimeException e) {
                return pattern;
            }
        }
        return shown.length == 0 ? key
                : key + Arrays.stream(shown).map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
    }

    /** The en_us entries of the namespace named by the key's second segment ({@code message.<ns>.name}). */
    private static synchronized Map<String, String> lang(String key) {
        String[] parts = key.split("\\.");
        String namespace = parts.length > 1 ? parts[1] : parts[0];
        return LANG.computeIfAbsent(namespace, ns -> {
            Map<String, String> entries = new HashMap<>();
            try {
                Enumeration<URL> files = TranslatableContents.class.getClassLoader()
                        .getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                            entries.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                // Unreadable language data: keys render as themselves.
            }
            return entries;
        });
    }
}
