/*
 * Checks when the mod's file player runs around a world: it stops once a class_638 is passed to
 * method_1481 and the screen is closed, the client then chooses the game's music.game, playing
 * resumes at once on return to the title screen, and method_1490 stops it.
 */
package com.example.menutunes;

import static com.example.menutunes.TestGame.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.TitleScreen;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldTest {
    @TempDir
    static Path dir;

    @Test
    void joiningLeavesMusicToTheGameLeavingPlaysAtOnceAndQuittingStops() throws Exception {
        class_310 client = TestGame.start(dir);
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        Path ogg = TestGame.tone(dir.resolve("config/menutunes/sounds"), "a.ogg");
        config.customTracks.add(new MenuTunesConfig.CustomTrack("menutunes:custom_a", "a", ogg.toString()));
        config.enabledTracks = new ArrayList<>(List.of("menutunes:custom_a"));
        ticks(client, 1);
        assertTrue(FileMusicPlayer.isPlaying());

        // With a world set and no screen open, the player stops at once and stays stopped over the
        // following ticks.
        client.method_1481(new class_638());
        client.method_1507(null);
        assertFalse(FileMusicPlayer.isPlaying());
        ticks(client, 5);
        assertFalse(FileMusicPlayer.isPlaying());
        // The music the client chooses now is the game's music.game rather than a mod track.
        assertEquals("minecraft:music.game", client.method_1544().comp_5124().comp_349().comp_3319().toString());

        client.method_1481(null);
        client.method_1507(new TitleScreen());
        // One tick after the title screen is back is enough for the track to play again, with no
        // gap.
        ticks(client, 1);
        assertTrue(FileMusicPlayer.isPlaying());

        client.method_1490();
        assertFalse(FileMusicPlayer.isPlaying());
    }
}
