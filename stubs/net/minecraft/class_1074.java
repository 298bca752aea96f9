// Stand-in for the game's translation helper (not the real game): English strings read from every
// loaded mod's assets/<modid>/lang/en_us.json on the class path, falling back to the key.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Translates a key using the en_us.json strings of every loaded mod found on the class path;
 * unlike the game, which uses the selected language and resource packs, other languages are never
 * read.
 */
public final class class_1074 {
    private static Map<String, String> strings;

    private class_1074() {
    }

    public static String method_4662(String key, Object... args) {
        String text = strings().getOrDefault(key, key);
        if (args.length == 0) return text;
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            // A bad format gives the unformatted text here, where the game's helper prefixes it
            // with a format-error note.
            return text;
        }
    }

    private static synchronized Map<String, String> strings() {
        if (strings != null) return strings;
        Map<String, String> map = new HashMap<>();
        List<String> modIds;
        try {
            modIds = FabricLoader.getInstance().getModIds();
        } catch (RuntimeException e) {
            return map; // loader not ready yet: try again next time
        }
        ClassLoader loader = class_1074.class.getClassLoader();
        for (String id : modIds) {
            try {
                Enumeration<URL> urls = loader.getResources("assets/" + id + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("Could not read the language file of " + id + ": " + e);
            }
        }
        if (!modIds.isEmpty()) strings = map;
        return map;
    }
}
