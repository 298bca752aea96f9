// Stand-in for Fabric Loader's FabricLoader (not the real loader): knows the game folder, the
// config folder and the mods found on the class path (each fabric.mod.json), and creates their
// entrypoints. The stand-in host (net.fabricmc.loader.impl.Launcher) starts it.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static FabricLoader instance;

    private volatile Path gameDir;
    /** Each mod's fabric.mod.json, in class-path order. */
    private final List<JsonObject> mods = new ArrayList<>();
    /** Entrypoint objects by class name, so each is created once. */
    private final Map<String, Object> entrypointObjects = new HashMap<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** The loader, once the host has started it. */
    public static FabricLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FabricLoader is not started (call Launcher.boot first)");
        }
        return instance;
    }

    /**
     * Host: starts the loader on the given game folder, reading every fabric.mod.json on the class
     * path. Called again, it only moves the game folder.
     */
    public static synchronized FabricLoader start(Path gameDir) {
        Path dir = gameDir.toAbsolutePath().normalize();
        if (instance != null) {
            instance.gameDir = dir;
            return instance;
        }
        FabricLoader loader = new FabricLoader(dir);
        loader.readMods();
        instance = loader;
        return loader;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** The game folder's config folder, created when missing. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** Host: the ids of the mods found, in class-path order. */
    public List<String> getModIds() {
        List<String> ids = new ArrayList<>();
        for (JsonObject mod : mods) {
            ids.add(mod.get("id").getAsString());
        }
        return ids;
    }

    /** Host: the mixin config names every mod lists under "mixins". */
    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods) {
            configs.addAll(strings(mod.get("mixins")));
        }
        return configs;
    }

    /**
     * Host: the objects of every mod's entrypoints under the given key, each class loaded through
     * the system class loader (so the game's classes it uses carry the mixins) and created once.
     */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null) {
                continue;
            }
            for (String className : strings(entrypoints.get(key))) {
                Object object = entrypointObjects.get(className);
                if (object == null) {
                    object = create(className);
                    entrypointObjects.put(className, object);
                }
                result.add(type.cast(object));
            }
        }
        return result;
    }

    private static Object create(String className) {
        try {
            Class<?> c = Class.forName(className, true, ClassLoader.getSystemClassLoader());
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private void readMods() {
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            for (URL url : Collections.list(urls)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
    }

    /** A JSON array of strings as a list; missing means empty. */
    private static List<String> strings(JsonElement element) {
        List<String> list = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement e : array) {
                list.add(e.getAsString());
            }
        }
        return list;
    }
}
