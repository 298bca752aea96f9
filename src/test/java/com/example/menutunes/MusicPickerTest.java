/*
 * Tests MusicPicker's choice of the next track in each play mode on a plain MenuTunesConfig,
 * without starting the game. MusicPicker keeps static state between calls (the running pick, the
 * shuffle bag, the sequential position and two one-shot flags), so each test first resets all of
 * it. A pick counts as running until clear is called, which pickEnded does after each pick.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MusicPickerTest {
    /**
     * A new config, so enabled is true and playMode is RANDOM unless a test changes them.
     */
    private final MenuTunesConfig config = new MenuTunesConfig();

    @BeforeEach
    void reset() {
        // Each piece of static state is reset, since what an earlier test left would change which
        // track comes next.
        MusicPicker.clear();
        MusicPicker.resetShuffleBag();
        MusicPicker.resetSequential();
        MusicPicker.consumeForceImmediate();
        MusicPicker.consumeImmediateNext();
    }

    /** Picks n tracks, forgetting each as if it had ended. */
    private List<String> pickEnded(int n) {
        List<String> picks = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // String.valueOf turns a null pick into "null", so the list can still be compared.
            picks.add(String.valueOf(MusicPicker.pick(config)));
            MusicPicker.clear();
        }
        return picks;
    }

    @Test
    void randomPlaysEachEnabledTrackOnceARound() {
        config.enabledTracks = new ArrayList<>(List.of("menutunes:menu1", "menutunes:calm1", "menutunes:hal2"));
        List<String> picks = pickEnded(6);
        // Six picks over three tracks: each group of three must hold every enabled track once, in
        // any shuffle order.
        assertEquals(Set.copyOf(config.enabledTracks), new HashSet<>(picks.subList(0, 3)));
        assertEquals(Set.copyOf(config.enabledTracks), new HashSet<>(picks.subList(3, 6)));
    }

    @Test
    void sequentialGoesInBuiltInOrderThenCustomAndWraps() {
        config.playMode = MenuTunesConfig.PlayMode.SEQUENTIAL;
        config.customTracks.add(new MenuTunesConfig.CustomTrack("minecraft:music.game", "Game"));
        config.enabledTracks = new ArrayList<>(List.of("minecraft:music.game", "menutunes:calm1", "menutunes:menu2"));
        // menu2 comes before calm1 as in ALL_TRACKS though enabledTracks lists them the other way
        // round; the custom track follows the built-ins, and the fourth pick wraps back to menu2.
        assertEquals(List.of("menutunes:menu2", "menutunes:calm1", "minecraft:music.game", "menutunes:menu2"), pickEnded(4));
    }

    @Test
    void singlePlaysTheSelectedTrackElseTheFirstEnabled() {
        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        config.enabledTracks = new ArrayList<>(List.of("menutunes:menu1", "menutunes:calm1"));
        config.selectedTrack = "menutunes:calm1";
        assertEquals(List.of("menutunes:calm1", "menutunes:calm1"), pickEnded(2));
        // hal1 is not enabled, so SINGLE falls back to the first enabled track, menu1.
        config.selectedTrack = "menutunes:hal1";
        assertEquals("menutunes:menu1", pickEnded(1).get(0));
    }

    @Test
    void aRunningPickHoldsBackTheNextUntilItIsDisabled() {
        config.enabledTracks = new ArrayList<>(List.of("menutunes:menu1", "menutunes:calm1"));
        String first = String.valueOf(MusicPicker.pick(config));
        // The first pick is still running, so a second call gives null; once that track is no
        // longer enabled it stops holding the next one back.
        assertNull(MusicPicker.pick(config));
        config.enabledTracks.remove(first);
        assertNotNull(MusicPicker.pick(config));
    }

    @Test
    void nothingIsPickedWhenOffOrEmpty() {
        config.enabledTracks = new ArrayList<>();
        assertNull(MusicPicker.pick(config));
        config.enabledTracks.add("menutunes:menu1");
        config.enabled = false;
        assertNull(MusicPicker.pick(config));
    }

    @Test
    void skipRestartsTheSelectionInSingleAndAdvancesOtherwise() {
        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        config.enabledTracks = new ArrayList<>(List.of("menutunes:menu1", "menutunes:calm1"));
        config.selectedTrack = "menutunes:calm1";
        MusicPicker.pick(config);
        MusicPicker.skipToNext(config);
        // In SINGLE, skip sets the force-immediate flag, and the next pick is the selected track
        // again.
        assertTrue(MusicPicker.hasForceImmediate());
        assertEquals("menutunes:calm1", String.valueOf(MusicPicker.pick(config)));
        assertEquals("menutunes:calm1", String.valueOf(MusicPicker.getDisplayPicked()));

        config.playMode = MenuTunesConfig.PlayMode.SEQUENTIAL;
        // The flag is consumed first so the asserts below see only what this skip sets; outside
        // SINGLE, skip sets immediate-next instead.
        MusicPicker.consumeForceImmediate();
        MusicPicker.skipToNext(config);
        assertFalse(MusicPicker.hasForceImmediate());
        assertTrue(MusicPicker.consumeImmediateNext());
    }
}
