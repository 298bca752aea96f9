/*
 * Runs the game with a resource pack that replaces the menu music event and checks how
 * ResourcePackTrackSync turns it into tracks: one per listed sound, played from a cached copy,
 * switched from the config screen, and dropped when the pack leaves options.txt. All steps share
 * one game directory and one config, so their order matters; later steps rewrite options.txt and
 * rely on waitForSync to pick the change up.
 */
package com.example.menutunes;

import static com.example.menutunes.TestGame.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;
import com.example.menutunes.modmenu.ModMenuIntegration;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_11909;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcePackTest {
    /**
     * Replaces music.menu with two sounds, one given as a plain string and one as an object with a
     * name.
     */
    private static final String SOUNDS_JSON =
            "{\"music.menu\": {\"replace\": true, \"sounds\": [\"music/menu/calm_night\", {\"name\": \"music/menu/dawn-2\"}]}}";

    @TempDir
    static Path dir;

    private static List<String> trackIds(MenuTunesConfig config) {
        List<String> ids = new ArrayList<>();
        for (MenuTunesConfig.ResourcePackTrack t : config.resourcePackTracks) ids.add(t.id);
        return ids;
    }

    private static void waitForSync() throws InterruptedException {
        // Waits 2.1 seconds before syncing, so each assert after it sees the track list rebuilt
        // from the current options.txt and config.
        Thread.sleep(2100);
        ResourcePackTrackSync.ensureSynced();
    }

    @Test
    void aPackFolderOrZipGivesATrackPerSoundThatPlaysFromTheCacheAndGoesWithThePack() throws Exception {
        Path pack = dir.resolve("resourcepacks/Tunes_2x");
        Files.createDirectories(pack.resolve("assets/minecraft"));
        Files.writeString(pack.resolve("assets/minecraft/sounds.json"), SOUNDS_JSON);
        TestGame.tone(pack.resolve("assets/minecraft/sounds/music/menu"), "calm_night.ogg");
        TestGame.tone(pack.resolve("assets/minecraft/sounds/music/menu"), "dawn-2.ogg");
        class_310 client = TestGame.start(dir, "resourcePacks:[\"vanilla\",\"file/Tunes_2x\"]");
        MenuTunesConfig config = MenuTunesConfig.getInstance();

        ResourcePackTrackSync.ensureSynced();
        // The id holds the namespace and event path (minecraft, music_menu), the sound's file name
        // and its index in the list; dawn-2 at index 1 becomes dawn_2_1.
        String night = "menutunes:rp/minecraft_music_menu/calm_night_0";
        assertEquals(List.of(night, "menutunes:rp/minecraft_music_menu/dawn_2_1"), trackIds(config));
        // The name starts with the pack name up to its underscore in brackets, then the file name
        // in title case.
        assertEquals("[Tunes] Calm Night", config.resourcePackTracks.get(0).displayName);
        // New pack tracks start off, so this one is switched on by hand in both lists.
        assertFalse(config.enabledTracks.contains(night));

        config.enabledTracks = new ArrayList<>(List.of(night));
        config.extraResourceTrackIds.add(night);
        ticks(client, 1);
        assertTrue(FileMusicPlayer.isPlaying());
        // The sound plays from a copy under pack-cache, named from the namespace and sound path,
        // not from the pack folder.
        assertEquals(dir.resolve("config/menutunes/pack-cache/minecraft/music_menu_calm_night.ogg").toString(),
                FileMusicPlayer.getActiveSourcePath());
        assertEquals("[Tunes] Calm Night", ResourcePackTrackSync.getActiveDisplayName(config, night));

        // On the config screen, a click on the disc of the other pack track plays it and keeps it
        // on; None and All switch the pack tracks too.
        String dawn = "menutunes:rp/minecraft_music_menu/dawn_2_1";
        ModMenuIntegration.ConfigScreen screen = new ModMenuIntegration.ConfigScreen(client.field_1755);
        client.method_1507(screen);
        // After scrolling down, the click's y is the middle of row 20 (after 19 built-ins and the
        // first pack track) minus 232, the scroll offset this test expects; x 25 hits the disc.
        screen.method_25401(100, 100, 0, -10);
        screen.method_25402(new class_11909(25, 56 + 20 * 20 + 10 - 232), false);
        ticks(client, 1);
        assertEquals(dawn, FileMusicPlayer.getActiveTrackId());
        // After a sync the clicked track still plays and stays enabled.
        waitForSync();
        assertEquals(dawn, FileMusicPlayer.getActiveTrackId());
        assertTrue(config.enabledTracks.contains(dawn));
        // On the bottom row, x 80 is None and x 36 is All, as in ConfigScreenTest; both also
        // switch the pack tracks.
        screen.method_25402(new class_11909(80, 284), false);
        waitForSync();
        assertEquals(List.of(), config.enabledTracks);
        screen.method_25402(new class_11909(36, 284), false);
        waitForSync();
        assertTrue(config.enabledTracks.containsAll(List.of(night, dawn)));

        Files.createDirectories(dir.resolve("resourcepacks"));
        // The zip holds only sounds.json and no .ogg files, yet its sounds are still listed as
        // tracks.
        try (OutputStream out = Files.newOutputStream(dir.resolve("resourcepacks/Zipped.zip"));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/minecraft/sounds.json"));
            zip.write(SOUNDS_JSON.getBytes());
        }
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"file/Zipped.zip\"]\n");
        waitForSync();
        // Index 1 is the dawn-2 track, now named after the zip file without its extension.
        assertEquals("[Zipped] Dawn 2", config.resourcePackTracks.get(1).displayName);

        // With only vanilla left, every pack track is removed and its id taken out of
        // enabledTracks.
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\"]\n");
        waitForSync();
        assertEquals(List.of(), trackIds(config));
        assertFalse(config.enabledTracks.contains(night));

        // A pack that only replaces the game's menu music files gives one pool track.
        TestGame.tone(dir.resolve("resourcepacks/OggOnly/assets/minecraft/sounds/music/menu"), "menu2.ogg");
        // This pack has one replacement music file and no sounds.json, so it yields a single pool
        // track with no index, named Menu Music.
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/OggOnly\"]\n");
        waitForSync();
        assertEquals(List.of("menutunes:rp/minecraft_music_menu"), trackIds(config));
        assertEquals("[OggOnly] Menu Music", config.resourcePackTracks.get(0).displayName);
    }
}
