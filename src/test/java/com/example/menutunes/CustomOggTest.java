/*
 * Checks that two custom .ogg tracks play through FileMusicPlayer in SEQUENTIAL mode: the first
 * pick with its gain and shown duration, then the switch to the second once the first ends. The
 * static temp folder is the game directory that TestGame.start boots.
 */
package com.example.menutunes;

import static com.example.menutunes.TestGame.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomOggTest {
    @TempDir
    static Path dir;

    @Test
    void anOggPlaysAtTheMusicVolumeTimesTheModVolumeThenTheNextFollows() throws Exception {
        // The option sets the game's music volume to 0.5, which the gain check below multiplies by
        // the config's default volume of 80 percent.
        class_310 client = TestGame.start(dir, "soundCategory_music:0.5");
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        Path sounds = dir.resolve("config/menutunes/sounds");
        config.customTracks.add(new MenuTunesConfig.CustomTrack("menutunes:custom_a", "a", TestGame.tone(sounds, "a.ogg").toString()));
        config.customTracks.add(new MenuTunesConfig.CustomTrack("menutunes:custom_b", "b", TestGame.tone(sounds, "b.ogg").toString()));
        config.playMode = MenuTunesConfig.PlayMode.SEQUENTIAL;
        // The list names b first, yet custom_a is expected to play first, so the sequential order
        // is not taken from enabledTracks.
        config.enabledTracks = new ArrayList<>(List.of("menutunes:custom_b", "menutunes:custom_a"));

        ticks(client, 2);
        assertTrue(FileMusicPlayer.isPlaying());
        assertEquals("menutunes:custom_a", FileMusicPlayer.getActiveTrackId());
        // 0.5 * 0.8 = 0.4: the music option times a volume of 80 out of 100.
        assertEquals(0.5f * 0.8f, FileMusicPlayer.getLastAppliedGain(), 1e-4);
        assertEquals(1, MusicPicker.getDisplayDurationSec());

        // Ticks every 50 ms for up to 8 seconds, so the one-second tone can end and the next pick
        // start; the asserts after the loop fail if custom_b never became active.
        long until = System.currentTimeMillis() + 8000;
        while (!"menutunes:custom_b".equals(FileMusicPlayer.getActiveTrackId()) && System.currentTimeMillis() < until) {
            client.tick();
            Thread.sleep(50);
        }
        assertEquals("menutunes:custom_b", FileMusicPlayer.getActiveTrackId());
        assertTrue(FileMusicPlayer.isPlaying());
    }
}
