package com.example.menutunes;

import static com.example.menutunes.TestGame.current;
import static com.example.menutunes.TestGame.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5195;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuMusicTest {
    @TempDir
    static Path dir;

    @Test
    void menuMusicIsHeldBackThenTheModesPlayThroughTheMusicManager() throws Exception {
        class_310 client = TestGame.start(dir);
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        config.playMode = MenuTunesConfig.PlayMode.SEQUENTIAL;
        config.enabledTracks = new ArrayList<>();

        // With nothing to pick, the game's menu music comes up as silence.
        ticks(client, 101);
        assertEquals("menutunes:silence", current(client));

        // The first pick starts at once, and the game's menu music does not replace it.
        config.enabledTracks = new ArrayList<>(List.of("menutunes:menu3", "menutunes:menu1"));
        ticks(client, 1);
        assertEquals("menutunes:menu1", current(client));
        ticks(client, 700);
        assertEquals("menutunes:menu1", current(client));
        // While it runs, the game's stop of that music is held off.
        client.getMusicManager().method_50025(new class_5195(
                class_7923.field_41172.method_10223(class_2960.method_12829("menutunes:menu1")).orElseThrow(), 20, 600, true));
        assertEquals("menutunes:menu1", current(client));

        // Next moves on in order, and in SINGLE it plays the selected track.
        MusicPicker.skipToNext(config);
        ticks(client, 1);
        assertEquals("menutunes:menu3", current(client));
        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        config.selectedTrack = "menutunes:menu1";
        MusicPicker.skipToNext(config);
        ticks(client, 1);
        assertEquals("menutunes:menu1", current(client));

        // Once a track is over, the next one waits for the gap.
        MusicPicker.clear();
        class_5195 next = client.method_1544();
        assertEquals(config.gapSec * 20, next.comp_4359());
        assertFalse(next.comp_4361());
        assertTrue(MusicPicker.getDisplayPicked() == null);
    }
}
