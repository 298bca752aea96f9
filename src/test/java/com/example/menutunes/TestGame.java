package com.example.menutunes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.Launcher;
import net.minecraft.TitleScreen;
import net.minecraft.class_1113;
import net.minecraft.class_310;

/**
 * Starts the mod in the stand-in host as the launcher does, with the title screen open. Tests call
 * it before they touch any of the game's classes, and keep those out of their fields and method
 * signatures, so that the game's classes load with the mixins applied.
 */
public final class TestGame {
    private TestGame() {
    }

    public static class_310 start(Path gameDir, String... options) throws IOException {
        Files.write(gameDir.resolve("options.txt"), List.of(options));
        Launcher.boot(gameDir);
        class_310 client = new class_310();
        client.method_1507(new TitleScreen());
        return client;
    }

    public static void ticks(class_310 client, int n) {
        for (int i = 0; i < n; i++) client.tick();
    }

    /** The event of the sound the music manager plays now, or null. */
    public static String current(class_310 client) {
        class_1113 music = client.getMusicManager().getCurrentMusic();
        return music != null ? music.method_4775().toString() : null;
    }

    /** Copies the test tone to a file of that name, as the config screen's file button does. */
    public static Path tone(Path dir, String name) throws IOException {
        Files.createDirectories(dir);
        Path file = dir.resolve(name);
        try (var in = TestGame.class.getResourceAsStream("/tone.ogg")) {
            Files.copy(in, file);
        }
        return file;
    }
}
