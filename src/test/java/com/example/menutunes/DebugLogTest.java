/*
 * Checks that setting the menutunes logger to debug through the SLF4J simple logger property makes
 * the mod's debug lines reach standard error during one tick.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugLogTest {
    @Test
    void theModsDebugLinesShowWhenItsLoggerIsOnDebug(@TempDir Path dir) throws Exception {
        // Set before the game starts, because the simple logger reads this property.
        System.setProperty("org.slf4j.simpleLogger.log.menutunes", "debug");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The simple logger writes to standard error, so that stream is captured here and put back
        // in finally.
        System.setErr(new PrintStream(err, true));
        try {
            TestGame.ticks(TestGame.start(dir), 1);
        } finally {
            System.setErr(stderr);
        }
        assertTrue(MenuTunesLog.isDebugEnabled());
        assertTrue(err.toString().contains("MusicPicker.pick selected: result=menutunes:menu"), err.toString());
    }
}
