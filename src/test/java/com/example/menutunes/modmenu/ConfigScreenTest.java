/*
 * Drives the mod's config screen with clicks at fixed coordinates, key presses, typed text and
 * drawn frames, and checks the config and MusicPicker state each action leaves. The game starts
 * once for the class and each test opens a new screen over the current one, so config changes
 * carry over between tests; one test sets RANDOM back at its end for that reason.
 */
package com.example.menutunes.modmenu;

import static com.example.menutunes.TestGame.current;
import static com.example.menutunes.TestGame.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.BuiltinTracks;
import com.example.menutunes.MusicPicker;
import com.example.menutunes.TestGame;
import com.example.menutunes.config.MenuTunesConfig;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigScreenTest {
    @TempDir
    static Path dir;
    MenuTunesConfig config;
    /**
     * Typed Object so that no game class appears in a field type, as TestGame asks; it is only
     * compared by identity.
     */
    Object parent;
    ModMenuIntegration.ConfigScreen screen;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(dir);
    }

    @BeforeEach
    void open() {
        // The client is fetched through class_310.method_1551 rather than kept in a field.
        class_310 client = class_310.method_1551();
        config = MenuTunesConfig.getInstance();
        parent = client.field_1755;
        // The screen comes from the factory that ModMenuIntegration exposes and is cast to reach
        // its fields such as stMsg and scroll.
        screen = (ModMenuIntegration.ConfigScreen) new ModMenuIntegration().getModConfigScreenFactory().create(client.field_1755);
        client.method_1507(screen);
    }

    void click(double x, double y) {
        screen.method_25402(new class_11909(x, y), false);
    }

    void type(String text) {
        for (char c : text.toCharArray()) screen.charTyped(c);
    }

    /** Draws n frames, as the window does. */
    void frames(int n) {
        BufferedImage image = new BufferedImage(480, 300, BufferedImage.TYPE_INT_ARGB);
        // Draws onto a 480 by 300 image; tests draw frames before they read layout values such as
        // nextX and nextY.
        for (int i = 0; i < n; i++) screen.method_25394(new class_332(image.createGraphics()), 0, 0, 0);
    }

    /** The middle of built-in row i. */
    static double row(int i) {
        // Rows start at y 56 and are 20 high; row(4) is 56 + 80 + 10 = 146, the fifth built-in
        // track, calm1.
        return 56 + i * 20 + 10;
    }

    @Test
    void topControlsAndQuickActionsChangeTheSettings() {
        // y 14 is the on/off toggle and y 34 the mode and gap row; changing the mode also asks for
        // the next track at once.
        click(240, 14);
        assertFalse(config.enabled);
        click(240, 14);
        assertTrue(config.enabled);

        click(240, 34);
        assertEquals(MenuTunesConfig.PlayMode.SEQUENTIAL, config.playMode);
        assertTrue(MusicPicker.consumeImmediateNext());

        // Two backspaces clear the gap field's 30, so typing 45 sets 45; the x is dropped and the
        // 0 makes 450, and after a backspace and another 0 it is 450 again.
        click(340, 34);
        screen.keyPressed(KeyEvent.VK_BACK_SPACE);
        screen.keyPressed(KeyEvent.VK_BACK_SPACE);
        type("45");
        assertEquals(45, config.gapSec);
        type("0x");
        assertEquals(450, config.gapSec);
        screen.keyPressed(KeyEvent.VK_BACK_SPACE);
        type("0");
        assertEquals(450, config.gapSec);

        // On the bottom row, x 80 is None, x 36 is All (every built-in) and x 130 resets to the
        // default tracks, RANDOM and a 30 second gap.
        click(80, 284);
        assertEquals(List.of(), config.enabledTracks);
        click(36, 284);
        assertEquals(BuiltinTracks.ALL_TRACKS.size(), config.enabledTracks.size());
        click(130, 284);
        assertEquals(BuiltinTracks.getDefaultEnabled(), config.enabledTracks);
        assertEquals(MenuTunesConfig.PlayMode.RANDOM, config.playMode);
        assertEquals(30, config.gapSec);
    }

    @Test
    void aRowClickTogglesAndADoubleClickOrDiscClickPlaysIt() {
        // Row 4 is calm1; a second click takes it off again.
        click(100, row(4));
        assertTrue(config.enabledTracks.contains("menutunes:calm1"));
        click(100, row(4));
        assertFalse(config.enabledTracks.contains("menutunes:calm1"));

        // In SINGLE a row click also selects the track: row 5 is calm2.
        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        click(100, row(5));
        assertEquals("menutunes:calm2", config.selectedTrack);

        // true marks a double click, which plays row 6, calm3, and shows its display name.
        screen.method_25402(new class_11909(100, row(6)), true);
        ticks(class_310.method_1551(), 1);
        assertEquals("menutunes:calm3", current(class_310.method_1551()));
        assertEquals("Now playing: Sweden", screen.stMsg);

        // x 25 is the disc of row 7, hal1, which plays on a single click.
        click(25, row(7));
        ticks(class_310.method_1551(), 1);
        assertEquals("menutunes:hal1", current(class_310.method_1551()));
        // Set back so that later tests start in RANDOM.
        config.playMode = MenuTunesConfig.PlayMode.RANDOM;
    }

    @Test
    void theFormAddsAValidSoundEventThatPlaysAndScrollingReachesItsDeleteMark() {
        // x 174 on the bottom row opens the add form; frames are drawn before its fields at y 265
        // are clicked.
        click(174, 284);
        frames(10);
        // The id field is at x 200, the name at x 290 and the add button at x 375; an id with a
        // space and ! is refused, nothing is added and the typed text stays.
        click(200, 265);
        type("Bad Id!");
        click(290, 265);
        type("Tune");
        click(375, 265);
        assertEquals(List.of(), config.customTracks);
        assertEquals("Bad Id!", screen.inpId.method_1882());

        click(200, 265);
        // Seven backspaces clear the seven characters of "Bad Id!" before the valid id is typed.
        for (int i = 0; i < 7; i++) screen.keyPressed(KeyEvent.VK_BACK_SPACE);
        type("minecraft:music.game");
        click(375, 265);
        assertEquals("minecraft:music.game", config.customTracks.get(0).id);
        assertEquals("Added: Tune", screen.stMsg);
        frames(10);

        // With only the new track enabled, a skip and one tick make the music manager play its
        // event.
        config.enabledTracks = new ArrayList<>(List.of("minecraft:music.game"));
        MusicPicker.skipToNext(config);
        ticks(class_310.method_1551(), 1);
        assertEquals("minecraft:music.game", current(class_310.method_1551()));

        // One wheel step scrolls by 60; dragging the bar at x 458 down by 82 pixels then moves the
        // scroll to 60 plus half of maxScroll.
        screen.method_25401(100, 100, 0, -1);
        assertEquals(60, screen.scroll);
        screen.method_25402(new class_11909(458, 100), false);
        screen.method_25403(new class_11909(458, 182), 0, 82);
        screen.method_25406(new class_11909(458, 182));
        assertEquals(60 + screen.maxScroll / 2, screen.scroll);
        // Scrolling far down again reaches the custom track at row 19, after the 19 built-ins; x
        // 440 is its delete mark, which also takes it out of enabledTracks.
        screen.method_25401(100, 100, 0, -10);
        click(440, 56 + 19 * 20 + 10 - screen.scroll);
        assertEquals(List.of(), config.customTracks);
        assertFalse(config.enabledTracks.contains("minecraft:music.game"));
    }

    @Test
    void nextSkipsOrRestartsAndDoneReturnsToTheParent() {
        // A skip with the default tracks enabled starts one, and a frame is drawn before the Next
        // button's position is read.
        config.enabledTracks = new ArrayList<>(BuiltinTracks.getDefaultEnabled());
        MusicPicker.skipToNext(config);
        ticks(class_310.method_1551(), 1);
        frames(1);
        // Outside SINGLE, Next asks for the next track at once; in SINGLE it sets the
        // force-immediate flag instead.
        click(screen.nextX + 2, screen.nextY + 2);
        assertTrue(MusicPicker.hasImmediateNext());
        ticks(class_310.method_1551(), 1);

        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        frames(1);
        click(screen.nextX + 2, screen.nextY + 2);
        assertTrue(MusicPicker.hasForceImmediate());

        // x 440 on the bottom row is Done, which makes the parent screen current again.
        click(440, 284);
        assertSame(parent, class_310.method_1551().field_1755);
    }
}
