// Stand-in for the host's net.minecraft.nbt.CompoundTag: only the members that the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A map of named values. Numbers keep their Java type (Byte, Integer, Long, Float, Double),
 * booleans are bytes, UUIDs are int[4], nested compounds are CompoundTags. Missing keys read
 * as 0, "", false or an empty compound, as the game does.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The NBT type id of a stored value: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 10 compound, 11 int array. */
    private static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof CompoundTag) return 10;
        if (value instanceof int[]) return 11;
        return 0;
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    /** contains */
    public boolean m_128441_(String key) { return values.containsKey(key); }

    /** contains with a type id; 99 accepts any number. */
    public boolean m_128425_(String key, int type) {
        int actual = typeOf(values.get(key));
        return actual == type || type == 99 && actual >= 1 && actual <= 6;
    }

    /** isEmpty */
    public boolean m_128456_() { return values.isEmpty(); }

    /** remove */
    public void m_128473_(String key) { values.remove(key); }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        values.put(key, tag);
        return tag;
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    /** putInt */
    public void m_128405_(String key, int value) { values.put(key, value); }

    /** putLong */
    public void m_128356_(String key, long value) { values.put(key, value); }

    /** putDouble */
    public void m_128347_(String key, double value) { values.put(key, value); }

    /** putString */
    public void m_128359_(String key, String value) { values.put(key, value); }

    /** putUUID */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        values.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }

    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }

    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** getString */
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

    /** getCompound: the stored compound itself, or a new detached empty one. */
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** hasUUID */
    public boolean m_128403_(String key) { return values.get(key) instanceof int[] a && a.length == 4; }

    /** getUUID */
    public UUID m_128342_(String key) {
        int[] a = values.get(key) instanceof int[] array && array.length == 4 ? array : new int[4];
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** copy: a deep copy. */
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.m_6426_() : v instanceof int[] a ? a.clone() : v));
        return copy;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof CompoundTag other) || !values.keySet().equals(other.values.keySet())) return false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            Object w = other.values.get(e.getKey());
            if (v instanceof int[] a ? !(w instanceof int[] b && java.util.Arrays.equals(a, b)) : !v.equals(w)) return false;
        }
        return true;
    }

    @Override public int hashCode() { return values.keySet().hashCode(); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        values.forEach((k, v) -> out.append(out.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof int[] a ? java.util.Arrays.toString(a) : v instanceof String s ? '"' + s + '"' : v));
        return out.append('}').toString();
    }
}
