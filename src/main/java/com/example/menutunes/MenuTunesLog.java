package com.example.menutunes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's log, on the SLF4J logger named "menutunes". Debug lines show only when that logger's
 * debug level is on.
 */
public final class MenuTunesLog {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuTunesMod.MOD_ID);

    private MenuTunesLog() {
    }

    public static boolean isDebugEnabled() {
        return LOGGER.isDebugEnabled();
    }

    public static void debug(String pattern, Object... args) {
        LOGGER.debug(pattern, args);
    }

    public static void error(String message, Throwable error) {
        LOGGER.error(message, error);
    }
}
