/*
 * Checks that booting registers the silence event and an event for every built-in track, and
 * writes a config file whose enabled tracks are the default ones, the menu tracks.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.Launcher;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupTest {
    @Test
    void registersTheSoundEventsThenCreatesTheConfig(@TempDir Path dir) {
        Launcher.boot(dir);
        assertTrue(class_7923.field_41172.method_10223(class_2960.method_12829("menutunes:silence")).isPresent());
        for (BuiltinTracks.TrackInfo t : BuiltinTracks.ALL_TRACKS) {
            assertTrue(class_7923.field_41172.method_10223(class_2960.method_12829(t.id)).isPresent(), t.id);
        }
        // The file is checked before this test calls getInstance, so boot itself must have loaded
        // and saved the config.
        assertTrue(Files.exists(dir.resolve("config/menutunes.json")));
        assertEquals(BuiltinTracks.getDefaultEnabled(), MenuTunesConfig.getInstance().enabledTracks);
    }
}
