// Stand-in for the host's net.minecraft.util.GsonHelper: only the members that the mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement member(JsonObject json, String name, String kind) {
        JsonElement element = json.get(name);
        if (element == null) throw new JsonSyntaxException("Missing " + name + ", expected to find a " + kind);
        return element;
    }

    private static JsonElement primitive(JsonObject json, String name, String kind) {
        JsonElement element = member(json, name, kind);
        if (!element.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + name + " to be a " + kind);
        return element;
    }

    /** getAsString */
    public static String m_13906_(JsonObject json, String name) { return primitive(json, name, "string").getAsString(); }

    /** getAsBoolean */
    public static boolean m_13912_(JsonObject json, String name) {
        JsonElement element = primitive(json, name, "Boolean");
        // Rejects a string primitive such as "true", which the game's helper accepts because it
        // checks only for a primitive before Gson's getAsBoolean.
        if (!element.getAsJsonPrimitive().isBoolean()) throw new JsonSyntaxException("Expected " + name + " to be a Boolean");
        return element.getAsBoolean();
    }

    /** getAsDouble */
    public static double m_144784_(JsonObject json, String name) {
        JsonElement element = primitive(json, name, "Double");
        if (!element.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a Double");
        return element.getAsDouble();
    }

    /** getAsDouble with a default for a missing member */
    public static double m_144742_(JsonObject json, String name, double fallback) {
        return json.has(name) ? m_144784_(json, name) : fallback;
    }

    /** getAsJsonArray */
    public static JsonArray m_13933_(JsonObject json, String name) {
        JsonElement element = member(json, name, "JsonArray");
        if (!element.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray");
        return element.getAsJsonArray();
    }
}
