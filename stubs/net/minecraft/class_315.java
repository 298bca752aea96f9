// Stand-in for the game's options (not the real game): the few settings read from options.txt.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads only three settings from options.txt: the pause-on-lost-focus flag, the resource pack list
 * and per-category volumes, clamped to 0..1. Settings that are missing or cannot be parsed keep
 * their defaults, and all other keys are ignored.
 */
public class class_315 {
    public boolean field_1837 = true;
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);
    private final List<String> resourcePacks = new ArrayList<>();

    /** Reads optionsFile ("key:value" lines); a missing or unreadable file leaves the defaults. */
    public class_315(Path optionsFile) {
        List<String> lines;
        try {
            lines = Files.exists(optionsFile) ? Files.readAllLines(optionsFile, StandardCharsets.UTF_8) : List.of();
        } catch (IOException e) {
            System.out.println("Could not read " + optionsFile + ": " + e.getMessage());
            lines = List.of();
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            readOption(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }

    private void readOption(String key, String value) {
        if (key.equals("pauseOnLostFocus")) {
            field_1837 = Boolean.parseBoolean(value);
        } else if (key.equals("resourcePacks")) {
            try {
                JsonElement parsed = JsonParser.parseString(value);
                if (parsed.isJsonArray()) {
                    for (JsonElement element : parsed.getAsJsonArray()) {
                        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                            resourcePacks.add(element.getAsString());
                        }
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Ignoring bad resourcePacks option: " + value);
            }
        } else if (key.startsWith("soundCategory_")) {
            for (class_3419 category : class_3419.values()) {
                if (key.equals("soundCategory_" + category.getOptionName())) {
                    try {
                        volumes.put(category, Math.max(0f, Math.min(1f, Float.parseFloat(value))));
                    } catch (NumberFormatException e) {
                        System.out.println("Ignoring bad volume option " + key + ": " + value);
                    }
                }
            }
        }
    }

    /** The volume (0..1) of a sound category; 1.0 when options.txt does not set it. */
    public float method_71978(class_3419 category) {
        return volumes.getOrDefault(category, 1.0f);
    }

    /** The enabled resource pack ids, in options.txt order (lowest priority first). */
    public List<String> getResourcePacks() {
        // Returns a copy, unlike the game's options, where the resource pack list is a public
        // mutable field.
        return List.copyOf(resourcePacks);
    }
}
