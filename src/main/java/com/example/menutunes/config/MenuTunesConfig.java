package com.example.menutunes.config;

import com.example.menutunes.BuiltinTracks;
import com.example.menutunes.MenuTunesLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept as JSON in the loader's config folder.
 */
public class MenuTunesConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static MenuTunesConfig instance;

    public enum PlayMode { RANDOM, SEQUENTIAL, SINGLE }

    public boolean enabled = true;
    public PlayMode playMode = PlayMode.RANDOM;
    /** Percent of the game's music volume, 0 to 100. */
    public int volume = 80;
    public int gapSec = 30;
    public List<String> enabledTracks = new ArrayList<>(BuiltinTracks.getDefaultEnabled());
    public List<CustomTrack> customTracks = new ArrayList<>();
    public List<ResourcePackTrack> resourcePackTracks = new ArrayList<>();
    /** Resource pack tracks the user has switched on. */
    public List<String> extraResourceTrackIds = new ArrayList<>();
    /** The track SINGLE mode plays; "" when none. */
    public String selectedTrack = "";

    public static class CustomTrack {
        public String id;
        public String displayName;
        /** A copied .ogg file; null for a track that names a sound event. */
        public String filePath;

        public CustomTrack(String id, String displayName) {
            this(id, displayName, null);
        }

        public CustomTrack(String id, String displayName, String filePath) {
            this.id = id;
            this.displayName = displayName;
            this.filePath = filePath;
        }
    }

    public static class ResourcePackTrack {
        public String id;
        public String displayName;
        public String soundEventId;
        /** The sound file this track plays; null for the whole menu pool. */
        public String soundLocationId;
        public String sourcePackId;
        public boolean dynamic;

        public ResourcePackTrack(String id, String displayName, String soundEventId, String soundLocationId,
                                 String sourcePackId, boolean dynamic) {
            this.id = id;
            this.displayName = displayName;
            this.soundEventId = soundEventId;
            this.soundLocationId = soundLocationId;
            this.sourcePackId = sourcePackId;
            this.dynamic = dynamic;
        }
    }

    public static MenuTunesConfig getInstance() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("menutunes.json");
    }

    /** Reads the file, or keeps the defaults when there is none, and writes the result back. */
    public static synchronized void load() {
        MenuTunesConfig loaded = null;
        Path file = file();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(reader, MenuTunesConfig.class);
            } catch (Exception e) {
                MenuTunesLog.error("Failed to read config: " + file, e);
            }
        }
        instance = loaded != null ? loaded : new MenuTunesConfig();
        instance.save();
    }

    public synchronized void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            MenuTunesLog.error("Failed to save config: " + file, e);
        }
    }
}
