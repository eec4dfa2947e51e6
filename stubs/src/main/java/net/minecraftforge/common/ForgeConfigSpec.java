// Stand-in for the host's net.minecraftforge.common.ForgeConfigSpec: only the members that the mod calls.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A config spec: values with their path, default, range and current value, saved to and read from
 * a small TOML file ([section] tables, "#" comments, key = value). Values out of range are clamped
 * on load, values of a wrong type fall back to their default.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
    }

    /** The comment of a pushed section, as Forge keeps it (values have none here). */
    public String getLevelComment(List<String> path) {
        return levelComments.get(path);
    }

    /** The spec of the value at the path (its comment, as Forge keeps it), or null for a path that names no value. */
    @SuppressWarnings("unchecked")
    public <T> T get(List<String> path) {
        for (ConfigValue<?> value : values) if (value.path.equals(path)) return (T) new ValueSpec(value.comment);
        return null;
    }

    /** Writes the current values to the loaded file; nothing happens before a load. */
    public void save() {
        if (file == null) return;
        Map<List<String>, List<ConfigValue<?>>> tables = new LinkedHashMap<>();
        for (ConfigValue<?> value : values)
            tables.computeIfAbsent(value.path.subList(0, value.path.size() - 1), k -> new ArrayList<>()).add(value);
        StringBuilder out = new StringBuilder();
        tables.forEach((table, entries) -> {
            if (!table.isEmpty()) {
                comment(out, levelComments.get(table), "");
                out.append('[').append(String.join(".", table)).append("]\n");
            }
            for (ConfigValue<?> value : entries) {
                comment(out, value.comment, "\t");
                out.append('\t').append(value.path.get(value.path.size() - 1)).append(" = ").append(toToml(value.value)).append('\n');
            }
            out.append('\n');
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: reads the file (if present), corrects the values, and writes it back. */
    public void load(Path path) {
        file = path;
        Map<String, Object> read = new HashMap<>();
        try {
            if (Files.exists(path)) {
                String table = "";
                for (String raw : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[")) {
                        table = line.substring(1, line.indexOf(']')).strip() + ".";
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq > 0) read.put(table + line.substring(0, eq).strip(), parse(line.substring(eq + 1).strip()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> value : values) {
            Object stored = read.get(String.join(".", value.path));
            if (stored != null) value.value = value.correct(stored);
        }
        save();
    }

    private static void comment(StringBuilder out, String comment, String indent) {
        if (comment == null) return;
        for (String line : comment.split("\n")) out.append(indent).append('#').append(line).append('\n');
    }

    private static String toToml(Object value) {
        if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object element : list) parts.add(toToml(element));
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(value);
    }

    /**
     * Reads only one-line values: true or false, bare decimal numbers without underscores or hex,
     * double-quoted strings with only the \" and \\ escapes, and flat arrays of these; unlike
     * TOML, single-quoted strings stay raw text and a trailing # comment joins the value, so x = 5
     * # note reads as the string "5 # note" and a number entry falls back to its default.
     */
    private static Object parse(String text) {
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        if (text.startsWith("\"")) return text.substring(1, text.lastIndexOf('"')).replace("\\\"", "\"").replace("\\\\", "\\");
        if (text.startsWith("[")) {
            List<Object> list = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            boolean quoted = false;
            String body = text.substring(1, text.lastIndexOf(']'));
            for (int i = 0; i < body.length(); i++) {
                char c = body.charAt(i);
                if (c == '\\' && quoted && i + 1 < body.length()) current.append(c).append(body.charAt(++i));
                else if (c == '"') { quoted = !quoted; current.append(c); }
                else if (c == ',' && !quoted) { if (!current.toString().isBlank()) list.add(parse(current.toString().strip())); current.setLength(0); }
                else current.append(c);
            }
            if (!current.toString().isBlank()) list.add(parse(current.toString().strip()));
            return list;
        }
        try {
            return text.matches("[-+]?\\d+") ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new HashMap<>();
        private String pendingComment;

        /** Comments add up until the next push or define takes them. */
        public Builder comment(String... comment) {
            pendingComment = pendingComment == null ? String.join("\n", comment) : pendingComment + "\n" + String.join("\n", comment);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (pendingComment != null) levelComments.put(List.copyOf(currentPath), pendingComment);
            pendingComment = null;
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, take(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            // Always writes "Range: min ~ max"; Forge writes "> min" for an int range whose max is
            // Integer.MAX_VALUE and "< max" when its min is Integer.MIN_VALUE.
            return add(new IntValue(path(path), defaultValue, min, max, take("Range: " + min + " ~ " + max)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max, take("Range: " + min + " ~ " + max)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                       Predicate<Object> elementValidator) {
            return add(new ListValue<T>(path(path), defaultValue, elementValidator, take(null)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(levelComments));
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private String take(String extra) {
            String comment = pendingComment == null ? extra : extra == null ? pendingComment : pendingComment + "\n" + extra;
            pendingComment = null;
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** A value's spec: its comment lines joined with newlines, with the "Range: min ~ max" line of defineInRange last. */
    public static class ValueSpec {
        private final String comment;

        ValueSpec(String comment) {
            this.comment = comment;
        }

        public String getComment() {
            return comment;
        }
    }

    /** One config entry: path, comment, default and current value. */
    public static class ConfigValue<T> {
        final List<String> path;
        final String comment;
        private final T defaultValue;
        Object value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) value;
        }

        public void set(T newValue) {
            value = newValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The stored value as this entry's type, or the default when it does not fit. */
        Object correct(Object stored) {
            return defaultValue.getClass().isInstance(stored) ? stored : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object stored) {
            return stored instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                    ? (int) Math.max(min, Math.min(max, n.longValue())) : getDefault();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object stored) {
            return stored instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : getDefault();
        }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator, String comment) {
            super(path, defaultValue, comment);
            this.elementValidator = elementValidator;
        }

        @Override
        Object correct(Object stored) {
            if (!(stored instanceof List<?> list)) return getDefault();
            return list.stream().filter(elementValidator).toList();
        }
    }
}
