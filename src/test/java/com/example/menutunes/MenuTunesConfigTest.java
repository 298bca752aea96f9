/*
 * Checks that settings written by save come back through load, and that an unparseable file gives
 * the defaults. Launcher.boot puts the loader's config folder under the temp directory.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTunesConfigTest {
    @Test
    void savedSettingsLoadBackAndABrokenFileGivesDefaults(@TempDir Path dir) throws Exception {
        Launcher.boot(dir);
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        config.gapSec = 45;
        config.selectedTrack = "menutunes:calm1";
        config.customTracks.add(new MenuTunesConfig.CustomTrack("menutunes:custom_a", "A", "/tmp/a.ogg"));
        // load replaces the singleton, so getInstance afterwards returns the object read from the
        // file rather than config.
        config.save();

        MenuTunesConfig.load();
        MenuTunesConfig loaded = MenuTunesConfig.getInstance();
        assertEquals(MenuTunesConfig.PlayMode.SINGLE, loaded.playMode);
        assertEquals(45, loaded.gapSec);
        assertEquals("menutunes:calm1", loaded.selectedTrack);
        assertEquals("/tmp/a.ogg", loaded.customTracks.get(0).filePath);

        // Gson cannot parse this text, so load logs the error, falls back to a new config with
        // gapSec 30 and no custom tracks, and writes that back.
        Files.writeString(dir.resolve("config/menutunes.json"), "{ not json");
        MenuTunesConfig.load();
        assertEquals(30, MenuTunesConfig.getInstance().gapSec);
        assertEquals(List.of(), MenuTunesConfig.getInstance().customTracks);
    }
}
